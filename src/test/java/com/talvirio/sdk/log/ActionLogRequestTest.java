/*
 * Sends one impression action log for a placement through ActionLogRequest to the server of the
 * SdkHost SSP rule and waits for the success callback. It then checks the answer's status and the
 * single request the server received: the query carries the action type and the JSON body carries
 * the placement id.
 */
package com.talvirio.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvirio.sdk.entity.SDKActionLogRequestEntity;
import com.talvirio.sdk.entity.SDKResponseEntity;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.response.NetResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ssp.SspServer;
import testing.SdkHost;

@RunWith(RobolectricTestRunner.class)
public class ActionLogRequestTest {

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Test
    public void impressionLogReachesTheServerWithItsPlacementId() {
        ActionLogContext logContext = new ActionLogContext(null, RuntimeEnvironment.getApplication());
        SDKActionLogRequestEntity entity = new SDKActionLogRequestEntity();
        entity.setPlacementId("pid_interstitial");
        entity.setImpid("imp-1");
        // The callback runs on another thread, so the response is handed over through an atomic
        // reference that the wait polls.
        final AtomicReference<NetResponse<SDKResponseEntity>> success = new AtomicReference<>();
        new ActionLogRequest(logContext).sendActionLog(2001, entity, new ResponseCallback<SDKResponseEntity>() {
            @Override
            public void onSuccess(NetResponse<SDKResponseEntity> netResponse) {
                success.set(netResponse);
            }

            @Override
            public void onFailure(NetResponse<SDKResponseEntity> netResponse) {
                throw new AssertionError("action log failed: " + netResponse.getErrNum());
            }
        });
        SdkHost.await("the answer", () -> success.get() != null);

        assertEquals(200, success.get().getCode());
        List<SspServer.Received> logs = server.getReceived(SspServer.ACTION_LOG_PATH);
        assertEquals(1, logs.size());
        // The action type travels in the query string, not in the body.
        assertEquals("actionType=2001", logs.get(0).query);
        // The body is passed as the assertion message, so a mismatch shows what was sent.
        assertTrue(logs.get(0).body, logs.get(0).body.contains("\"placementId\":\"pid_interstitial\""));
    }
}
