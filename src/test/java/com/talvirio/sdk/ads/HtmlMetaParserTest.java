/*
 * Checks the static HtmlMetaParser readers against one ad page whose head carries five meta tags.
 * Each click-related reader must return the content of the tag with its exact name. The preLoad
 * reader counts the comma-separated entries found inside the brackets of its content.
 */
package com.talvirio.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The meta tags an ad's HTML carries for its click handling and its preload count. */
public class HtmlMetaParserTest {

    private static final String AD_HTML = "<html><head>"
            + "<meta name=\"click_url_s2s\" content=\"http://s2s/click\">"
            + "<meta name=\"google_play_s2s\" content=\"http://s2s/gp\">"
            + "<meta name=\"jump_type\" content=\"2\">"
            + "<meta name=\"click_url\" content=\"http://landing/page?a=1\">"
            + "<meta name=\"preLoad\" content=\"[http://x/ad.js,http://x/ad.png,http://x/ad.css]\">"
            + "</head><body></body></html>";

    @Test
    public void eachMetaIsReadByItsExactName() {
        assertEquals("http://landing/page?a=1", HtmlMetaParser.parseClickUrl(AD_HTML));
        assertEquals("http://s2s/click", HtmlMetaParser.parseClickUrlS2s(AD_HTML));
        assertEquals("http://s2s/gp", HtmlMetaParser.parseGooglePlayS2s(AD_HTML));
        assertEquals("2", HtmlMetaParser.parseJumpType(AD_HTML));
        // A page without a click_url meta gives null, even when other metas are present.
        assertNull(HtmlMetaParser.parseClickUrl("<html><meta name=\"jump_type\" content=\"2\"></html>"));
    }

    @Test
    public void preLoadCountsTheEntriesBetweenTheBrackets() {
        // Three comma-separated URLs between the brackets give a count of 3.
        assertEquals(3, HtmlMetaParser.parsePreLoadCount(AD_HTML));
        // as documented: the empty list still splits into one (empty) entry
        assertEquals(1, HtmlMetaParser.parsePreLoadCount(preLoad("[]")));
    }

    @Test
    public void preLoadCountIsZeroWithoutTheMetaOrWithContentTooShortToStrip() {
        assertEquals(0, HtmlMetaParser.parsePreLoadCount("<html></html>"));
        // The content "x" is a single character, too short to strip a leading and a trailing
        // bracket, so the count is 0 rather than an error.
        assertEquals(0, HtmlMetaParser.parsePreLoadCount(preLoad("x")));
    }

    /**
     * Wraps the content in a lone preLoad meta tag with no surrounding html, which is enough for
     * the parser.
     */
    private static String preLoad(String content) {
        return "<meta name=\"preLoad\" content=\"" + content + "\">";
    }
}
