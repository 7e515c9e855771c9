/*
 * Sends one bid request through BidContext to the test SSP server and checks both ends of the
 * exchange. On the response side it checks the echoed request id and the first ad's id, price and
 * creative. On the request side it checks the body the server recorded. The listener stores the
 * response in an AtomicReference for the polling await to read, and it fails the test if onFailed
 * is called.
 */
package com.talvirio.sdk.ads.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.entity.KSAppEntity;
import com.talvirio.sdk.entity.OfflineAd;
import com.talvirio.sdk.entity.SDKBidResponseEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ssp.SspServer;
import testing.SdkHost;

@RunWith(RobolectricTestRunner.class)
public class BidManagerTest {

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Test
    public void bidComesBackWithTheServersAdData() {
        Context context = RuntimeEnvironment.getApplication();
        KSAppEntity app = new KSAppEntity();
        app.setToken("app-id");
        app.setAppkey("app-secret");
        // The base context carries the app's token and key, and the key must then appear in the
        // request body.
        BidContext bidContext = new BidContext(new BaseContext(null, context, app), context);
        final AtomicReference<SDKBidResponseEntity> bid = new AtomicReference<>();
        // req-1 is the request id that the parsed response has to echo back.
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
        SdkHost.await("the bid", () -> bid.get() != null);

        assertEquals("req-1", bid.get().getRequestId());
        OfflineAd ad = bid.get().getAdDatas().get(0);
        // The server builds each ad id as ad- followed by the placement id.
        assertEquals("ad-pid_interstitial", ad.getAdId());
        assertEquals("2.5", ad.getPrice());
        // The creative text must point at the server's script, so it depends on the rule's base
        // URL.
        assertTrue(ad.getAdData().contains(server.baseUrl() + "/creatives/ad.js"));
        String body = server.getReceived(SspServer.BID_PATH).get(0).body;
        // The body doubles as the failure message, so a mismatch shows what was sent.
        assertTrue(body, body.contains("\"appkey\":\"app-secret\""));
    }
}
