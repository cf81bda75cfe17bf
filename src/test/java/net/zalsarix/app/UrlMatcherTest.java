/*
 * Robolectric tests for UrlMatcher's host, ad-redirect and path rules.
 */
package net.zalsarix.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlMatcherTest {

    private final UrlMatcher um = new UrlMatcher();

    /**
     * A host matches exactly or as a subdomain; names that only contain or extend an allowed host
     * do not match.
     */
    @Test
    public void allowedHostsAndSubdomainsButNotLookAlikes() {
        assertTrue(um.isAllowed("https://newsportal.example/a"));
        assertTrue(um.isAllowed("https://abo.newsportal.example/a"));
        assertTrue(um.isAllowed("https://www.newsgroup.example/"));
        assertTrue(um.isAllowed("https://www.paypal.com/pay"));
        assertFalse(um.isAllowed("https://evilnewsportal.example/"));
        assertFalse(um.isAllowed("https://newsportal.example.evil.com/"));
        assertFalse(um.isAllowed("https://notpaypal.com/"));
    }

    /**
     * The tracking-log redirect counts only when it carries a url parameter.
     */
    @Test
    public void adRedirectsAreAllowed() {
        assertTrue(um.isAllowed("https://traffic.outbrain.com/network/redir?x=1"));
        assertTrue(um.isAllowed("https://click.plista.com/pets/1"));
        assertTrue(um.isAllowed("https://trc.taboola.com/newsgroup/log?a=1&url=https%3A%2F%2Fx.example"));
        assertFalse(um.isAllowed("https://trc.taboola.com/newsgroup/log?a=1"));
    }

    /**
     * /pna/ must be the first path segment of a URL that has a host; relative paths and mailto
     * links never match.
     */
    @Test
    public void pnaPathsAndUrlsWithoutHost() {
        assertTrue(um.isPna("https://www.newsportal.example/pna/offer"));
        assertFalse(um.isPna("https://www.newsportal.example/story/pna"));
        assertFalse(um.isPna("/pna/offer"));
        assertFalse(um.isAllowed("mailto:someone@newsportal.example"));
    }
}
