/*
 * Checks how UrlRedirectUtils.followRedirect follows a click URL through redirects, one request at
 * a time, and when it stops. Each test registers routes on an HttpServer bound to a free loopback
 * port; each route records the path it is asked for and answers with a status and an optional
 * Location header. follow turns the three callbacks into one string and polls the main looper
 * until one of them fires. tearDown stops the server and resets the shared client field, so a
 * test's custom client does not carry over into the next test.
 */
package com.talvirio.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import testing.SdkHost;

/**
 * Click URLs are resolved hop by hop against a loopback server whose routes answer with a status
 * and an optional Location.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlRedirectUtilsTest {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.example";

    private HttpServer http;
    private String base;
    /**
     * The server's handler threads add to this list while the test thread reads it.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void tearDown() {
        http.stop(0);
        UrlRedirectUtils.client = null;
    }

    @Test
    public void chainOf302sEndsAtTheUrlThatNoLongerRedirects() {
        route("/a", 302, base + "/b");
        route("/b", 302, base + "/c");
        route("/c", 200, null);

        // With a budget of 2 the chain a to b to c fits exactly: two Locations are followed, and
        // c, which answers 200 with none, is the result.
        assertEquals("resolved " + base + "/c", follow(base + "/a", 2));
        assertEquals(List.of("/a", "/b", "/c"), requested);
    }

    @Test
    public void locationsOfThePermanentSeeOtherAndTemporaryRedirectsAreFollowed() {
        route("/a", 301, base + "/b");
        route("/b", 303, base + "/c");
        route("/c", 307, base + "/d");
        route("/d", 308, base + "/e");
        route("/e", 200, null);

        assertEquals("resolved " + base + "/e", follow(base + "/a", 4));
        assertEquals(List.of("/a", "/b", "/c", "/d", "/e"), requested);
    }

    @Test
    public void locationOfA200IsFollowedToo() {
        route("/a", 200, base + "/b");
        route("/b", 200, null);

        // A Location on a 200 is still followed, so the status alone does not end the chain.
        assertEquals("resolved " + base + "/b", follow(base + "/a", 2));
    }

    @Test
    public void relativeLocationGetsTheOriginOfTheRequest() {
        route("/a", 302, "/b?x=1");
        route("/b", 200, null);

        // The relative Location "/b?x=1" is resolved against the origin of base and keeps its
        // query.
        assertEquals("resolved " + base + "/b?x=1", follow(base + "/a", 2));
    }

    @Test
    public void oneMoreDistinctLocationThanTheHopBudgetFails() {
        route("/a", 302, base + "/b");
        route("/b", 302, base + "/c");
        route("/c", 200, null);

        // With a budget of 1, a's Location to b is followed, but b's Location to c is one too
        // many, so the result is a failure for c with code -1, and c is never requested.
        assertEquals("failed " + base + "/c -1 over times", follow(base + "/a", 1));
        assertEquals(List.of("/a", "/b"), requested);
    }

    @Test
    public void playStoreLocationEndsTheChainWithoutRequestingIt() {
        // should the chain go on, the store host resolves to this machine, where nothing listens on 443
        UrlRedirectUtils.client = new OkHttpClient.Builder().followRedirects(false)
                .dns(host -> Collections.singletonList(InetAddress.getLoopbackAddress())).build();
        route("/a", 302, STORE_URL);

        assertEquals("resolved " + STORE_URL, follow(base + "/a", 2));
        // A store URL given directly resolves at once, so requested still holds only /a.
        assertEquals("resolved " + STORE_URL, follow(STORE_URL, 2));
        assertEquals(List.of("/a"), requested);
    }

    @Test
    public void emptyUrlOrUnreachableServerFails() {
        // An empty URL fails at once, and the empty URL leaves two spaces in the string.
        assertEquals("failed  -1 url is null", follow("", 2));

        // With the server stopped, the request itself throws, so the message starts with
        // "exception:".
        http.stop(0);
        String result = follow(base + "/a", 2);
        assertTrue(result, result.startsWith("failed " + base + "/a -1 exception:"));
    }

    /** Answers path with status and, when given, a Location header; records the path. */
    private void route(String path, int status, String location) {
        http.createContext(path, exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            if (location != null) {
                exchange.getResponseHeaders().set("Location", location);
            }
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
    }

    /** "resolved url", "failed url code msg" or "timeout url". */
    private static String follow(String url, int times) {
        // The callbacks may run on another thread, so the result is held in an AtomicReference and
        // read once it is set.
        AtomicReference<String> result = new AtomicReference<>();
        UrlRedirectUtils.followRedirect(url, times, new UrlRedirectUtils.RedirectCallback() {
            @Override
            public void onUrlResolved(String resolvedUrl) {
                result.set("resolved " + resolvedUrl);
            }

            @Override
            public void onFailure(String callbackUrl, int errCode, String errMsg) {
                result.set("failed " + callbackUrl + " " + errCode + " " + errMsg);
            }

            @Override
            public void onTimeout(String callbackUrl) {
                result.set("timeout " + callbackUrl);
            }
        });
        SdkHost.await("the redirect's end", () -> result.get() != null);
        return result.get();
    }
}
