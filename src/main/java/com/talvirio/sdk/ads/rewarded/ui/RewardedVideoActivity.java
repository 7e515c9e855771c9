package com.talvirio.sdk.ads.rewarded.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.agreement.vast.ui.VideoAdActivity;

/**
 * Plays the SDK's own rewarded video held by RewardedVideoController. Playback events go to the
 * listener the controller sets and the VAST events to the controller's reports.
 */
public class RewardedVideoActivity extends VideoAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RewardedVideoController controller = RewardedVideoController.getInstance();
        RewardedVideoAd ad = controller.getAd();
        // Ends at once when the controller holds no playable ad, for instance when the activity is
        // recreated in a new process.
        if (ad == null || ad.getEntity() == null || TextUtils.isEmpty(ad.getEntity().getMediaFile())) {
            closed = true;
            finish();
            return;
        }
        setUpPlayer();
        // Bound before playback so that the controller can finish this activity on close.
        controller.bindActivity(this);
        videoPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onClick();
            }
        });
        videoPlayView.setupVideoView(ad.getEntity().getMediaFile());
    }

    @Override
    protected void reportEvent(String event) {
        RewardedVideoController.getInstance().reportEvent(event);
    }

    @Override
    protected void onSkip() {
        close("skip");
    }

    /**
     * The controller finishes this activity and grants a reward that was earned.
     */
    @Override
    protected void onClose() {
        // close runs first, while the controller still holds the ad and this activity.
        RewardedVideoController.getInstance().close();
        RewardedVideoController.getInstance().reset();
    }

    @Override
    protected void onPlaybackError() {
        // A playback error closes with no reason, unlike a skip.
        close(null);
    }
}
