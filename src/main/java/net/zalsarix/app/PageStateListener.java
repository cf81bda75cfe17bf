/*
 * Callbacks that AppWebClient sends to its listeners for page start, page finish, load timeout and
 * Facebook share links.
 */
package net.zalsarix.app;

public interface PageStateListener {

    void onPageStarted(String url, String title);

    void onTimerFinished(String url, String title);

    void onPageFinished(String url, String title);

    void onFbShare(String url);
}
