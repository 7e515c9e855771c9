// Stand-in for an audio ad network's adapter module, which an app adds to its build (no such module
// is in this project): the adapter AdUnitManager finds for the source "AudioNetwork". It plays
// nothing. A load answers on the main looper with an ad for the unit asked (the load error for a
// unit id containing "fail"); a shown ad reports its impression, then, at the end of a silent 15 s
// clip that pause holds and resume continues, its reward and close.
package com.talvirio.sdk.ads.adapters.audionetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.base.MediationAudioAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.Delivery;

public class AudioNetworkAdapter extends AbstractAdapter implements MediationAudioAd {

    private static final long CLIP_MS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> loadedAdIds = new HashSet<>();
    private final Map<String, Clip> clips = new HashMap<>();

    public static AudioNetworkAdapter setupAdapter(String sourceName) {
        return new AudioNetworkAdapter(sourceName);
    }

    public AudioNetworkAdapter(String sourceName) {
        super(sourceName);
    }

    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener availableListener) {
    }

    @Override
    public String getAdapterVersion() {
        return "1.0.0";
    }

    @Override
    public void loadAudioAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnAudioLoadListener listener) {
        Delivery.answerLoad(adUnitEntity.getAdUnitId(), () -> listener.onLoadFailed(3, "No fill"), () -> {
            loadedAdIds.add(adId);
            listener.onLoadSuccess(null);
        });
    }

    @Override
    public void showAudioAd(Context context, AudioAd audioAd, OnAudioShowListener listener) {
        String adId = audioAd.getAdId();
        loadedAdIds.remove(adId);
        Clip clip = new Clip(adId, listener);
        clips.put(adId, clip);
        Delivery.post(listener::onAudioImpression);
        clip.play();
    }

    @Override
    public boolean isAudioAdAvailable(String adId) {
        return loadedAdIds.contains(adId);
    }

    @Override
    public void pauseAd(String adId) {
        Clip clip = clips.get(adId);
        if (clip != null) {
            clip.pause();
        }
    }

    @Override
    public void resumeAd(String adId) {
        Clip clip = clips.get(adId);
        if (clip != null) {
            clip.play();
        }
    }

    /** The silent clip of a shown ad: its end (reward, close) is due when its time left has run. */
    private final class Clip implements Runnable {
        private final String adId;
        private final OnAudioShowListener listener;
        private long left = CLIP_MS;
        private long playingSince = -1;

        Clip(String adId, OnAudioShowListener listener) {
            this.adId = adId;
            this.listener = listener;
        }

        void play() {
            if (playingSince < 0) {
                playingSince = SystemClock.uptimeMillis();
                handler.postDelayed(this, left);
            }
        }

        void pause() {
            if (playingSince >= 0) {
                handler.removeCallbacks(this);
                left -= SystemClock.uptimeMillis() - playingSince;
                playingSince = -1;
            }
        }

        @Override
        public void run() {
            clips.remove(adId);
            listener.onAudioReward();
            listener.onAudioClose();
        }
    }
}
