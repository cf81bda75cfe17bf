/*
 * WebViewClient that decides which links stay in the WebView and reports page progress to
 * registered PageStateListeners. Facebook share links go to the listeners' onFbShare instead of
 * loading. Links under the base URL, or accepted by UrlMatcher, load in place, and all others go
 * to the system as ACTION_VIEW intents. Each page start posts a timeout on the main thread, and a
 * finish that arrives before it cancels it.
 */
package net.zalsarix.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class AppWebClient extends WebViewClient {

    // a page that hasn't finished by then stops the spinner
    static final long PAGE_TIMEOUT_MS = 10000;

    private final String urlBase;
    private final List<PageStateListener> listeners = new ArrayList<>();
    private final UrlMatcher urlMatcher = new UrlMatcher();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the timeout of the latest page start, so that a later start or finish can cancel
     * it.
     */
    private Runnable timer;

    public AppWebClient(String urlBase) {
        this.urlBase = urlBase;
    }

    public void addPageStateListener(PageStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(urlMatcher.isFacebookShare(url)) {
            for(PageStateListener listener : listeners) {
                listener.onFbShare(url);
            }
            // Returning true keeps the WebView on its current page; the share URL is never loaded.
            return true;
        }
        // Returning false lets the WebView load the URL itself.
        if(url.startsWith(urlBase) || urlMatcher.isAllowed(url)) {
            return false;
        }
        // any other link opens outside the app
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Blank pages, as UrlMatcher defines them, neither notify listeners nor start a timeout.
        if(urlMatcher.isBlank(url)) {
            return;
        }
        // The title is captured now, so onTimerFinished reports the title from the start, not from
        // when the timeout fires.
        final String title = view.getTitle();
        for(PageStateListener listener : listeners) {
            listener.onPageStarted(url, title);
        }
        // Cancels the previous page's timeout so it cannot end the progress state of this newer
        // page.
        handler.removeCallbacks(timer);
        timer = new Runnable() {
            @Override
            public void run() {
                for(PageStateListener listener : listeners) {
                    listener.onTimerFinished(url, title);
                }
            }
        };
        handler.postDelayed(timer, PAGE_TIMEOUT_MS);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(urlMatcher.isBlank(url)) {
            return;
        }
        // Runs on the main thread like the timer, so after this the timeout can no longer fire for
        // this page.
        handler.removeCallbacks(timer);
        for(PageStateListener listener : listeners) {
            listener.onPageFinished(url, view.getTitle());
        }
    }
}
