package com.talvirio.sdk.ads.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.entity.KSAppEntity;
import com.talvirio.sdk.entity.OfflineAd;
import com.talvirio.sdk.entity.SDKBidResponseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import ssp.SspServer;

@RunWith(RobolectricTestRunner.class)
public class BidManagerTest {

    @Test
    public void bidComesBackWithTheServersAdData() throws Exception {
        SspServer server = new SspServer(new File(System.getProperty("ssp.data", "stubs/ssp-data"))).start();
        try {
            server.pointRemoteSettings();
            Context context = RuntimeEnvironment.getApplication();
            KSAppEntity app = new KSAppEntity();
            app.setToken("app-id");
            app.setAppkey("app-secret");
            BidContext bidContext = new BidContext(new BaseContext(null, context, app), context);
            final AtomicReference<SDKBidResponseEntity> bid = new AtomicReference<>();
            bidContext.getBidResponse(false, "pid_interstitial", null, "req-1", new OnBidResponseListener() {
                @Override
                public void onSuccess(SDKBidResponseEntity bidResponse) {
                    bid.set(bidResponse);
                }

                @Override
                public void onFailed(SDKBidResponseEntity bidResponse, int code, String msg) {
                    throw new AssertionError("bid failed: " + code + " " + msg);
                }
            });
            long end = System.currentTimeMillis() + 10000;
            while (bid.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            assertNotNull("no bid", bid.get());
            assertEquals("req-1", bid.get().getRequestId());
            OfflineAd ad = bid.get().getAdDatas().get(0);
            assertEquals("ad-pid_interstitial", ad.getAdId());
            assertEquals("2.5", ad.getPrice());
            assertTrue(ad.getAdData().contains(server.baseUrl() + "/creatives/ad.js"));
            String body = server.getReceived(SspServer.BID_PATH).get(0).body;
            assertTrue(body, body.contains("\"appkey\":\"app-secret\""));
        } finally {
            server.stop();
        }
    }
}
