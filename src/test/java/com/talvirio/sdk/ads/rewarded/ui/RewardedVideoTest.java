package com.talvirio.sdk.ads.rewarded.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;

import com.talvirio.sdk.R;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.mediation.AdapterShowBridge;
import com.talvirio.sdk.agreement.vast.ui.VideoPlayView;
import com.talvirio.sdk.agreement.vast.ui.VideoTimeCountdownView;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.net.response.NetResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import testing.SdkHost;

/**
 * The SDK's own rewarded video: its ad (a video with its VAST tracking points, as the SSP sends it)
 * plays in RewardedVideoActivity with VideoPlayView and the countdown; the reward and the close
 * reach the show listener.
 *
 * No class of the project loads such an ad or hands a listener to RewardedVideoController: that is
 * the part of the SDK's own network adapter, which is missing. Here the test does that part, as
 * the adapter would: the ad comes from the stand-in through DownloadManager (Gson fills
 * RewardedVideoAd and its VideoAdEntity), and the controller gets the show listener that the
 * mediation's show path hands an adapter (AdapterShowBridge over the app's listener).
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    private static final String PID = "pid_rewarded";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Test
    public void videoPlaysWithCountdownAndGrantsTheRewardOnClose() {
        Activity host = SdkHost.initSdk("app-id", "app-secret");
        SdkHost.fetch(PID, TelnonoAdFetcher.build()::startRewardedVideoAdFetch);
        RewardedVideoAd ad = loadAd(server.baseUrl() + "/creatives/rewarded_video.json");
        String video = server.baseUrl() + "/creatives/video.mp4";
        assertEquals(video, ad.getEntity().getMediaFile());

        SdkHost.Recorder app = new SdkHost.Recorder();
        RewardedVideoController.getInstance().setVideoShowListener(
                AdapterShowBridge.rewardedVideo(new AdapterShowBridge.Hooks(), app));
        RewardedVideoController.getInstance().show(host, ad);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RewardedVideoActivity.class.getName(), intent.getComponent().getClassName());

        // the device's part: a 5 s video, the player's surface coming up, and frames drawn as time
        // passes (not run ahead by Robolectric, so the countdown's animation keeps to the clock)
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity activity = Robolectric.buildActivity(RewardedVideoActivity.class, intent).setup().get();
        VideoPlayView player = activity.findViewById(R.id.video_play_view);
        VideoTimeCountdownView countdown = activity.findViewById(R.id.video_countdown_view);
        View close = activity.findViewById(R.id.video_close_img);
        player.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[start]", app.events.toString());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertFalse(countdown.isCanSkip());
        assertEquals(View.GONE, close.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[start, finish]", app.events.toString());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());
        close.performClick();
        assertEquals("[start, finish, close, rewarded 10]", app.events.toString());
        assertTrue(activity.isFinishing());
        SdkHost.await("VAST tracking reported", () -> server.getReceived("/trackers/rv-start").size() == 1
                && server.getReceived("/trackers/rv-complete").size() == 1
                && server.getReceived("/trackers/rv-close").size() == 1);
    }

    private static RewardedVideoAd loadAd(String url) {
        AtomicReference<RewardedVideoAd> ad = new AtomicReference<>();
        DownloadManager.getInstance().request("GET:" + url, null, RewardedVideoAd.class, new ResponseCallback<RewardedVideoAd>() {
            @Override
            public void onSuccess(NetResponse<RewardedVideoAd> response) {
                ad.set(response.getData());
            }

            @Override
            public void onFailure(NetResponse<RewardedVideoAd> response) {
                throw new AssertionError("no ad: " + response.getMessage());
            }
        });
        SdkHost.await("rewarded ad loaded", () -> ad.get() != null);
        assertNotNull(ad.get().getEntity());
        return ad.get();
    }
}
