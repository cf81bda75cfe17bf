/*
 * Sorts URLs into cases by string prefix or by parsed host and path. The cases are blank pages,
 * share links, navigation targets allowed in the app, and "/pna" pages. isBlank, isFacebookShare
 * and the first checks of isAllowed compare raw prefixes, so scheme and case must match exactly.
 * FrgWebBase uses isPna to disable swipe refresh.
 */
package net.zalsarix.app;

import android.net.Uri;

public class UrlMatcher {

    public boolean isBlank(String url) {
        return url.startsWith("about:blank");
    }

    public boolean isFacebookShare(String url) {
        return url.startsWith("https://www.facebook.com/sharer");
    }

    public boolean isAllowed(String url) {
        // Three fixed prefixes are accepted before host parsing. The third also needs a "&url="
        // parameter.
        if(url.startsWith("https://traffic.outbrain.com/")
                || url.startsWith("https://click.plista.com/")
                || url.startsWith("https://trc.taboola.com/newsgroup") && url.contains("&url=")
        ) {
            return true;
        }
        Uri uri = Uri.parse(url);

        // URLs with no host, such as "mailto:" or relative ones, are rejected.
        if(uri.getHost() == null) {
            return false;
        }
        // if it's the paywall host or one of its subdomains
        if(isHostOrSubdomain(uri.getHost(), "newsportal.example")) {
            return true;
        }
        // if it's the company host or one of its subdomains
        else if(isHostOrSubdomain(uri.getHost(), "newsgroup.example")) {
            return true;
        }
        // if it is paypal.com
        else if(isHostOrSubdomain(uri.getHost(), "paypal.com")) {
            return true;
        }
        return false;
    }

    private boolean isHostOrSubdomain(String host, String domain) {
        // The leading dot matters: "m.newsgroup.example" matches, "xnewsgroup.example" does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public boolean isPna(String url) {
        Uri uri = Uri.parse(url);

        if(uri.getHost() == null) {
            return false;
        }
        if(uri.getPath() == null) {
            return false;
        }
        return uri.getPath() !=null && uri.getPath().startsWith("/pna");
    }
}
