/*
 * WebView subclass that only supplies the context-and-attributes constructor used when inflating
 * it from a layout.
 */
package net.zalsarix.app;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AppWebView extends WebView {

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
