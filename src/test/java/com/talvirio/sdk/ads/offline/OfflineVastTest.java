/*
 * Checks the offline VAST path from fetch to close. After the fetch, the stored entry has data
 * type 2 and one cached mp4 path, and with the network off the show opens VastPlayerActivity on
 * that file. Robolectric's media player is told the file lasts 5 s, and the main looper is
 * advanced by hand. This lets the test check the close button and the listener's events at 1 s and
 * again after the video ends. The listener records events in order, so whole event lists are
 * compared.
 */
package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.agreement.vast.ui.VastPlayerActivity;
import com.talvirio.sdk.agreement.vast.ui.VideoPlayView;
import com.talvirio.sdk.ads.web.database.OfflineAdEntry;

import org.junit.Before;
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

import testing.SdkHost;

/**
 * A VAST reply without a companion image: only its video is cached, and offline the VAST player
 * plays the cached file and ends without an end card.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineVastTest {

    private static final String PID = "pid_offline_vast";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        // Offline mode for the placement has to be on before the test body's init and fetch.
        OfflineTesting.enableOffline(PID);
    }

    @Test
    public void vastWithoutCompanionPlaysTheCachedVideoOffline() {
        SdkHost.initSdk("app-id", "app-secret");
        TelnonoAdFetcher.build().startInterstitialAdFetch(PID, null);
        // Returns the stored entry once the fetch has written it.
        OfflineAdEntry entry = OfflineTesting.awaitStoredAd(PID);
        assertEquals(2, entry.getDataType());
        String videoPath = entry.getSourceCachedPaths();
        // A single .mp4 path with no comma in it is this test's check that only the video was
        // cached.
        assertTrue(videoPath, videoPath.endsWith(".mp4") && !videoPath.contains(","));

        OfflineTesting.setConnected(false);
        assertTrue(Telnono.getInstance().hasAvailableAdSource(PID));
        SdkHost.Recorder listener = new SdkHost.Recorder();
        Telnono.getInstance().showInterstitialAd(PID, listener);
        // Waits for the player to start instead of reading it at once, because the activity may
        // start after showInterstitialAd returns.
        SdkHost.await("VAST player started",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VastPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The entity being shown points at the cached file rather than a network URL, and it has
        // no companion ad to use as an end card.
        VastEntity vast = AgreementManager.getInstance().getShowingEntity();
        assertEquals(videoPath, vast.getCurrentMediaFile().getMediaFile());
        assertNull(vast.getCurrentCompanionAd());

        // the device's part: a 5 s video, the player's surface coming up, and frames drawn as time
        // passes (not run ahead by Robolectric, so the countdown's animation keeps to the clock)
        ShadowChoreographer.setPaused(true);
        // Gives the shadow media player a 5000 ms duration for this exact path, which it needs to
        // play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity player = Robolectric.buildActivity(VastPlayerActivity.class, intent).setup().get();
        VideoPlayView video = player.findViewById(R.id.video_play_view);
        // Bringing up the player's surface is what lets playback begin; a 640 by 360 texture is
        // enough.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // At 1 s into the 5 s video, only the impression has been reported and the close button is
        // still hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[impression]", listener.events.toString());
        assertEquals(View.GONE, player.findViewById(R.id.video_close_img).getVisibility());
        // Another 5 s takes the clock to 6 s, past the end of the video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        View close = player.findViewById(R.id.video_close_img);
        assertEquals(View.VISIBLE, close.getVisibility());
        // With no companion ad, the end card stays hidden even after the video ends.
        assertEquals(View.GONE, player.findViewById(R.id.video_end_card_img).getVisibility());
        // Clicking close adds close after the impression and finishes the activity.
        close.performClick();
        assertEquals("[impression, close]", listener.events.toString());
        assertTrue(player.isFinishing());
    }
}
