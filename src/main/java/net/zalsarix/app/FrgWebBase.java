/*
 * Hosts one web page inside a pull-to-refresh layout and keeps the refresh spinner in step with
 * page loading. onCreate reads an optional "url" argument. onCreateView inflates the layout, then
 * configures the web view and swipe refresh. The fragment registers itself as the page-state
 * listener of its AppWebClient, so page start, finish and timer callbacks turn the spinner on and
 * off. Swipe is disabled on "/pna" pages. openUrl loads at once while the fragment is resumed and
 * otherwise only stores the URL. Action methods other than the null-guarded pause/resume and
 * setSwipeRefreshing expect onCreateView to have run, because webContent and swipeRefresh are
 * assigned there.
 */
package net.zalsarix.app;

import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.net.URL;

import net.zalsarix.app.util.Log;

public abstract class FrgWebBase extends Fragment implements PageStateListener {

    private static final String TAG = "FrgWebBase";

    /**
     * Written by onPageStarted and onPageFinished, and read here only for the log line in
     * bottomNavPressed.
     */
    private String urlLast;
    /**
     * Cleared by openUrl when a load is postponed, so a false value means url still has to be
     * loaded.
     */
    boolean isLoaded = false;

    /**
     * Starts as the "url" argument and is replaced by openUrl while not resumed. It also feeds the
     * base URL in initWebContent and the log tag.
     */
    String url;
    AppWebView webContent;
    private SwipeRefreshLayout swipeRefresh;

    //region LIFECYCLE

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get args
        Bundle args = getArguments();
        // Without arguments url stays null, and initWebContent then falls back to R.string.urlBase
        // as the client's base URL.
        if (args != null) {
            if (args.containsKey("url")) {
                url = args.getString("url");
            }
        }
        log("onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        log("onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.frg_web, container, false);

        webContent = v.findViewById(R.id.content);
        swipeRefresh = v.findViewById(R.id.swipeRefresh);

        // Both init calls must come after the findViewById lookups, since they use webContent and
        // swipeRefresh directly.
        initWebContent();
        initSwipeRefresh();

        return v;
    }

    /**
     * Null-guarded because it may run before onCreateView has created the view.
     * WebView.resumeTimers acts on all web views in the process, not only this one.
     */
    void resumeWebView() {
        if(webContent == null) {
            return;
        }
        log("resumeWebView");
        webContent.onResume();
        webContent.resumeTimers();
    }

    @Override
    public void onPause() {
        log("onPause");
        super.onPause();
        pauseWebView();
    }

    /**
     * Only pauses this view; JS timers keep running because pauseTimers is not called here.
     */
    void pauseWebView() {
        if(webContent == null) {
            return;
        }
        log("pauseWebView");
        webContent.onPause();
    }

    //endregion

    //region ACTIONS

    // load url on a tab fragment
    void openUrl(String url) {
        log("openUrl, url: " + url);
        // When resumed the URL loads now with the spinner shown. Otherwise it is kept in url with
        // isLoaded false, so it can be loaded once the tab page becomes active.
        if(isResumed()) {
            log("openUrl, isResumed");
            setSwipeRefreshing(true);
            webContent.loadUrl(url);
        }
        else {
            log("openUrl, notResumed");
            // postpone url load until tab page is active
            this.url = url;
            isLoaded = false;
        }
    }

    private void initWebContent() {

        log("initWebContent");

        String urlBase = null;

        // get base url
        if(url != null) {
            try {
                URL u = new URL(url);
                urlBase = u.getProtocol()+"://"+u.getAuthority();
            } catch(Exception e) {
                log("initWebContent, exception: " + e.toString(), true);
            }
        }

        AppWebClient appWebClient = new AppWebClient(urlBase != null ? urlBase : getString(R.string.urlBase));
        appWebClient.addPageStateListener(this);

        webContent.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webContent.setWebViewClient(appWebClient);
        // The fragment tag is used when present, otherwise "content".
        webContent.setTag(getTag() != null ? getTag() : "content");

        webContent.getSettings().setUseWideViewPort(false);
        webContent.getSettings().setJavaScriptEnabled(true); // enable JS
        webContent.getSettings().setAllowFileAccess(true);
        webContent.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webContent.getSettings().setDomStorageEnabled(true);
        webContent.getSettings().setDatabaseEnabled(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content blocking applies only from API 21, where https pages cannot load http
            // subresources.
            webContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        // custom UA
        String ua = webContent.getSettings().getUserAgentString();
        // The resource string is appended with no separator, so it must carry its own leading
        // space.
        String uaNew = ua.concat(getResources().getString(R.string.userAgent));
        webContent.getSettings().setUserAgentString(uaNew);
    }

    private void initSwipeRefresh() {

        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.colorBackground);

        swipeRefresh.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorHighlight);

        // Pulling reloads whatever page is currently shown, not the url field.
        swipeRefresh.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    log("onRefresh, url: " + url);
                    refresh();
                }
            }
        );
    }

    private void refresh() {
        log("refresh");
        webContent.reload();
    }

    public boolean canGoBack() {
        log("canGoBack, webContent.canGoBack: " + webContent.canGoBack());
        return webContent.canGoBack();
    }

    public void goBack() {
        log("goBack, simulateStartUrlHistory");
        // The spinner is hidden first, because going back may not trigger a page start that would
        // reset it.
        setSwipeRefreshing(false);
        webContent.goBack();
    }

    /**
     * Returns without a call or a log entry when the spinner is already in the requested state. It
     * is also safe before onCreateView, when swipeRefresh is still null.
     */
    public void setSwipeRefreshing(boolean b) {
        if(swipeRefresh == null) {
            return;
        }
        // check status
        if(swipeRefresh.isRefreshing() && b ||
           !swipeRefresh.isRefreshing() && !b) {
            return;
        }
        log("setSwipeRefreshing: " + b);
        swipeRefresh.setRefreshing(b);
    }

    /**
     * A null url leaves the current state. swipeRefresh is not null-checked here, so this runs
     * only after onCreateView.
     */
    public void toggleSwipeRefreshStatus(String url) {
        if(url == null) {
            return;
        }
        UrlMatcher um = new UrlMatcher();
        // prevents any swipe actions when PNA page is loaded
        if(um.isPna(url)) {
            log("toggleSwipeRefreshStatus: 0 " + url);
            swipeRefresh.setEnabled(false);
        }
        else {
            log("toggleSwipeRefreshStatus: 1 " + url);
            swipeRefresh.setEnabled(true);
        }
    }

    //endregion

    //region CALLBACKS

    @Override
    public void onPageStarted(String url, String title) {
        urlLast = url;
        setSwipeRefreshing(true);
        // disable swipe refresh when a PNA page is loaded
        toggleSwipeRefreshStatus(url);
    }

    @Override
    public void onTimerFinished(String url, String title) {
        // Only stops the spinner. urlLast is left unchanged.
        setSwipeRefreshing(false);
    }

    @Override
    public void onPageFinished(String url, String title) {
        urlLast = url;
        setSwipeRefreshing(false);
    }

    //endregion

    @Override
    public void onFbShare(String url) {
        // the shared link is taken from the "u" query parameter
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        // UrlQuerySanitizer keeps only registered parameters by default, so unregistered ones must
        // be allowed for "u" to be read.
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(url);
        log("FB url: " + sanitizer.getValue("u"));

        ShareLinkContent content = new ShareLinkContent.Builder()
                                           .setContentUrl(Uri.parse(sanitizer.getValue("u")))
                                           .build();

        // Bound to this fragment, so the share dialog is started from it.
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show(content);
    }

    void bottomNavPressed(String homeUrl) {
        log("bottomNavPressed, urlLast: " + urlLast +
            ", home: " + homeUrl);

        // homeUrl is always loaded, even when urlLast already equals it.
        setSwipeRefreshing(true);

        webContent.loadUrl(homeUrl);
    }

    //region HELPERS

    void log(String msg) {
        log(msg, false);
    }

    private void log(String msg, boolean error) {
        msg = (msg != null ? msg + ", " : "") + getLogTag();
        if(error) {
            Log.e(TAG, msg);
        }
        else {
            Log.v(TAG, msg);
        }
    }

    private String getLogTag() {
        // getClass() returns the runtime subclass, so each concrete fragment logs under its own
        // name.
        String msg = getClass().getSimpleName();
        if(getTag() != null) {
            msg = msg + ", tag: " + getTag();
        }
        if(url !=null) {
            msg = msg + ", url: " + url;
        }
        return msg;
    }

    //endregion
}
