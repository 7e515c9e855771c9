/*
 * Runs one rewarded or video ad at a time through a shared singleton. show() stores the ad,
 * records the screen orientation and launches RewardedVideoActivity. The activity then calls
 * bindActivity() so that player callbacks reach the adapter listener. Playback completion sets
 * adFinished, and for placements of ad type 3 it also sets rewardGranted; close() later reads both
 * flags to pay the reward, reset placement state and log the finish-close event. close(),
 * reportEvent() and onClick() all read the ad stored by show(), so they must run before reset()
 * clears it.
 */
package com.talvirio.sdk.ads.rewarded.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.entity.VideoAdEntity;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.rewarded.RewardedContext;
import com.talvirio.sdk.agreement.vast.ui.OnVideoPlayListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.AiadMessage;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.talvirio.sdk.log.ActionLogReporter;
import com.talvirio.sdk.net.util.Logger;
import com.talvirio.sdk.salog.SALogManager;

public class RewardedVideoController {

    /**
     * Lazily created by getInstance(); every field below lives on this one object, so a new show()
     * replaces the previous ad, listener callbacks and flags.
     */
    private static RewardedVideoController instance;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set by bindActivity() and finished by close(); stays null if the activity never binds.
     */
    private RewardedVideoActivity activity;
    private OnAdapterVideoShowListener videoShowListener;
    private OnVideoPlacementAvailableListener placementAvailableListener;

    /**
     * Set only in onVideoFinished for placements whose configured ad type is 3, then consumed and
     * cleared by close() so the reward is reported once per completed view.
     */
    private boolean rewardGranted = false;
    /**
     * Set on every playback finish and cleared only by reset(), so close() logs "ad_finish_close"
     * only when the video reached its end.
     */
    private boolean adFinished = false;

    /**
     * 0 means landscape or unknown and 1 means portrait; captured in show() and read by
     * reportEvent() to choose the end-card tracking list.
     */
    private int orientation = 0;


    public static RewardedVideoController getInstance() {
        if (instance == null) {
            instance = new RewardedVideoController();
        }
        return instance;
    }

    /**
     * Maps the current Configuration orientation to the controller's code. Any value other than
     * landscape or portrait (for example undefined) falls back to 0, the same as landscape; a
     * phone held upright gives ORIENTATION_PORTRAIT and returns 1.
     */
    public int resolveOrientation(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return 0;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return 1;
        }
        return 0;
    }

    /**
     * Finishes the activity, then tells the listener onVideoClose before onVideoRewarded, so
     * listeners see the close first. The reward amount comes from the placement config and is sent
     * as a string; an amount of 50 is passed as "50".
     */
    public void close() {
        if (activity != null) {
            activity.finish();
        }

        if (videoShowListener != null) {
            videoShowListener.onVideoClose();
        }

        // The reward is paid only after a finished type-3 video; clearing the flag stops a later
        // close() from paying again.
        if (rewardGranted) {
            if (videoShowListener != null) {
                PlacementEntity placement = (AdPlacementManager.getInstance().getPlacement(getAd().getPlacementId()));
                int amount = placement.getRewardAmount();
                videoShowListener.onVideoRewarded(String.valueOf(amount), getAd().getPlacementId());
            }
            rewardGranted = false;
        }

        // Type 3 resets the rewarded state and type 1 resets the video state; ads of other types
        // leave placement state untouched.
        if (getAd().getAdType().intValue() == 3) {
            AdPlacementManager.getInstance().setRewardedState(getAd().getPlacementId(), 0);
        }

        if (getAd().getAdType().intValue() == 1) {
            AdPlacementManager.getInstance().setVideoState(getAd().getPlacementId(), 0);
        }

        // After every close the placement is reported as unavailable until something marks it
        // available again.
        if (placementAvailableListener != null) {
            placementAvailableListener.onVideoPlacementAvailableListener(getAd().getPlacementId(), false);
        }
        Logger.log("NoxVideoController", "closeAdContainer---available---placementId:" + getAd().getPlacementId() + "---available:false");

        if (adFinished) {
            SALogManager.getInstance().logEvent(getAd().getPlacementId(), "ad_finish_close");
        }
    }

    /**
     * A null ad reports error 2002 with its localized message and returns without starting the
     * activity.
     */
    public void show(Context mContext, RewardedVideoAd ad) {
        this.rewardedVideoAd = ad;
        if (rewardedVideoAd == null) {
            if (videoShowListener != null) {
                videoShowListener.onVideoError(2002, AiadMessage.getMsg(mContext, 2002));
            }
            return;
        }
        // Orientation is taken from the caller's context before the activity opens, so later
        // end-card tracking uses the orientation at show time.
        orientation = resolveOrientation(mContext);

        Intent intent = new Intent(mContext, RewardedVideoActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, which the caller's context may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void setVideoShowListener(OnAdapterVideoShowListener videoShowListener) {
        this.videoShowListener = videoShowListener;
    }

    /**
     * Installs a player listener that forwards events to videoShowListener. Its callbacks call
     * getAd() at event time, so the ad stored by show() must still be set while the video plays.
     */
    public void bindActivity(RewardedVideoActivity activity) {
        this.activity = activity;
        activity.setVideoPlayListener(new OnVideoPlayListener() {
            @Override
            public void onVideoError(int errorCode, String msg) {
                if (videoShowListener != null) {
                    videoShowListener.onVideoError(errorCode, msg);
                }
            }

            @Override
            public void onVideoStart() {
                // The impression and the "start" event are recorded before the listener hears
                // onVideoStart.
                Telnono.getInstance().adImpression(getAd());
                SALogManager.getInstance().logEvent(getAd().getPlacementId(), "start");
                if (videoShowListener != null) {
                    videoShowListener.onVideoStart();
                }
            }

            // Progress and pause callbacks are deliberately ignored; quartile tracking goes
            // through reportEvent() instead.
            @Override
            public void onVideoProgressChanged(float duration, float percent) {
            }

            @Override
            public void onVideoPlaying() {
                if (videoShowListener != null) {
                    videoShowListener.onVideoPlaying();
                }
            }

            @Override
            public void onVideoPaused(String url, float percent) {
            }

            @Override
            public void onVideoFinished(String url, float duration, Bitmap lastFrame) {
                adFinished = true;
                // The reward decision reads the placement config rather than the ad itself; a
                // placement missing from the manager yields no reward.
                PlacementEntity placement = (AdPlacementManager.getInstance().getPlacement(getAd().getPlacementId()));
                if (placement != null && placement.getAdType().intValue() == 3) {
                    rewardGranted = true;
                }

                if (videoShowListener != null) {
                    videoShowListener.onVideoFinish();
                }
            }
        });
    }

    /**
     * Maps an event name to the matching tracking-URL list of the ad's VideoAdEntity and reports
     * it. Unknown names, or a missing ad or entity, do nothing beyond the first log line.
     */
    public void reportEvent(String eventState) {
        Logger.log("NoxVideoController", "reportEvent---" + eventState + "===call time:" + System.currentTimeMillis());
        if (getAd() != null && getAd().getEntity() != null) {
            VideoAdEntity entity = getAd().getEntity();
            switch (eventState) {
                case "start":
                    Logger.log("NoxVideoController", "report point:" + entity.getStartPoint());
                    ActionLogReporter.getInstance().reportTrackingUrls(entity.getStartPoint());
                    break;
                case "firstQuartile":
                    Logger.log("NoxVideoController", "report point:" + entity.getFirstQuartilePoint());
                    ActionLogReporter.getInstance().reportTrackingUrls(entity.getFirstQuartilePoint());
                    break;
                case "midpoint":
                    Logger.log("NoxVideoController", "report point:" + entity.getMidPoint());
                    ActionLogReporter.getInstance().reportTrackingUrls(entity.getMidPoint());
                    break;
                case "thirdQuartile":
                    Logger.log("NoxVideoController", "report point:" + entity.getThirdQuartilePoint());
                    ActionLogReporter.getInstance().reportTrackingUrls(entity.getThirdQuartilePoint());
                    break;
                case "complete":
                    Logger.log("NoxVideoController", "report point:" + entity.getCompletePoint());
                    ActionLogReporter.getInstance().reportTrackingUrls(entity.getCompletePoint());
                    break;
                case "close":
                    Logger.log("NoxVideoController", "report point:" + entity.getClosePoint());
                    ActionLogReporter.getInstance().reportTrackingUrls(entity.getClosePoint());
                    break;
                case "skip":
                    Logger.log("NoxVideoController", "report point:" + entity.getSkipPoint());
                    ActionLogReporter.getInstance().reportTrackingUrls(entity.getSkipPoint());
                    break;
                case "creativeView":
                    Logger.log("NoxVideoController", "report point:" + entity.getCreativeViewPoint());
                    ActionLogReporter.getInstance().reportTrackingUrls(entity.getCreativeViewPoint());
                    break;
                case "mute":
                    Logger.log("NoxVideoController", "report point:" + entity.getMutePoint());
                    ActionLogReporter.getInstance().reportTrackingUrls(entity.getMutePoint());
                    break;
                case "unmute":
                    Logger.log("NoxVideoController", "report point:" + entity.getUnmutePoint());
                    ActionLogReporter.getInstance().reportTrackingUrls(entity.getUnmutePoint());
                    break;
                case "creativeEndCardView":
                    // Orientation 0 from show() selects the landscape end-card list; 1 selects the
                    // portrait list.
                    if (orientation == 0) {
                        Logger.log("NoxVideoController", "report point:" + entity.getEndCardSrcLandscapeCreatePoint());
                        ActionLogReporter.getInstance().reportTrackingUrls(entity.getEndCardSrcLandscapeCreatePoint());
                    } else {
                        Logger.log("NoxVideoController", "report point:" + entity.getEndCardSrcPortraitCreatePoint());
                        ActionLogReporter.getInstance().reportTrackingUrls(entity.getEndCardSrcPortraitCreatePoint());

                    }
                    break;
            }
        }
    }

    public RewardedVideoAd getAd() {
        return rewardedVideoAd;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * The listener hears the click first, then the click is reported, then the ad's URL is opened
     * through the context registered under "aiad_rewarded_context".
     */
    public void onClick() {
        if (videoShowListener != null) {
            videoShowListener.onVideoClick();
        }
        Telnono.getInstance().adClick(getAd());
        ((RewardedContext) ContextProxy.getNoxContext("aiad_rewarded_context")).openUrl(getAd());
    }

    /**
     * Clears per-show state so the next show() starts with no reward, no finish flag and landscape
     * orientation.
     */
    public void reset() {
        rewardedVideoAd = null;
        activity = null;
        videoShowListener = null;
        rewardGranted = false;
        adFinished = false;
        orientation = 0;
    }
}
