/*
 * Application subclass that keeps a static reference to itself, so static helpers such as
 * HSettings can reach a Context, and initializes the Facebook SDK at start. Navigation URLs come
 * from the naviUrls string array, and the chosen one is stored in preferences under "naviUrl".
 */
package net.zalsarix.app;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

import java.util.Arrays;
import java.util.List;

import net.zalsarix.app.util.HSettings;

public class App extends Application {

    public static final boolean LOG_ENABLED = true;
    public static final String ENV = "production";

    private static final String KEY_NAVI_URL = "naviUrl";

    private static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any call to getAppContext, since every HSettings access goes through
        // it.
        app = this;
        FacebookSdk.sdkInitialize(this);
    }

    public static Context getAppContext() {
        return app;
    }

    public static List<String> getAllNaviUrls() {
        return Arrays.asList(app.getResources().getStringArray(R.array.naviUrls));
    }

    public static String getNaviUrl() {
        // Until setNaviUrl stores a choice, the first array entry is used.
        return HSettings.getString(KEY_NAVI_URL, getAllNaviUrls().get(0));
    }

    public static void setNaviUrl(String url) {
        HSettings.putString(KEY_NAVI_URL, url);
    }
}
