package com.talvirio.sdk.ads.rewarded.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;

import com.talvirio.sdk.R;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.agreement.vast.ui.VideoPlayView;
import com.talvirio.sdk.agreement.vast.ui.VideoTimeCountdownView;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testing.SdkHost;

/**
 * The SDK's own rewarded video (the "Telnono" network): fetched, available and shown through the
 * app's calls; TelnonoAdapter loads the SSP's VAST ad for the unit and plays it in
 * RewardedVideoActivity with VideoPlayView and the countdown; the tracking points fire and the
 * reward and the close reach the app's listener; the VAST's impression url is requested at the start
 * and its click-tracking url when the app reports a click of the ad.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    private static final String PID = "pid_telnono_rewarded";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Test
    public void videoPlaysWithCountdownAndGrantsTheRewardOnClose() {
        SdkHost.initSdk("app-id", "app-secret");
        // The fetch's outcome as a string; "startSuccess" means the SSP's VAST ad loaded for the
        // unit.
        assertEquals("startSuccess", SdkHost.fetch(PID, TelnonoAdFetcher.build()::startRewardedVideoAdFetch));
        assertTrue(Telnono.getInstance().hasAvailableAdSource(PID));

        List<NoxAd> paid = new CopyOnWriteArrayList<>();
        Telnono.getInstance().registerAdRevenueListener(paid::add);
        SdkHost.Recorder app = new SdkHost.Recorder();
        Telnono.getInstance().showRewardedVideoAd(PID, app);
        // The show only starts the activity; Robolectric records the intent without creating it,
        // so the activity is built from that intent below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RewardedVideoActivity.class.getName(), intent.getComponent().getClassName());
        String video = server.baseUrl() + "/creatives/video.mp4";
        assertEquals(video, RewardedVideoController.getInstance().getAd().getEntity().getMediaFile());

        // the device's part: a 5 s video, the player's surface coming up, and frames drawn as time
        // passes (not run ahead by Robolectric, so the countdown's animation keeps to the clock)
        ShadowChoreographer.setPaused(true);
        // Registered before the activity is built, since the player looks its data source up when
        // it prepares: a 5000 ms video with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity activity = Robolectric.buildActivity(RewardedVideoActivity.class, intent).setup().get();
        VideoPlayView player = activity.findViewById(R.id.video_play_view);
        VideoTimeCountdownView countdown = activity.findViewById(R.id.video_countdown_view);
        View close = activity.findViewById(R.id.video_close_img);
        // Robolectric makes no real surface, so the callback is called by hand to start playback.
        player.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // One second into the 5 s video: started, countdown shown, not yet skippable, close
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[start]", app.events.toString());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertFalse(countdown.isCanSkip());
        assertEquals(View.GONE, close.getVisibility());

        // Another 5 s (6 s in all) runs past the end, so finish fires and the close button
        // replaces the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[start, finish]", app.events.toString());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());
        close.performClick();
        // The reward of 10 reaches the listener only after the close, not at finish.
        assertEquals("[start, finish, close, rewarded 10]", app.events.toString());
        assertTrue(activity.isFinishing());
        // Each VAST tracker is requested exactly once; rv-imp comes from the SDK at the start, not
        // from the app's adImpression call below.
        SdkHost.await("VAST tracking reported", () -> server.getReceived("/trackers/rv-start").size() == 1
                && server.getReceived("/trackers/rv-complete").size() == 1
                && server.getReceived("/trackers/rv-close").size() == 1
                && server.getReceived("/trackers/rv-imp").size() == 1); // the SDK's own report at the start

        // the app reports the ad the revenue listener handed it: the VAST's click-tracking url is requested
        SdkHost.await("the revenue", () -> !paid.isEmpty());
        // The ad passed must be the one the revenue listener handed out; the click-tracking url is
        // taken from it.
        Telnono.getInstance().adImpression(paid.get(0));
        Telnono.getInstance().adClick(paid.get(0));
        SdkHost.await("VAST click tracking", () -> server.getReceived("/trackers/rv-click").size() == 1);
    }

    @Test
    public void aUnitWithNoAdFailsTheFetch() {
        SdkHost.initSdk("app-id", "app-secret");
        String pid = PID + "_fail";
        // A failed fetch reports a string that starts with startFailed and goes on with the
        // reason.
        assertTrue(SdkHost.fetch(pid, TelnonoAdFetcher.build()::startRewardedVideoAdFetch).startsWith("startFailed"));
        assertFalse(Telnono.getInstance().hasAvailableAdSource(pid));
    }
}
