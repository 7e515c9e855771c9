/*
 * Exercises DownloadManager's file download and its generic request call. The targets are the SSP
 * rule's server and small loopback HttpServers that give every request one fixed answer. Each
 * handler records the method, Content-Type and body into a shared list. answerOf waits for each
 * answer before returning, so the list's order matches the order of calls. Request URLs may carry
 * a GET: or POST: prefix, and the tests check how the prefix and the presence of a body pick the
 * method, how bodies are sent, and how replies are parsed or reported as failures.
 */
package com.talvirio.sdk.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.talvirio.sdk.ads.c.CacheCallback;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.entity.SDKResponseEntity;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.response.NetResponse;
import com.talvirio.sdk.utils.MmkvStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import ssp.SspServer;
import testing.SdkHost;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    /**
     * The servers' handler threads write this list and the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String[]> received = new CopyOnWriteArrayList<>();

    @Test
    public void downloadIsWrittenAndItsSizeRecorded() {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicReference<String[]> result = new AtomicReference<>();
        // The arguments are the source URL, the target file name, a folder relative to the app's
        // files dir and the tag "dsp"; the callback gets either a path or an error.
        DownloadManager.getInstance().download(context, server.baseUrl() + "/creatives/ad.png", "abc.png",
                "Telnono/cache/dsp_pid_interstitial", "dsp", new CacheCallback() {
                    @Override
                    public void onResult(String path, String error) {
                        result.set(new String[]{path, error});
                    }
                });
        SdkHost.await("the download", () -> result.get() != null);

        assertNull(result.get()[1]);
        File file = new File(result.get()[0]);
        assertEquals(new File(context.getFilesDir(), "Telnono/cache/dsp_pid_interstitial/abc.png"), file);
        // The written file must have exactly the source file's length.
        assertEquals(new File(SdkHost.SSP_DATA, "creatives/ad.png").length(), file.length());
        // The length is also stored under the file name in the dsp_file_size_sp store, and the -1
        // default would show up if nothing had been recorded.
        assertEquals(file.length(), MmkvStore.getInstance(context).getLong("dsp_file_size_sp", "abc.png", -1L));
    }

    @Test
    public void serverDownOrAnswering500ReachesTheErrorCallback() throws Exception {
        SspServer down = SdkHost.startSsp();
        // A server that is started and then stopped at once leaves an address nobody listens on.
        String downUrl = "POST:" + down.baseUrl() + SspServer.ACTION_LOG_PATH;
        down.stop();
        // A connection that fails before any HTTP status reports -1.
        assertEquals(-1, failureOf(downUrl).getErrNum());

        HttpServer broken = serve(500, "text/plain", "");
        try {
            // An HTTP error reaches onFailure with the status itself as the error number.
            assertEquals(500, failureOf("POST:" + urlOf(broken)).getErrNum());
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void prefixPicksTheMethodAndWithoutOneABodyMeansPost() throws Exception {
        HttpServer http = serve(200, "text/plain", "");
        try {
            // Expected methods in call order: the GET: prefix wins over a body, POST: wins over
            // having no body, and without a prefix a body means POST and no body means GET.
            answerOf("GET:" + urlOf(http), new SDKResponseEntity(), null, true);
            answerOf("POST:" + urlOf(http), null, null, true);
            answerOf(urlOf(http), new SDKResponseEntity(), null, true);
            answerOf(urlOf(http), null, null, true);
        } finally {
            http.stop(0);
        }
        assertEquals(Arrays.asList("GET", "POST", "POST", "GET"), column(0));
    }

    @Test
    public void postBodyGoesAsJsonAndAnEmptyOneAsBraces() throws Exception {
        HttpServer http = serve(200, "text/plain", "");
        try {
            answerOf("POST:" + urlOf(http), Collections.singletonMap("placementId", "p1"), null, true);
            // A POST with no body still sends {}.
            answerOf("POST:" + urlOf(http), null, null, true);
        } finally {
            http.stop(0);
        }
        assertEquals(Arrays.asList("{\"placementId\":\"p1\"}", "{}"), column(2));
        // Both bodies went out with the JSON Content-Type, but only the first is checked.
        assertEquals("application/json; charset=utf-8", received.get(0)[1]);
    }

    @Test
    public void replyIsParsedIntoTheClassAskedAndA2xxThatIsNotJsonSucceedsWithNoData() throws Exception {
        HttpServer json = serve(200, "application/json", "{\"id\":\"bid-1\",\"adDatas\":[{\"price\":\"2.5\"}]}");
        HttpServer html = serve(200, "text/html", "<html>ok</html>");
        try {
            // The JSON reply is parsed into the class that was passed, nested list included.
            SDKBidResponseEntity bid = answerOf(urlOf(json), null, SDKBidResponseEntity.class, true).getData();
            assertEquals("bid-1", bid.getId());
            assertEquals("2.5", bid.getAdDatas().get(0).getPrice());

            // A 200 with an HTML body counts as a success, just with no parsed data.
            NetResponse<SDKBidResponseEntity> pixel = answerOf(urlOf(html), null, SDKBidResponseEntity.class, true);
            assertEquals(200, pixel.getCode());
            assertNull(pixel.getData());
        } finally {
            json.stop(0);
            html.stop(0);
        }
    }

    /** A loopback server giving every request one answer; keeps each request's method, Content-Type and body. */
    private HttpServer serve(int status, String type, String reply) throws Exception {
        // Port 0 lets the system pick a free port, and urlOf reads it back.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            received.add(new String[]{exchange.getRequestMethod(),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            // -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        http.start();
        return http;
    }

    private static String urlOf(HttpServer http) {
        // The context is "/", so /x is simply one URL the handler answers.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/x";
    }

    private List<String> column(int index) {
        List<String> values = new ArrayList<>();
        for (String[] request : received) {
            values.add(request[index]);
        }
        return values;
    }

    private static NetResponse<SDKResponseEntity> failureOf(String url) {
        // Sends a body along with the given URL and expects the outcome to be a failure.
        return answerOf(url, new SDKResponseEntity(), SDKResponseEntity.class, false);
    }

    /** Sends a request and waits for its answer, which must be a success or a failure as told. */
    private static <T> NetResponse<T> answerOf(String url, Object body, Class<T> type, boolean success) {
        final AtomicReference<NetResponse<T>> answer = new AtomicReference<>();
        DownloadManager.getInstance().request(url, body, type, new ResponseCallback<T>() {
            @Override
            public void onSuccess(NetResponse<T> netResponse) {
                // Each callback throws on the outcome that was not asked for, so an unexpected
                // result never sets the answer.
                if (!success) {
                    throw new AssertionError("unexpected success from " + url);
                }
                answer.set(netResponse);
            }

            @Override
            public void onFailure(NetResponse<T> netResponse) {
                if (success) {
                    throw new AssertionError("unexpected failure from " + url + ": " + netResponse.getMessage());
                }
                answer.set(netResponse);
            }
        });
        SdkHost.await("the answer of " + url, () -> answer.get() != null);
        return answer.get();
    }
}
