/*
 * Follows a VAST bid on a placement that has only DSP bidding configured. The fetch sends one bid
 * request, and further availability checks must not add another. The parsed bid is then shown, and
 * the test builds VastPlayerActivity from the intent the show started. It makes the player's
 * surface available so playback starts, then advances the main looper past the 5-second clip so
 * the close button appears. At the end the listener must hold exactly impression and close, and
 * the server must have the VAST impression and start trackers.
 */
package com.talvirio.sdk.ads.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;

import com.talvirio.sdk.R;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.bidding.dsp.DspBidManager;
import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.agreement.vast.ui.VastPlayerActivity;
import com.talvirio.sdk.agreement.vast.ui.VideoPlayView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import ssp.SspServer;
import testing.SdkHost;

/**
 * A VAST bid for a placement with no mediation config: one bid request is out at a time, the bid is
 * parsed when it arrives and the show plays it in AgreementManager's player, which reports start
 * (impression) and close.
 */
@RunWith(RobolectricTestRunner.class)
public class DspVastTest {

    private static final String PID = "pid_dsp_vast";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        DspTesting.enableBidding(PID);
    }

    @Test
    public void vastBidPlaysInTheAgreementPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        SdkHost.initSdk("app-id", "app-secret");
        // The listener is null, so the fetch's outcome is judged only by the server's request
        // count and the parsed bid.
        TelnonoAdFetcher.build().startInterstitialAdFetch(PID, null);
        // while the fetch's bid request is out, availability checks send no other
        for (int i = 0; i < 3; i++) {
            Telnono.getInstance().hasAvailableAdSource(PID);
        }
        SdkHost.await("parsed VAST bid", () -> DspBidManager.getInstance().hasBid(PID));
        // Exactly one request reached BID_PATH across the fetch and the three checks.
        assertEquals(1, server.getReceived(SspServer.BID_PATH).size());

        SdkHost.Recorder listener = new SdkHost.Recorder();
        Telnono.getInstance().showInterstitialAd(PID, listener);
        // The show starts VastPlayerActivity rather than the DSP HTML activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VastPlayerActivity.class.getName(), intent.getComponent().getClassName());
        String video = server.baseUrl() + "/creatives/video.mp4";
        // The entity being shown exposes the parsed creative id, the chosen media file and the
        // companion image.
        VastEntity vast = AgreementManager.getInstance().getShowingEntity();
        assertEquals("dsp-creative-1", vast.getCreateId());
        assertEquals(video, vast.getCurrentMediaFile().getMediaFile());
        assertEquals(server.baseUrl() + "/creatives/ad.png", vast.getCurrentCompanionAd().getImgUrl());

        // The device's part: the media file plays for 5 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity activity = Robolectric.buildActivity(VastPlayerActivity.class, intent).setup().get();
        VideoPlayView player = activity.findViewById(R.id.video_play_view);
        // A 640x360 texture becoming available is what starts playback in the view.
        player.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        SdkHost.await("start with the VAST impression and start trackers", () -> listener.events.contains("impression")
                && !server.getReceived("/trackers/dsp-vast-imp").isEmpty()
                && !server.getReceived("/trackers/dsp-vast-start").isEmpty());

        // 6 s is longer than the 5 s clip, so playback ends and the close icon becomes visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View close = activity.findViewById(R.id.video_close_img);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // The click finishes the activity, and by now close has reached the listener after
        // impression.
        assertTrue(activity.isFinishing());
        assertEquals("[impression, close]", listener.events.toString());
    }
}
