package com.talvirio.sdk.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.talvirio.sdk.ads.c.CacheCallback;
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
import java.util.concurrent.atomic.AtomicReference;

import ssp.SspServer;
import testing.SdkHost;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Test
    public void downloadIsWrittenAndItsSizeRecorded() {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicReference<String[]> result = new AtomicReference<>();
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
        assertEquals(new File(SdkHost.SSP_DATA, "creatives/ad.png").length(), file.length());
        assertEquals(file.length(), MmkvStore.getInstance(context).getLong("dsp_file_size_sp", "abc.png", -1L));
    }

    @Test
    public void serverDownOrAnswering500ReachesTheErrorCallback() throws Exception {
        SspServer down = SdkHost.startSsp();
        String downUrl = "POST:" + down.baseUrl() + SspServer.ACTION_LOG_PATH;
        down.stop();
        assertEquals(-1, failureOf(downUrl).getErrNum());

        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.start();
        try {
            assertEquals(500, failureOf("POST:http://127.0.0.1:" + broken.getAddress().getPort() + "/x").getErrNum());
        } finally {
            broken.stop(0);
        }
    }

    private static NetResponse<SDKResponseEntity> failureOf(String url) {
        final AtomicReference<NetResponse<SDKResponseEntity>> failure = new AtomicReference<>();
        DownloadManager.getInstance().request(url, new SDKResponseEntity(), SDKResponseEntity.class,
                new ResponseCallback<SDKResponseEntity>() {
                    @Override
                    public void onSuccess(NetResponse<SDKResponseEntity> netResponse) {
                        throw new AssertionError("unexpected success from " + url);
                    }

                    @Override
                    public void onFailure(NetResponse<SDKResponseEntity> netResponse) {
                        failure.set(netResponse);
                    }
                });
        SdkHost.await("the failure", () -> failure.get() != null);
        return failure.get();
    }
}
