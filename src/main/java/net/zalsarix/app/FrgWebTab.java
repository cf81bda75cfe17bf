/*
 * Web tab fragment that resumes its WebView on every resume and opens its url only on the first,
 * using the isLoaded flag inherited from FrgWebBase.
 */
package net.zalsarix.app;

public class FrgWebTab extends FrgWebBase {

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
        if(!isLoaded) {
            isLoaded = true;
            openUrl(url);
        }
    }
}
