/*
 * Robolectric tests that start ActMain and drive it through its WebView, the AppWebClient attached
 * to it, and the debug dialogs opened by tapping the title. They cover loading the stored
 * navigation URL, home and back handling, the refresh indicator driven by page events and the
 * timeout, and link routing to the system or to Facebook share. They also cover the info and log
 * dialogs and the navigation URL picked in them.
 */
package net.zalsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URLEncoder;
import java.time.Duration;

import net.zalsarix.app.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {

    /**
     * Expected first entry of the naviUrls array, which is loaded while no choice is stored.
     */
    private static final String NAVI = "https://www.newsportal.example/";

    private ActMain act;
    private AppWebView web;
    private ShadowWebView shadowWeb;
    private WebViewClient client;

    @Before
    public void start() {
        // setup runs create, start and resume, so FrgWebTab has already opened its URL before any
        // test body runs.
        act = Robolectric.buildActivity(ActMain.class).setup().get();
        web = act.findViewById(R.id.content);
        shadowWeb = shadowOf(web);
        // The client is read back from the shadow, so tests fire page events on it directly
        // instead of loading real pages.
        client = shadowWeb.getWebViewClient();
    }

    @Test
    public void startLoadsNaviUrlWithHomeAndBack() {
        assertEquals(NAVI, shadowWeb.getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" ZalsarixApp"));

        web.loadUrl(NAVI + "story");
        // Home goes back to NAVI even after another page was loaded.
        act.findViewById(R.id.home).performClick();
        assertEquals(NAVI, shadowWeb.getLastLoadedUrl());

        shadowWeb.pushEntryToHistory(NAVI);
        shadowWeb.pushEntryToHistory(NAVI + "story");
        // With two history entries, the first back press goes back in the web history and the
        // second reaches the activity and finishes it.
        act.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void webTabShowsPageStateAndRoutesLinks() {
        SwipeRefreshLayout swipe = act.findViewById(R.id.swipeRefresh);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A finish without a prior start still leaves the indicator off.
        client.onPageFinished(web, NAVI);
        assertFalse(swipe.isRefreshing());

        // Pages under /pna/ show progress but disable swipe-to-refresh; the next page elsewhere
        // re-enables it.
        client.onPageStarted(web, NAVI + "pna/offer", null);
        assertTrue(swipe.isRefreshing());
        assertFalse(swipe.isEnabled());
        client.onPageFinished(web, NAVI + "pna/offer");
        assertFalse(swipe.isRefreshing());

        client.onPageStarted(web, NAVI + "story", null);
        assertTrue(swipe.isEnabled());
        assertTrue(swipe.isRefreshing());
        // Advancing the main looper by the timeout runs the posted timer, which stops the
        // indicator without any finish event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppWebClient.PAGE_TIMEOUT_MS));
        assertFalse(swipe.isRefreshing());

        // A host outside the allowed rules is handed off as ACTION_VIEW, while an allowed one
        // loads in place and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/a"));
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://elsewhere.example/a", view.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://shop.newsgroup.example/"));
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void debugDialogsShowInfoLogAndStoreNaviUrl() throws Exception {
        AlertDialog info = tapTitleSixTimes();
        // The info dialog's neutral button opens the list of navigation URLs; picking position 1
        // stores that URL, and home then loads it.
        click(info, AlertDialog.BUTTON_NEUTRAL).getListView().performItemClick(null, 1, 1);
        String second = App.getAllNaviUrls().get(1);
        act.findViewById(R.id.home).performClick();
        assertEquals(second, shadowWeb.getLastLoadedUrl());

        Thread.sleep(3000); // taps count as one series within 3 s of the last
        info = tapTitleSixTimes();
        String text = message(info).toString();
        assertTrue(text.contains("Package: net.zalsarix.app\nENV: " + App.ENV));
        assertTrue(text.contains("Screen: " + act.getResources().getDisplayMetrics().widthPixels + " x "
                                 + act.getResources().getDisplayMetrics().heightPixels));
        // The stored choice appears in the "key: value" form that HSettings.getAll produces.
        assertTrue(text.contains("Preferences: \nnaviUrl: " + second));

        // Logs one error entry so that exactly one line of the log dialog is highlighted; the
        // earlier openUrl line carries no span.
        Log.e("Test", "boom");
        AlertDialog log = click(info, AlertDialog.BUTTON_NEGATIVE);
        Spanned lines = (Spanned) message(log);
        assertTrue(lines.toString().contains("openUrl, url: " + NAVI));
        // Only error lines get a background span, and the single one found must cover the entry
        // that ends in "boom".
        BackgroundColorSpan[] errors = lines.getSpans(0, lines.length(), BackgroundColorSpan.class);
        assertEquals(1, errors.length);
        assertTrue(lines.subSequence(lines.getSpanStart(errors[0]), lines.getSpanEnd(errors[0])).toString().endsWith("boom"));
        // The log dialog's neutral button clears the log, which then reports the empty
        // placeholder.
        click(log, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Log is empty.", Log.getLogStringBuilder().toString());
    }

    @Test
    public void facebookShareLinkOpensFacebookShare() throws Exception {
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        String page = NAVI + "story?id=1";
        // The page URL is URL-encoded into the sharer's u parameter and must come back decoded as
        // the share link.
        String share = "https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(page, "UTF-8");

        assertTrue(client.shouldOverrideUrlLoading(web, share));
        // The WebView stays on NAVI because the share link is never loaded.
        assertEquals(NAVI, shadowWeb.getLastLoadedUrl());
        Intent fb = shadowOf(act).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", fb.getComponent().getClassName());
        // The share arguments reach FacebookActivity under METHOD_ARGS, with the link inside the
        // params bundle.
        Bundle args = fb.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals(page, args.getBundle("params").getString("link"));
    }

    private AlertDialog tapTitleSixTimes() {
        for(int i = 0; i < 6; i++) {
            // No dialog may be showing before any of the six taps, so it is the sixth tap that
            // opens it.
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            act.findViewById(R.id.title).performClick();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // the dialog's buttons answer through its handler
    private AlertDialog click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // After idling, the latest dialog is the one the click opened, or the same dialog if the
        // click opened none.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private CharSequence message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }
}
