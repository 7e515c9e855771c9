/*
 * Base class for ad-network adapters. A subclass turns on an ad format by implementing the
 * matching Mediation* interface. Each public load, show, availability and destroy entry point
 * first checks for that interface, then validates its inputs and calls the subclass. It wraps the
 * subclass callbacks so that network results are logged, rebuilt as SDK ad objects and passed on
 * to the caller's listener. Shared state covers init flags, per-ad load timestamps used for
 * expiry, and two banner maps linking ad ids and placement ids to BannerAd objects. Revenue is
 * reported either through a paid listener attached to the ad or, when no such listener is set,
 * from the impression callback.
 */
package com.talvirio.sdk.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.RevenueTracker;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.NoxMediaListener;
import com.talvirio.sdk.ads.listener.OnAdPaidListener;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnNativeTemplateStateListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationAppOpenAd;
import com.talvirio.sdk.ads.mediation.base.MediationAudioAd;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxMediaView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.openads.AppOpenAdsManager;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.JsonUtils;
import com.talvirio.sdk.net.util.UrlHasher;
import com.talvirio.sdk.net.util.DateUtils;
import com.talvirio.sdk.entity.AdRevenueEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.talvirio.sdk.rcconfig.RCConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A format that the subclass does not implement is answered through the caller's listener with
 * code -1 and "not support", or with false or a silent return for the availability, pause, resume
 * and destroy methods. None of these paths throws.
 */
public abstract class AbstractAdapter {

    /**
     * Prefix for every log line here. Load and show logs add ",pid:", ",source:" and ",sourceId:"
     * fields so that one ad's lifecycle can be followed through the log.
     */
    private static final String TAG = "[AbstractAdapter] ";
    /**
     * Also the source of getSourceName, which strips "Adapter" from it. setAdPaidListener compares
     * that stripped name against a fixed list.
     */
    private String adapterName;
    /**
     * Overwritten on every initAdapter call, including calls that return early because the adapter
     * is already initialized.
     */
    protected OnVideoPlacementAvailableListener availableListener;
    /**
     * Keyed by ad id. Registering again for the same id replaces the earlier listener.
     */
    protected Map<String, OnNativeTemplateStateListener> templateListeners = new HashMap<>();
    protected Map<String, OnAdapterVideoShowListener> videoShowListeners = new HashMap<>();
    protected Map<String, OnInterstitialShowListener> interstitialShowListeners = new HashMap<>();
    private boolean isDebug = false;
    /**
     * Becomes true either at the start of initAdapter, before init runs, or when initForResult
     * reports success.
     */
    private boolean isInit = false;
    /**
     * True only while initForResult has been started and neither callback has fired yet.
     */
    private boolean isIniting = false;
    /**
     * Millisecond timestamps from System.currentTimeMillis, keyed by the generated ad id. They are
     * written when an interstitial load succeeds and read by isAdExpired. Entries are never
     * removed here.
     */
    protected Map<String, Long> interstitialLoadedMomentMap = new HashMap<>();
    protected Map<String, Long> rewardedLoadedMomentMap = new HashMap<>();
    /**
     * Assigned only by initAdapter. initAdapterForResult leaves it untouched, so getNoxContext and
     * getBaseRequestString need initAdapter to have run first.
     */
    private BaseContext noxContext;

    /**
     * Keyed by ad id. The entry is filled when a banner load starts and dropped by
     * destroyAdapterBannerAd.
     */
    private Map<String, BannerAd> tempBannerMap = new HashMap<>();
    /**
     * Keyed by placement id, so each placement holds one banner and the latest show replaces the
     * earlier one. It lets the load listener's impression callback find the banner being shown.
     */
    private Map<String, BannerAd> showingBannerMap = new HashMap<>();

    public AbstractAdapter(String adapterName) {
        this.adapterName = adapterName;
    }

    /**
     * Called at most once per instance, through initAdapter, with the Android context taken from
     * the BaseContext passed there.
     */
    protected abstract void init(Context context, AdUnitEntity adUnitPrototype, OnVideoPlacementAvailableListener availableListener);

    /**
     * Initialization without a result: it only attempts the work once and never tells the caller
     * whether it worked.
     */
    public final void initAdapter(String placementId, BaseContext noxContext, AdUnitEntity adUnitPrototype, OnVideoPlacementAvailableListener availableListener) {
        this.availableListener = availableListener;
        if (isInit) {
            return;
        }
        // The flag is set before init runs. If init throws, the exception is logged and the
        // adapter still counts as initialized, so later calls return early and do not retry.
        isInit = true;
        if (adUnitPrototype != null) {
            AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitPrototype.getAdSource() + ",adapter init start");
        }
        try {
            // Stored inside the try, so a null noxContext is stored as null and the
            // NullPointerException from getContext is caught and logged.
            this.noxContext = noxContext;
            init(noxContext.getContext(), adUnitPrototype, availableListener);
        } catch (Exception errInit) {
            Log.w(TAG, "init exception");
        }
    }

    /**
     * The default body calls neither listener method. A subclass that uses initAdapterForResult
     * must call exactly one of them for the isIniting flag to clear.
     */
    protected void initForResult(Context applicationContext, AdUnitEntity adUnitPrototype, OnAdapterInitListener listener) {
    }

    /**
     * Initialization that reports its outcome. It succeeds at once if an earlier initAdapter or
     * initAdapterForResult already succeeded. It fails at once, without waiting, if another
     * attempt is still pending.
     */
    public final void initAdapterForResult(String placementId, BaseContext noxContext, AdUnitEntity adUnitPrototype, OnAdapterInitListener listener) {
        if (isInit) {
            if (listener != null) {
                listener.onInitSuccess();
            }
            return;
        }
        if (isIniting) {
            if (listener != null) {
                listener.onInitFailed();
            }
            return;
        }
        // This flag is cleared by the callbacks below, or when initForResult throws. If
        // initForResult never calls back, it stays set, and every later call fails immediately.
        isIniting = true;
        // adUnitPrototype is dereferenced here with no null check, unlike initAdapter, so callers
        // must pass a non-null prototype.
        AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitPrototype.getAdSource() + ",adapter init");
        try {
            initForResult(noxContext.getContext(), adUnitPrototype, new OnAdapterInitListener() {
                @Override
                public void onInitFailed() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitPrototype.getAdSource() + ",adapter init failed");
                    // Clearing both flags lets a later call start a fresh attempt instead of being
                    // rejected as pending.
                    isInit = false;
                    isIniting = false;
                    if (listener != null) {
                        listener.onInitFailed();
                    }
                }

                @Override
                public void onInitSuccess() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitPrototype.getAdSource() + ",adapter init success");
                    // From now on every initAdapter or initAdapterForResult call takes the
                    // early-return path.
                    isInit = true;
                    isIniting = false;
                    if (listener != null) {
                        listener.onInitSuccess();
                    }
                }
            });
        } catch (Exception errInit) {
            Log.w(TAG, "init exception");
            // Failure is reported only if no callback has cleared the flag yet. If initForResult
            // already called back and then threw, the caller does not get a second, conflicting
            // result.
            if (isIniting) {
                isIniting = false;
                if (listener != null) {
                    listener.onInitFailed();
                }
            }
        }
    }

    /**
     * Logging is on when either the global AdLogger debug switch or this adapter's own
     * setDebugMode flag is set.
     */
    protected final boolean logable() {
        return AdLogger.isDebugEnabled() || isDebug;
    }

    /**
     * Output looks like "[<adapterName>] <message>". Nothing is logged unless logable() is true.
     */
    protected final void errorLog(String debugStr) {
        if (logable()) {
            AdLogger.error("[" + getAdapterName() + "] " + debugStr);
        }
    }

    /**
     * For codeBlock "load" and message "no fill" the output is "[<adapterName>]work for load,no
     * fill".
     */
    protected final void errorLog(String codeBlock, String debugStr) {
        if (logable()) {
            AdLogger.error("[" + getAdapterName() + "" + "]work for " + codeBlock + "," + debugStr);
        }
    }

    public void resetAdapter() {

    }

    // Ad type 3 is rewarded, 5 is interstitial; ads loaded more than an hour ago count as expired
    protected boolean isAdExpired(int adType, String placementId, String sourceId) {
        // Expiry can be switched off per source id by remote config. Then every ad counts as fresh
        // and resetAdapter is not called.
        if (!RCConfigManager.getInstance().isAdExpireEnable(sourceId)) {
            return false;
        }
        boolean isExpired = false;
        // Any ad type other than 3 and 5 falls through unmatched and is never reported as expired.
        switch (adType) {
            case 3:
                // The load moments are keyed by ad id, which callers pass in the first argument
                // (named placementId). An ad with no recorded load moment counts as fresh.
                if (rewardedLoadedMomentMap.containsKey(placementId)) {
                    isExpired = !isInPeriodTime(rewardedLoadedMomentMap.get(placementId), 3600);
                }
                break;
            case 5:
                if (interstitialLoadedMomentMap.containsKey(placementId)) {
                    isExpired = !isInPeriodTime(interstitialLoadedMomentMap.get(placementId), 3600);
                }
                break;
        }
        // resetAdapter does nothing in this class. Subclasses override it to drop cached network
        // state once an ad goes stale.
        if (isExpired) {
            resetAdapter();
        }
        return isExpired;
    }

    /**
     * Protected so that a subclass can change the freshness rule. isAdExpired and
     * isAdapterNativeAdValid both go through it with a window of 3600.
     */
    protected boolean isInPeriodTime(long recordMoment, long delta) {
        return DateUtils.isInPeriod(recordMoment, delta);
    }

    protected final boolean isMuted() {
        return Telnono.getInstance().getTelnonoOptions().isMuted();
    }

    /**
     * The id is the hash of the placement id followed by the current milliseconds. For placement
     * "p1" at time 1700 the input is "p11700". Two calls for one placement in the same millisecond
     * therefore give the same id.
     */
    protected final String generateAdId(String placementId) {
        return UrlHasher.hash(placementId + System.currentTimeMillis());
    }

    protected BaseContext getNoxContext() {
        return noxContext;
    }

    /**
     * Uses the default context, which must be a MainContext or the cast throws. It prefers that
     * context's own Context and falls back to the application context. It returns null only when
     * there is no default context, or when both of its contexts are null.
     */
    protected Context getContext() {
        Context context = null;
        MainContext defaultContext = (MainContext) ContextProxy.getDefaultContext();

        if (defaultContext != null) {
            context = defaultContext.getContext();

            if (context == null) {
                // With the application context as fallback, the app-open, audio and rewarded show
                // methods refuse to show, because they require an Activity.
                context = defaultContext.getApplicationContext();
            }
        }
        return context;
    }

    public final boolean isAdapterBannerAvailable() {
        // Banner availability only reflects the capability. Unlike the other formats, no loaded-ad
        // state is checked.
        return isBannerSupport() && getBannerAgent() != null;
    }

    /**
     * Checks run in order: capability, non-empty id, agent, expiry, then the subclass's own
     * answer. Any exception from the subclass is logged and treated as not available.
     */
    public final boolean isAdapterRewardedVideoAvailable(String placementId, String sourceId) {
        if (!isRewardedVideoSupport()
                || TextUtils.isEmpty(placementId)) {
            return false;
        }

        if (getRewardAgent() == null) {
            return false;
        }

        try {
            // An expired ad returns false without asking the subclass. isAdExpired has already
            // called resetAdapter in that case.
            if (!isAdExpired(3, placementId, sourceId)) {
                return getRewardAgent().isRewardedVideoAvailable(placementId);
            } else {
                return false;
            }
        } catch (Exception errVideo) {
            Log.w(TAG, "reward available exception");
            return false;
        }
    }

    /**
     * The same sequence as the rewarded check, with ad type 5 and the interstitial load-moment
     * map.
     */
    public final boolean isAdapterInterstitialAvailable(String placementId, String sourceId) {
        if (!isInterstitialSupport()
                || TextUtils.isEmpty(placementId)) {
            return false;
        }

        if (getInterstitialAgent() == null) {
            return false;
        }

        try {
            if (!isAdExpired(5, placementId, sourceId)) {
                return getInterstitialAgent().isInterstitialAvailable(placementId);
            } else {
                return false;
            }
        } catch (Exception errVideo) {
            Log.w(TAG, "interstitial available exception");
            return false;
        }
    }

    /**
     * Unlike rewarded and interstitial, native freshness is read from the ad's own create time,
     * which createNoxNativeAd stamps. No moment map or remote-config switch is involved.
     */
    public final boolean isAdapterNativeAdValid(NativeAd nativeAd) {
        if (!isNativeSupport()
        ) {
            return false;
        }

        if (getNativeAgent() == null) {
            return false;
        }

        if (nativeAd == null) {
            return false;
        }

        String adId = nativeAd.getAdId();

        if (TextUtils.isEmpty(adId)) {
            return false;
        }

        // An ad whose create time falls outside the 3600 window is rejected before the subclass is
        // asked.
        if (!isInPeriodTime(nativeAd.getCreateTime(), 3600)) {
            return false;
        }

        try {
            return getNativeAgent().isNativeAdValid(adId);
        } catch (Exception errNative) {
            Log.w(TAG, "native valid exception");
            return false;
        }
    }

    /**
     * Merges three sources into a new SDK ad: placement data, adapter and ad-unit data, and the
     * network's own result. Then missing fields are filled from the other two. Unlike the audio,
     * banner and native builders, it stamps no create time.
     */
    protected final AppOpenAd createNoxAppOpenAd(String noxAdId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, AppOpenAd thirdAd) {
        AppOpenAd noxAppOpenAd = new AppOpenAd();
        noxAppOpenAd.setAdId(noxAdId);

        if (placementEntity != null) {
            noxAppOpenAd.setPlacementId(placementEntity.getPlacementId());
            noxAppOpenAd.setBidRequestId(placementEntity.getBidRequestId());
            noxAppOpenAd.setSessionId(placementEntity.getConfigSessionId());
            noxAppOpenAd.setAdType(placementEntity.getAdType());
        }

        if (adUnitEntity != null) {
            // Both the network source name and the source type are the adapter name with "Adapter"
            // stripped.
            noxAppOpenAd.setNetworkSourceName(getSourceName());
            noxAppOpenAd.setSourceType(getSourceName());
            noxAppOpenAd.setAppId(adUnitEntity.getNetworkAppId());
            noxAppOpenAd.setSourceId(adUnitEntity.getSourceId());
            noxAppOpenAd.setCpm(adUnitEntity.getCpm());
        }

        if (thirdAd != null) {
            // Network results carry revenue scaled by 1000, as createTempAd stores it. Dividing
            // here brings it back: a stored 2.0 becomes 0.002.
            noxAppOpenAd.setRevenue(thirdAd.getRevenue() / 1000.0);
            noxAppOpenAd.setAdFormat(thirdAd.getAdFormat());
            noxAppOpenAd.setRealSourceName(thirdAd.getRealSourceName());
            noxAppOpenAd.setRealSourceId(thirdAd.getRealSourceId());
        }

        // When the network result gives no real source, the adapter's own source name and source
        // id stand in for it.
        if (noxAppOpenAd.getRealSourceName() == null) {
            noxAppOpenAd.setRealSourceName(noxAppOpenAd.getNetworkSourceName());
        }

        if (noxAppOpenAd.getRealSourceId() == null) {
            noxAppOpenAd.setRealSourceId(noxAppOpenAd.getSourceId());
        }

        // A negative revenue falls back to cpm / 1000. For cpm 2.5 the revenue becomes 0.0025.
        // Going through the string form gives the double the short printed value of the division
        // rather than a widened binary one.
        if (noxAppOpenAd.getRevenue() < 0) {
            noxAppOpenAd.setRevenue(Double.valueOf(noxAppOpenAd.getCpm() / 1000.0F + ""));
        }

        // The per-format default is used only when the network result supplied no format.
        if (TextUtils.isEmpty(noxAppOpenAd.getAdFormat())) {
            noxAppOpenAd.setAdFormat("APPOPEN");
        }
        return noxAppOpenAd;
    }

    /**
     * Same merge as createNoxAppOpenAd, but it also stamps the create time and defaults the format
     * to "AUDIO".
     */
    protected final AudioAd createNoxAudioAd(String noxAdId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, AudioAd thirdAd) {
        AudioAd noxAudioAd = new AudioAd();
        noxAudioAd.setCreateTime(System.currentTimeMillis());
        noxAudioAd.setAdId(noxAdId);

        if (placementEntity != null) {
            noxAudioAd.setPlacementId(placementEntity.getPlacementId());
            noxAudioAd.setBidRequestId(placementEntity.getBidRequestId());
            noxAudioAd.setSessionId(placementEntity.getConfigSessionId());
            noxAudioAd.setAdType(placementEntity.getAdType());
        }

        if (adUnitEntity != null) {
            noxAudioAd.setNetworkSourceName(getSourceName());
            noxAudioAd.setSourceType(getSourceName());
            noxAudioAd.setAppId(adUnitEntity.getNetworkAppId());
            noxAudioAd.setSourceId(adUnitEntity.getSourceId());
            noxAudioAd.setCpm(adUnitEntity.getCpm());
        }

        if (thirdAd != null) {
            noxAudioAd.setRevenue(thirdAd.getRevenue() / 1000.0);
            noxAudioAd.setAdFormat(thirdAd.getAdFormat());
            noxAudioAd.setRealSourceName(thirdAd.getRealSourceName());
            noxAudioAd.setRealSourceId(thirdAd.getRealSourceId());
        }

        if (noxAudioAd.getRealSourceName() == null) {
            noxAudioAd.setRealSourceName(noxAudioAd.getNetworkSourceName());
        }

        if (noxAudioAd.getRealSourceId() == null) {
            noxAudioAd.setRealSourceId(noxAudioAd.getSourceId());
        }

        if (noxAudioAd.getRevenue() < 0) {
            noxAudioAd.setRevenue(Double.valueOf(noxAudioAd.getCpm() / 1000.0F + ""));
        }

        if (TextUtils.isEmpty(noxAudioAd.getAdFormat())) {
            noxAudioAd.setAdFormat("AUDIO");
        }

        return noxAudioAd;
    }

    /**
     * Same merge. Called by loadAdapterBannerAd with a null network result before the load starts;
     * fillNoxBannerAd later adds the network's revenue and source.
     */
    protected final BannerAd createNoxBannerAd(String noxAdId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, BannerAd thirdAd) {
        BannerAd noxBannerAd = new BannerAd();
        noxBannerAd.setCreateTime(System.currentTimeMillis());
        noxBannerAd.setAdId(noxAdId);

        if (placementEntity != null) {
            noxBannerAd.setPlacementId(placementEntity.getPlacementId());
            noxBannerAd.setBidRequestId(placementEntity.getBidRequestId());
            noxBannerAd.setSessionId(placementEntity.getConfigSessionId());
            noxBannerAd.setAdType(placementEntity.getAdType());
        }

        if (adUnitEntity != null) {
            noxBannerAd.setNetworkSourceName(getSourceName());
            noxBannerAd.setSourceType(getSourceName());
            noxBannerAd.setAppId(adUnitEntity.getNetworkAppId());
            noxBannerAd.setSourceId(adUnitEntity.getSourceId());
            noxBannerAd.setCpm(adUnitEntity.getCpm());
        }

        if (thirdAd != null) {
            noxBannerAd.setRevenue(thirdAd.getRevenue() / 1000.0);
            noxBannerAd.setAdFormat(thirdAd.getAdFormat());
            noxBannerAd.setRealSourceName(thirdAd.getRealSourceName());
            noxBannerAd.setRealSourceId(thirdAd.getRealSourceId());
        }

        if (noxBannerAd.getRealSourceName() == null) {
            noxBannerAd.setRealSourceName(noxBannerAd.getNetworkSourceName());
        }

        if (noxBannerAd.getRealSourceId() == null) {
            noxBannerAd.setRealSourceId(noxBannerAd.getSourceId());
        }

        if (noxBannerAd.getRevenue() < 0) {
            noxBannerAd.setRevenue(Double.valueOf(noxBannerAd.getCpm() / 1000.0F + ""));
        }

        if (TextUtils.isEmpty(noxBannerAd.getAdFormat())) {
            noxBannerAd.setAdFormat("BANNER");
        }

        return noxBannerAd;
    }


    /**
     * Same merge, with no create time stamped. Interstitial freshness is tracked in
     * interstitialLoadedMomentMap instead.
     */
    protected final InterstitialAd createNoxInterstitialAd(String noxAdId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, InterstitialAd thirdAd) {
        InterstitialAd noxInterstitialAd = new InterstitialAd();
        noxInterstitialAd.setAdId(noxAdId);

        if (placementEntity != null) {
            noxInterstitialAd.setPlacementId(placementEntity.getPlacementId());
            noxInterstitialAd.setBidRequestId(placementEntity.getBidRequestId());
            noxInterstitialAd.setSessionId(placementEntity.getConfigSessionId());
            noxInterstitialAd.setAdType(placementEntity.getAdType());
        }

        if (adUnitEntity != null) {
            noxInterstitialAd.setNetworkSourceName(getSourceName());
            noxInterstitialAd.setSourceType(getSourceName());
            noxInterstitialAd.setSourceId(adUnitEntity.getSourceId());
            noxInterstitialAd.setAppId(adUnitEntity.getNetworkAppId());
            noxInterstitialAd.setCpm(adUnitEntity.getCpm());
        }

        if (thirdAd != null) {
            noxInterstitialAd.setRevenue(thirdAd.getRevenue() / 1000.0);
            noxInterstitialAd.setAdFormat(thirdAd.getAdFormat());
            noxInterstitialAd.setRealSourceName(thirdAd.getRealSourceName());
            noxInterstitialAd.setRealSourceId(thirdAd.getRealSourceId());
        }

        if (noxInterstitialAd.getRealSourceName() == null) {
            noxInterstitialAd.setRealSourceName(noxInterstitialAd.getNetworkSourceName());
        }

        if (noxInterstitialAd.getRealSourceId() == null) {
            noxInterstitialAd.setRealSourceId(noxInterstitialAd.getSourceId());
        }

        if (noxInterstitialAd.getRevenue() < 0) {
            noxInterstitialAd.setRevenue(Double.valueOf(noxInterstitialAd.getCpm() / 1000.0F + ""));
        }

        if (TextUtils.isEmpty(noxInterstitialAd.getAdFormat())) {
            noxInterstitialAd.setAdFormat("INTER");
        }


        return noxInterstitialAd;
    }

    /**
     * Same merge, plus the template type and a create time. isAdapterNativeAdValid later checks
     * that create time against its 3600 window.
     */
    protected final NativeAd createNoxNativeAd(String noxAdId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, int templateType, NativeAd thirdAd) {
        NativeAd noxNativeAd = new NativeAd();
        noxNativeAd.setTemplateType(templateType);
        noxNativeAd.setCreateTime(System.currentTimeMillis());
        noxNativeAd.setAdId(noxAdId);

        if (placementEntity != null) {
            noxNativeAd.setPlacementId(placementEntity.getPlacementId());
            noxNativeAd.setBidRequestId(placementEntity.getBidRequestId());
            noxNativeAd.setSessionId(placementEntity.getConfigSessionId());
            noxNativeAd.setAdType(placementEntity.getAdType());
        }

        if (adUnitEntity != null) {
            noxNativeAd.setNetworkSourceName(getSourceName());
            noxNativeAd.setSourceType(getSourceName());
            noxNativeAd.setSourceId(adUnitEntity.getSourceId());
            noxNativeAd.setAppId(adUnitEntity.getNetworkAppId());
            noxNativeAd.setCpm(adUnitEntity.getCpm());
        }

        if (thirdAd != null) {
            noxNativeAd.setRevenue(thirdAd.getRevenue() / 1000.0);
            noxNativeAd.setAdFormat(thirdAd.getAdFormat());
            noxNativeAd.setRealSourceName(thirdAd.getRealSourceName());
            noxNativeAd.setRealSourceId(thirdAd.getRealSourceId());
        }

        if (noxNativeAd.getRealSourceName() == null) {
            noxNativeAd.setRealSourceName(noxNativeAd.getNetworkSourceName());
        }

        if (noxNativeAd.getRealSourceId() == null) {
            noxNativeAd.setRealSourceId(noxNativeAd.getSourceId());
        }

        if (noxNativeAd.getRevenue() < 0) {
            noxNativeAd.setRevenue(Double.valueOf(noxNativeAd.getCpm() / 1000.0F + ""));
        }

        if (TextUtils.isEmpty(noxNativeAd.getAdFormat())) {
            noxNativeAd.setAdFormat("NATIVE");
        }

        return noxNativeAd;
    }

    /**
     * Same merge as the other builders. In addition, the network result's entity object is carried
     * over.
     */
    protected final RewardedVideoAd createNoxRewardedVideoAd(String noxAdId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, RewardedVideoAd thirdAd) {
        RewardedVideoAd noxRewardedVideoAd = new RewardedVideoAd();
        noxRewardedVideoAd.setAdId(noxAdId);

        if (placementEntity != null) {
            noxRewardedVideoAd.setPlacementId(placementEntity.getPlacementId());
            noxRewardedVideoAd.setBidRequestId(placementEntity.getBidRequestId());
            noxRewardedVideoAd.setSessionId(placementEntity.getConfigSessionId());
            noxRewardedVideoAd.setAdType(placementEntity.getAdType());
        }

        if (adUnitEntity != null) {
            noxRewardedVideoAd.setSourceType(getSourceName());
            noxRewardedVideoAd.setNetworkSourceName(getSourceName());
            noxRewardedVideoAd.setSourceId(adUnitEntity.getSourceId());
            noxRewardedVideoAd.setAppId(adUnitEntity.getNetworkAppId());
            noxRewardedVideoAd.setCpm(adUnitEntity.getCpm());
        }

        if (thirdAd != null) {
            noxRewardedVideoAd.setEntity(thirdAd.getEntity());
            noxRewardedVideoAd.setRevenue(thirdAd.getRevenue() / 1000.0);
            noxRewardedVideoAd.setAdFormat(thirdAd.getAdFormat());
            noxRewardedVideoAd.setRealSourceName(thirdAd.getRealSourceName());
            noxRewardedVideoAd.setRealSourceId(thirdAd.getRealSourceId());
        }


        if (noxRewardedVideoAd.getRealSourceName() == null) {
            noxRewardedVideoAd.setRealSourceName(noxRewardedVideoAd.getNetworkSourceName());
        }

        if (noxRewardedVideoAd.getRealSourceId() == null) {
            noxRewardedVideoAd.setRealSourceId(noxRewardedVideoAd.getSourceId());
        }

        if (noxRewardedVideoAd.getRevenue() < 0) {
            noxRewardedVideoAd.setRevenue(Double.valueOf(noxRewardedVideoAd.getCpm() / 1000.0F + ""));
        }

        if (TextUtils.isEmpty(noxRewardedVideoAd.getAdFormat())) {
            noxRewardedVideoAd.setAdFormat("REWARDED");
        }

        return noxRewardedVideoAd;
    }


    // Revenue is stored scaled by 1000, matching the division in the createNox* methods
    protected NoxAd createTempAd(String sourceName, String sourceId, String adFormat, double revenue, NoxAd thirdAd) {
        // Logs only when logable() is true. The thirdAd passed in is changed in place and
        // returned, so it must be non-null.
        errorLog("FirebaseLog", "create temp ad" + sourceName + " revenue:" + revenue);
        // For revenue 0.002 the stored value is 2.0. createNox* then divides it back to 0.002.
        thirdAd.setRevenue(revenue * 1000);
        thirdAd.setRealSourceName(sourceName);
        thirdAd.setAdFormat(adFormat);
        thirdAd.setRealSourceId(sourceId);
        return thirdAd;
    }

    /**
     * Capability is decided by which Mediation* interfaces the concrete subclass implements. There
     * is no runtime switch.
     */
    private boolean isBannerSupport() {
        return this instanceof MediationBannerAd;
    }

    private boolean isNativeSupport() {
        return this instanceof MediationNativeAd;
    }

    private boolean isRewardedVideoSupport() {
        return this instanceof MediationRewardedVideoAd;
    }

    private boolean isInterstitialSupport() {
        return this instanceof MediationInterstitialAd;
    }

    private boolean isAudioAdSupport() {
        return this instanceof MediationAudioAd;
    }

    private boolean isAppOpenAdSupport() {
        return this instanceof MediationAppOpenAd;
    }

    /**
     * getDefaultMediationSDKVersion expects this string to contain at least one '.'.
     */
    public abstract String getAdapterVersion();

    protected final boolean isInit() {
        return isInit;
    }

    protected final boolean isDebug() {
        return isDebug;
    }

    /**
     * Changes only the init flag. A pending initForResult attempt keeps isIniting set until its
     * callback runs.
     */
    protected void setInit(boolean init) {
        isInit = init;
    }

    /**
     * Subclasses may override this. By default it reports the adapter version without its last
     * dot-separated part.
     */
    public String getMediationSDKVersion() {
        return getDefaultMediationSDKVersion();
    }

    protected final String getDefaultMediationSDKVersion() {
        String version = getAdapterVersion();
        return version.substring(0, version.lastIndexOf("."));
    }

    public String getAdapterName() {
        return adapterName;
    }

    /**
     * Builds an SDKRequestEntity from the stored context, the app key and token, and the placement
     * id, then serializes it as JSON.
     */
    protected String getBaseRequestString(String placementId) {
        SDKRequestEntity entity = new SDKRequestEntity();
        entity.initRequestEntity(noxContext.getContext(), noxContext.getAppInfo().getAppkey(), placementId, noxContext.getAppInfo().getToken());
        return JsonUtils.toJson(entity);
    }

    /**
     * The SDK-side BannerAd is built and registered before the network load starts. That lets a
     * subclass look it up with getTempBannerAd using the ad id it receives. On success the caller
     * gets that pre-built object, not the network's.
     */
    public final void loadAdapterBannerAd(AdUnitEntity adUnitEntity, AdSize requestSize, PlacementEntity placementEntity, NoxBannerView noxBannerView, OnBannerAdListener listener) {
        if (!isBannerSupport() || getBannerAgent() == null) {
            if (listener != null) {
                listener.onAdError(-1, "not support");
            }
            return;
        }
        // adUnitEntity is read right after this without a null check, so callers must supply it.
        if (placementEntity == null) {
            if (listener != null) {
                listener.onAdError(-1, "params error");
            }
            return;
        }
        String placementId = placementEntity.getPlacementId();
        String sourceId = adUnitEntity.getSourceId();
        if (TextUtils.isEmpty(placementId)
                || TextUtils.isEmpty(sourceId)
                || getContext() == null) {
            if (listener != null) {
                listener.onAdError(-1, "params error");
            }
            return;
        }
        // Size is checked last. An unsupported adapter, bad ids or a missing context are therefore
        // reported before a size error.
        if (requestSize == null) {
            if (listener != null) {
                listener.onAdError(-1, "size error");
            }
            return;
        }
        AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",banner load start");
        try {
            final String adId = generateAdId(placementId);
            final BannerAd noxBannerAd = createNoxBannerAd(adId, placementEntity, adUnitEntity, null);
            // Whether the network refreshes its own banners is copied from the ad unit onto the
            // SDK ad.
            noxBannerAd.setThirdAutoRefreshSupport(adUnitEntity.isThirdBannerAutoRefreshSupport());
            // The paid listener is attached at load time for banners. The show path does not
            // attach it again.
            setAdPaidListener(noxBannerAd);
            setTempBannerAd(adId, noxBannerAd);
            getBannerAgent().loadBannerAd(getContext(), placementId, sourceId, adId, adUnitEntity, requestSize, new OnBannerAdListener() {
                @Override
                public void onAdLoaded(BannerAd bannerAd) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",banner load success");
                    // Copies the network's revenue, format and real source onto the pre-built ad,
                    // so the listener gets one object through load, show and destroy.
                    fillNoxBannerAd(noxBannerAd, bannerAd);
                    if (listener != null) {
                        listener.onAdLoaded(noxBannerAd);
                    }
                }

                @Override
                public void onAdClick() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",banner click");
                    if (listener != null) {
                        listener.onAdClick();
                    }
                }

                @Override
                public void onAdImpression() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",banner impression");
                    // Looks up whichever banner was last shown for this placement. That may be a
                    // different ad object from the one this load created.
                    BannerAd showingBanner = getShowingBanner(placementId);
                    // Revenue goes out here only when no paid listener is attached. Adapters with
                    // a paid listener report through onPaid instead.
                    if (showingBanner != null && showingBanner.getAdPaidListener() == null) {
                        RevenueTracker.getInstance().notifyAdRevenue(showingBanner);
                    }
                    if (listener != null) {
                        listener.onAdImpression();
                    }
                }

                @Override
                public void onAdError(int code, String message) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",banner load failed,code:" + code + ",message:" + message);
                    if (listener != null) {
                        listener.onAdError(code, message);
                    }
                }
            });
        } catch (Exception errBanner) {
            // Any exception thrown while starting the load is reported to the caller as code -1
            // "load exception". Errors the network reports later arrive through onAdError instead.
            AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",banner load exception");
            if (listener != null) {
                listener.onAdError(-1, "load exception");
            }
        }
    }

    // Networks that report paid events themselves get a listener that forwards the reported revenue
    private void setAdPaidListener(final NoxAd ad) {
        if ("AdMobMediation".equals(ad.getNetworkSourceName())
                || "MoPubMediation".equals(ad.getNetworkSourceName())
                || "IronSourceMediation".equals(ad.getNetworkSourceName())
                || "AppLovinMediation".equals(ad.getNetworkSourceName())) {
            // The listener overwrites the ad's revenue fields with the paid event's data before
            // reporting. Because it is set, every impression callback skips its own revenue
            // report, so each ad reports through only one route.
            ad.setAdPaidListener(new OnAdPaidListener() {
                @Override
                public void onPaid(AdRevenueEntity adRevenueEntity) {
                    syncAdData(ad, adRevenueEntity);
                    RevenueTracker.getInstance().notifyAdRevenue(ad);
                }
            });
        }
    }

    /**
     * Turns a network paid event into an AdRevenueEntity. The format comes from the ad's numeric
     * type, the placement and source id from the ad, and the other fields are copied as given.
     */
    protected AdRevenueEntity createAdRevenueEntity(NoxAd ad, String adRevenue,
                                                    String currencyCode, String precisionType, String networkId,
                                                    String networkAdUnitId) {
        AdRevenueEntity adRevenueEntity = new AdRevenueEntity();
        adRevenueEntity.setPlacementId(ad.getPlacementId());
        try {
            // An empty string leaves revenue unset. An unparseable one is caught and also leaves
            // it unset.
            if (!TextUtils.isEmpty(adRevenue)) {
                double revenue = Double.parseDouble(adRevenue);
                // A negative parsed value is clamped to 0, so "-1.5" is stored as 0.
                revenue = revenue < 0 ? 0 : revenue;
                adRevenueEntity.setRevenue(revenue);
            }
        } catch (Exception revenueFormatError) {
            revenueFormatError.printStackTrace();
        }
        // Mapping: 4 BANNER, 5 INTER, 2 NATIVE, 3 REWARD, 6 AUDIO, 7 APPOPEN, and any other type
        // gives "". Rewarded maps to "REWARD" here, while createNoxRewardedVideoAd's default
        // format is "REWARDED".
        String adFormat = ad.getAdType() == 4 ? "BANNER" :
                (ad.getAdType() == 5 ? "INTER" :
                        (ad.getAdType() == 2 ? "NATIVE" :
                                (ad.getAdType() == 3 ? "REWARD" :
                                        (ad.getAdType() == 6 ? "AUDIO" :
                                                (ad.getAdType() == 7 ? "APPOPEN" : "")))));
        adRevenueEntity.setFormat(adFormat);
        adRevenueEntity.setCurrency(currencyCode);
        adRevenueEntity.setPrecisionType(precisionType);
        adRevenueEntity.setSourceId(ad.getSourceId());
        adRevenueEntity.setNetwork(networkId);
        adRevenueEntity.setNetworkId(networkAdUnitId);
        return adRevenueEntity;
    }

    /**
     * Only the source id and the context are validated. placementEntity and adUnitEntity are read
     * without null checks.
     */
    public final void loadAdapterNativeAd(AdUnitEntity adUnitEntity, AdSize requestSize, PlacementEntity placementEntity, final int templateType, OnNativeLoadListener listener) {
        if (!isNativeSupport() || getNativeAgent() == null) {
            if (listener != null) {
                listener.onNativeLoadFailed(-1, "not support");
            }
            return;
        }
        String placementId = placementEntity.getPlacementId();
        String sourceId = adUnitEntity.getSourceId();
        if (TextUtils.isEmpty(sourceId)
                || getContext() == null) {
            if (listener != null) {
                listener.onNativeLoadFailed(-1, "params error");
            }
            return;
        }
        // The id is generated before the try, so the same id goes to the subclass and to the
        // resulting SDK ad.
        final String adId = generateAdId(placementId);
        AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",native load start");
        try {
            getNativeAgent().loadNativeAd(getContext(), placementId, sourceId, adId, adUnitEntity, requestSize, new OnNativeLoadListener() {
                @Override
                public void onNativeLoadSuccess(List<NativeAd> noxNativeAds) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",native load success");
                    NativeAd noxNativeAd;
                    // Only for the adapter with this exact name is the first network ad merged in,
                    // carrying its revenue and real source. For every other adapter the native ad
                    // is built from placement and ad-unit data alone.
                    if(getAdapterName().equals("AppLovinMediation")) {
                        noxNativeAd =
                            createNoxNativeAd(adId, placementEntity, adUnitEntity, templateType, noxNativeAds.get(0));
                    }else {
                        noxNativeAd =
                            createNoxNativeAd(adId, placementEntity, adUnitEntity, templateType, null);
                    }
                    // The caller always receives a one-element list, however many ads the network
                    // returned.
                    List<NativeAd> ads = new ArrayList<>();
                    ads.add(noxNativeAd);
                    if (listener != null) {
                        listener.onNativeLoadSuccess(ads);
                    }
                }

                @Override
                public void onNativeLoadFailed(int code, String message) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",native load failed,code:" + code + ",message:" + message);
                    if (listener != null) {
                        listener.onNativeLoadFailed(-1, "success but null");
                    }
                }
            });
        } catch (Exception errNative) {
            errNative.printStackTrace();
            AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",native load exception");
            if (listener != null) {
                listener.onNativeLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * Rewarded load: it validates the source id, calls the subclass with a fresh ad id, records
     * the load moment on success, and hands back the merged SDK ad.
     */
    public final void loadAdapterRewardedVideo(AdUnitEntity adUnitEntity, AdSize requestSize, PlacementEntity placementEntity, OnRewardedVideoLoadListener loadListener) {
        if (!isRewardedVideoSupport() || getRewardAgent() == null) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "not support");
            }
            return;
        }
        final String placementId = placementEntity.getPlacementId();
        final String sourceId = adUnitEntity.getSourceId();
        if (TextUtils.isEmpty(sourceId)) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "params error");
            }
            return;
        }
        AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",reward load start");
        try {
            final String adId = generateAdId(placementId);
            getRewardAgent().loadRewardedVideo(getContext(), placementId, sourceId, adId, adUnitEntity, new OnRewardedVideoLoadListener() {
                @Override
                public void onLoadSuccess(RewardedVideoAd rewardedVideoAd) {
                    // Recorded under the generated ad id, which isAdExpired later reads to decide
                    // staleness.
                    rewardedLoadedMomentMap.put(adId, System.currentTimeMillis());
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",reward load success");
                    RewardedVideoAd noxRewardedVideoAd = createNoxRewardedVideoAd(adId, placementEntity, adUnitEntity, rewardedVideoAd);
                    if (loadListener != null) {
                        loadListener.onLoadSuccess(noxRewardedVideoAd);
                    }
                }

                @Override
                public void onLoadFailed(int code, String message) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",reward load failed,code:" + code + ",message:" + message);
                    if (loadListener != null) {
                        loadListener.onLoadFailed(code, message);
                    }
                }
            });
        } catch (Exception errVideo) {
            AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",reward load exception");
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * Interstitial load works like the rewarded load, and the moment goes into
     * interstitialLoadedMomentMap.
     */
    public final void loadAdapterInterstitialAd(AdUnitEntity adUnitEntity, AdSize requestSize, PlacementEntity placementEntity, OnInterstitialLoadListener loadListener) {
        if (!isInterstitialSupport() || getInterstitialAgent() == null) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "not support");
            }
            return;
        }
        final String placementId = placementEntity.getPlacementId();

        final String sourceId = adUnitEntity.getSourceId();

        final String adId = generateAdId(placementId);

        if (TextUtils.isEmpty(sourceId)) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "params error");
            }
            return;
        }

        AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",interstitial load start");
        try {
            getInterstitialAgent().loadInterstitialAd(getContext(), placementId, sourceId, adId, adUnitEntity, new OnInterstitialLoadListener() {
                @Override
                public void onInterstitialLoadSuccess(InterstitialAd interstitialAd) {
                    // The moment is taken when the load succeeds, not when it starts. Expiry
                    // counts from here.
                    interstitialLoadedMomentMap.put(adId, System.currentTimeMillis());
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",interstitial load success");
                    InterstitialAd noxInterstitialAd = createNoxInterstitialAd(adId, placementEntity, adUnitEntity, interstitialAd);
                    if (loadListener != null) {
                        loadListener.onInterstitialLoadSuccess(noxInterstitialAd);
                    }
                }

                @Override
                public void onInterstitialLoadFailed(int code, String message) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",interstitial load failed,code:" + code + ",message:" + message);
                    if (loadListener != null) {
                        loadListener.onInterstitialLoadFailed(code, message);
                    }
                }
            });

        } catch (Exception errInterstitialAd) {
            AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",interstitial load exception");
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * App-open availability has no expiry step. Freshness is left entirely to the subclass's
     * isAppOpenAdAvailable.
     */
    public final boolean isAdapterAppOpenAdAvailable(String placementId) {
        if (!isAppOpenAdSupport() || TextUtils.isEmpty(placementId)) {
            return false;
        }

        if (getAppOpenAdAgent() == null) {
            return false;
        }

        try {
            return getAppOpenAdAgent().isAppOpenAdAvailable(placementId);
        } catch (Exception errVideo) {
            Log.w(TAG, "app open ad available exception");
            return false;
        }

    }

    /**
     * Like the app-open check: capability, non-empty id, agent, then the subclass's answer.
     * Exceptions count as not available.
     */
    public final boolean isAdapterAudioAdAvailable(String placementId) {
        if (!isAudioAdSupport() || TextUtils.isEmpty(placementId)) {
            return false;
        }

        if (getAudioAdAgent() == null) {
            return false;
        }

        try {
            return getAudioAdAgent().isAudioAdAvailable(placementId);
        } catch (Exception errVideo) {
            Log.w(TAG, "audio available exception");
            return false;
        }

    }

    /**
     * Not final, unlike the banner, native, rewarded and interstitial loads, so a subclass can
     * replace this flow.
     */
    public void loadAdapterAudioAd(AdUnitEntity adUnitEntity, AdSize requestSize, PlacementEntity placementEntity, OnAudioLoadListener loadListener) {
        if (!isAudioAdSupport() || getAudioAdAgent() == null) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "not support");
            }
            return;
        }
        final String placementId = placementEntity.getPlacementId();

        final String sourceId = adUnitEntity.getSourceId();
        if (TextUtils.isEmpty(sourceId)) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "params error");
            }
            return;
        }
        AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",audio load start");
        try {
            final String adId = generateAdId(placementId);

            getAudioAdAgent().loadAudioAd(getContext(), placementId, sourceId, adId, adUnitEntity, requestSize, new OnAudioLoadListener() {
                @Override
                public void onLoadSuccess(AudioAd audioAd) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",audio load success");
                    AudioAd noxAudioAd = createNoxAudioAd(adId, placementEntity, adUnitEntity, audioAd);
                    if (loadListener != null) {
                        loadListener.onLoadSuccess(noxAudioAd);
                    }
                }

                @Override
                public void onLoadFailed(int i, String s) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",audio load failed,code:" + i + ",message:" + s);
                    if (loadListener != null) {
                        loadListener.onLoadFailed(i, s);
                    }
                }
            });
        } catch (Exception errVideo) {
            AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",audio load exception");
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * Same structure as the audio load, using the app-open agent and builder. It is also
     * overridable.
     */
    public void loadAdapterAppOpenAd(AdUnitEntity adUnitEntity, AdSize requestSize, PlacementEntity placementEntity, OnAppOpenAdsLoadListener loadListener) {
        if (!isAppOpenAdSupport() || getAppOpenAdAgent() == null) {
            if (loadListener != null) {
                loadListener.onAppOpenAdsLoadFailed(-1, "not support");
            }
            return;
        }
        final String placementId = placementEntity.getPlacementId();

        final String sourceId = adUnitEntity.getSourceId();
        if (TextUtils.isEmpty(sourceId)) {
            if (loadListener != null) {
                loadListener.onAppOpenAdsLoadFailed(-1, "params error");
            }
            return;
        }
        AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",appopen load start");
        try {
            final String adId = generateAdId(placementId);

            getAppOpenAdAgent().loadAppOpenAds(getContext(), placementId, sourceId, adId, adUnitEntity, requestSize, new OnAppOpenAdsLoadListener() {
                @Override
                public void onAppOpenAdsLoadSuccess(AppOpenAd appOpenAd) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",appopen load success");
                    AppOpenAd noxAudioAd = createNoxAppOpenAd(adId, placementEntity, adUnitEntity, appOpenAd);
                    if (loadListener != null) {
                        loadListener.onAppOpenAdsLoadSuccess(noxAudioAd);
                    }
                }

                @Override
                public void onAppOpenAdsLoadFailed(int i, String s) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",appopen load failed,code:" + i + ",message:" + s);
                    if (loadListener != null) {
                        loadListener.onAppOpenAdsLoadFailed(i, s);
                    }
                }
            });
        } catch (Exception errVideo) {
            AdLogger.info(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",appopen load exception");
            if (loadListener != null) {
                loadListener.onAppOpenAdsLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * App-open show. It needs a non-empty ad id, placement id and source id and an Activity
     * context. It marks a full-screen ad as showing until the ad closes or fails.
     */
    public final void showAdapterAppOpenAd(AppOpenAd noxAppOpenAd, OnAppOpenAdsShowListener showListener) {
        if (!isAppOpenAdSupport() ||
                getAppOpenAdAgent() == null) {
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "not support");
            }
            return;
        }
        if (noxAppOpenAd == null) {
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "third params error");
            }
            return;
        }
        String adId = noxAppOpenAd.getAdId();
        final String placementId = noxAppOpenAd.getPlacementId();

        final String sourceId = noxAppOpenAd.getSourceId();
        // getContext is checked twice here. An application-context fallback fails the Activity
        // test and is reported as "third params error".
        if (TextUtils.isEmpty(adId)
                || TextUtils.isEmpty(placementId)
                || TextUtils.isEmpty(sourceId)
                || getContext() == null
                || !(getContext() instanceof Activity)) {
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "third params error");
            }
            return;
        }
        AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAppOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen show start");
        try {
            // The paid listener is attached at show time for full-screen formats. Calling it again
            // for the same ad replaces the earlier listener.
            setAdPaidListener(noxAppOpenAd);
            // Set before the subclass is called and cleared on close, on error or on an exception
            // while starting. Impression and click leave it set.
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
            getAppOpenAdAgent().showAppOpenAds(getContext(), noxAppOpenAd, new OnAppOpenAdsShowListener() {
                @Override
                public void onAppOpenAdsImpression() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAppOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen impression");
                    // Without a paid listener, the impression is the single point where this ad's
                    // revenue is reported.
                    if (noxAppOpenAd.getAdPaidListener() == null) {
                        RevenueTracker.getInstance().notifyAdRevenue(noxAppOpenAd);
                    }
                    if (showListener != null) {
                        showListener.onAppOpenAdsImpression();
                    }
                }

                @Override
                public void onAppOpenAdsClick() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAppOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen click");
                    if (showListener != null) {
                        showListener.onAppOpenAdsClick();
                    }
                }

                @Override
                public void onAppOpenAdsError(int code, String message) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAppOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen error,code:" + code + ",message:" + message);
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (showListener != null) {
                        showListener.onAppOpenAdsError(code, message);
                    }
                }

                @Override
                public void onAppOpenAdsClose() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAppOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen close");
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (showListener != null) {
                        showListener.onAppOpenAdsClose();
                    }
                }
            });
        } catch (Exception errAppOpenAd) {
            AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAppOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen exception");
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "show exception");
            }
        }
    }

    /**
     * Audio show has the same checks and revenue rule as app-open. It never touches the
     * full-screen flag.
     */
    public final void showAdapterAudioAd(AudioAd noxAudioAd, OnAudioShowListener showListener) {
        if (!isAudioAdSupport() ||
                getAudioAdAgent() == null) {
            if (showListener != null) {
                showListener.onAudioError(-1, "not support");
            }
            return;
        }
        if (noxAudioAd == null) {
            if (showListener != null) {
                showListener.onAudioError(-1, "third params error");
            }
            return;
        }
        String adId = noxAudioAd.getAdId();
        final String placementId = noxAudioAd.getPlacementId();
        final String sourceId = noxAudioAd.getSourceId();
        if (TextUtils.isEmpty(adId)
                || TextUtils.isEmpty(placementId)
                || TextUtils.isEmpty(sourceId)
                || getContext() == null
                || !(getContext() instanceof Activity)) {
            if (showListener != null) {
                showListener.onAudioError(-1, "third params error");
            }
            return;
        }
        AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio show start");
        try {
            setAdPaidListener(noxAudioAd);
            getAudioAdAgent().showAudioAd(getContext(), noxAudioAd, new OnAudioShowListener() {
                @Override
                public void onAudioImpression() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio impression");
                    if (noxAudioAd.getAdPaidListener() == null) {
                        RevenueTracker.getInstance().notifyAdRevenue(noxAudioAd);
                    }
                    if (showListener != null) {
                        showListener.onAudioImpression();
                    }
                }

                @Override
                public void onAudioClick() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio click");
                    if (showListener != null) {
                        showListener.onAudioClick();
                    }
                }

                @Override
                public void onAudioError(int code, String message) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio error,code:" + code + ",message:" + message);
                    if (showListener != null) {
                        showListener.onAudioError(code, message);
                    }
                }

                @Override
                public void onAudioClose() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio close");
                    if (showListener != null) {
                        showListener.onAudioClose();
                    }
                }

                @Override
                public void onAudioReward() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio rewarded");
                    if (showListener != null) {
                        showListener.onAudioReward();
                    }
                }
            });
        } catch (Exception errAudioAd) {
            AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio exception");
            if (showListener != null) {
                showListener.onAudioError(-1, "show exception");
            }
        }
    }

    /**
     * Pause is a silent no-op when the format is unsupported, the ad is null or its id is empty.
     * Subclass exceptions are only logged.
     */
    public final void pauseAdapterAudioAd(AudioAd noxAudioAd) {
        if (!isAudioAdSupport() ||
                getAudioAdAgent() == null) {
            return;
        }
        if (noxAudioAd == null) {
            return;
        }
        String adId = noxAudioAd.getAdId();
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        try {
            getAudioAdAgent().pauseAd(adId);
        } catch (Exception errPause) {
            Log.w(TAG, "audio pause exception");
        }
    }

    /**
     * Mirror of pauseAdapterAudioAd, forwarding resumeAd with the same guards.
     */
    public final void resumeAdapterAudioAd(AudioAd noxAudioAd) {
        if (!isAudioAdSupport() ||
                getAudioAdAgent() == null) {
            return;
        }
        if (noxAudioAd == null) {
            return;
        }
        String adId = noxAudioAd.getAdId();
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        try {
            getAudioAdAgent().resumeAd(adId);
        } catch (Exception errPause) {
            Log.w(TAG, "audio resume exception");
        }
    }

    /**
     * Banner show checks only that the ad and view are non-null. The paid listener was attached
     * during load, so it is not attached again here.
     */
    public final void showAdapterBannerAd(NoxBannerView noxBannerView, BannerAd noxBannerAd, OnBannerShowListener showListener) {
        if (!isBannerSupport() || getBannerAgent() == null) {
            if (showListener != null) {
                showListener.onBannerError(-1, "not support");
            }
            return;
        }
        if (noxBannerAd == null
                || noxBannerView == null) {
            if (showListener != null) {
                showListener.onBannerError(-1, "third params error");
            }
            return;
        }
        AdLogger.info(TAG + ",show banner pid:" + noxBannerAd.getPlacementId() + ",source:" + noxBannerAd.getNetworkSourceName() + ",sourceId:" + noxBannerAd.getSourceId() + ",banner show start");
        try {
            // Recorded before the subclass is called, so an impression raised during showBannerAd
            // already finds this banner for the placement.
            recordShowingBanner(noxBannerAd.getPlacementId(), noxBannerAd);
            getBannerAgent().showBannerAd(noxBannerView, noxBannerAd, new OnBannerShowListener() {
                @Override
                public void onBannerImpression() {
                    AdLogger.info(TAG + ",show banner pid:" + noxBannerAd.getPlacementId() + ",source:" + noxBannerAd.getNetworkSourceName() + ",sourceId:" + noxBannerAd.getSourceId() + ",banner impression");
                    if (noxBannerAd.getAdPaidListener() == null) {
                        RevenueTracker.getInstance().notifyAdRevenue(noxBannerAd);
                    }
                    if (showListener != null) {
                        showListener.onBannerImpression();
                    }
                }

                @Override
                public void onBannerClick() {
                    AdLogger.info(TAG + ",show banner pid:" + noxBannerAd.getPlacementId() + ",source:" + noxBannerAd.getNetworkSourceName() + ",sourceId:" + noxBannerAd.getSourceId() + ",banner click");
                    if (showListener != null) {
                        showListener.onBannerClick();
                    }
                }

                @Override
                public void onBannerError(int code, String message) {
                    AdLogger.info(TAG + ",show banner pid:" + noxBannerAd.getPlacementId() + ",source:" + noxBannerAd.getNetworkSourceName() + ",sourceId:" + noxBannerAd.getSourceId() + ",banner error,code:" + code + ",message:" + message);
                    if (showListener != null) {
                        showListener.onBannerError(code, message);
                    }
                }
            });
        } catch (Exception errBanner) {
            AdLogger.info(TAG + ",show banner pid:" + noxBannerAd.getPlacementId() + ",source:" + noxBannerAd.getNetworkSourceName() + ",sourceId:" + noxBannerAd.getSourceId() + ",banner show exception");
            if (showListener != null) {
                showListener.onBannerError(-1, "show exception");
            }
        }
    }

    /**
     * The ad id is passed as is, even if it is null or empty. Any exception from the subclass is
     * printed and logged.
     */
    public final void destroyAdapterNativeAd(NativeAd ad) {
        if (!isNativeSupport() || getNativeAgent() == null) {
            return;
        }

        if (ad == null) {
            return;
        }

        final String adId = ad.getAdId();
        try {
            getNativeAgent().destroyNativeAd(adId);
        } catch (Exception errDestroyNative) {
            errDestroyNative.printStackTrace();
            Log.w(TAG, "native destroy exception");
        }

    }

    /**
     * Native show attaches the paid listener, then reports revenue on impression only if no
     * listener was attached.
     */
    public final void showAdapterNativeAd(NoxNativeView noxNativeView, NativeAd noxNativeAd, OnNativeShowListener showListener) {
        if (!isNativeSupport() || getNativeAgent() == null) {
            if (showListener != null) {
                showListener.onTemplateError(-1, "not support");
            }
            return;
        }
        if (noxNativeAd == null
                || noxNativeView == null) {
            if (showListener != null) {
                showListener.onTemplateError(-1, "third params error");
            }
            return;
        }
        AdLogger.info(TAG + ",pid:" + noxNativeAd.getPlacementId() + ",source:" + noxNativeAd.getNetworkSourceName() + ",sourceId:" + noxNativeAd.getSourceId() + ",native show start");
        try {
            setAdPaidListener(noxNativeAd);
            getNativeAgent().showNativeAd(noxNativeView, noxNativeAd, new OnNativeShowListener() {
                @Override
                public void onTemplateImpression() {
                    AdLogger.info(TAG + ",pid:" + noxNativeAd.getPlacementId() + ",source:" + noxNativeAd.getNetworkSourceName() + ",sourceId:" + noxNativeAd.getSourceId() + ",native impression");
                    if (noxNativeAd.getAdPaidListener() == null) {
                        RevenueTracker.getInstance().notifyAdRevenue(noxNativeAd);
                    }
                    if (showListener != null) {
                        showListener.onTemplateImpression();
                    }
                }

                @Override
                public void onTemplateError(int code, String message) {
                    AdLogger.info(TAG + ",pid:" + noxNativeAd.getPlacementId() + ",source:" + noxNativeAd.getNetworkSourceName() + ",sourceId:" + noxNativeAd.getSourceId() + ",native error,code:" + code + ",message:" + message);
                    if (showListener != null) {
                        showListener.onTemplateError(code, message);
                    }
                }

                @Override
                public void onTemplateClick() {
                    AdLogger.info(TAG + ",pid:" + noxNativeAd.getPlacementId() + ",source:" + noxNativeAd.getNetworkSourceName() + ",sourceId:" + noxNativeAd.getSourceId() + ",native click");
                    if (showListener != null) {
                        showListener.onTemplateClick();
                    }
                }
            });
        } catch (Exception errNative) {
            errNative.printStackTrace();
            AdLogger.info(TAG + ",pid:" + noxNativeAd.getPlacementId() + ",source:" + noxNativeAd.getNetworkSourceName() + ",sourceId:" + noxNativeAd.getSourceId() + ",native show exception");
            if (showListener != null) {
                showListener.onTemplateError(-1, "show exception");
            }
        }
    }

    /**
     * Rewarded show has the same guards as app-open, including the Activity requirement. It sets
     * the full-screen flag until close, error or a start exception.
     */
    public final void showAdapterRewardedVideo(RewardedVideoAd noxRewardedVideoAd, OnAdapterVideoShowListener showListener) {
        if (!isRewardedVideoSupport() || getRewardAgent() == null) {
            if (showListener != null) {
                showListener.onVideoError(-1, "not support");
            }
            return;
        }

        if (noxRewardedVideoAd == null) {
            if (showListener != null) {
                showListener.onVideoError(-1, "third params error");
            }
            return;
        }

        String adId = noxRewardedVideoAd.getAdId();

        final String placementId = noxRewardedVideoAd.getPlacementId();

        final String sourceId = noxRewardedVideoAd.getSourceId();

        if (TextUtils.isEmpty(adId)
                || TextUtils.isEmpty(placementId)
                || TextUtils.isEmpty(sourceId)
                || getContext() == null
                || !(getContext() instanceof Activity)) {
            if (showListener != null) {
                showListener.onVideoError(-1, "third params error");
            }
            return;
        }
        AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxRewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward show start");
        try {
            setAdPaidListener(noxRewardedVideoAd);
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
            getRewardAgent().showRewardedVideo(getContext(), noxRewardedVideoAd, new OnAdapterVideoShowListener() {
                @Override
                public void onVideoStart() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxRewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward impression");
                    if (noxRewardedVideoAd.getAdPaidListener() == null) {
                        RevenueTracker.getInstance().notifyAdRevenue(noxRewardedVideoAd);
                    }
                    if (showListener != null) {
                        showListener.onVideoStart();
                    }
                }

                @Override
                public void onVideoPlaying() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxRewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward playing");
                    if (showListener != null) {
                        showListener.onVideoPlaying();
                    }
                }

                @Override
                public void onVideoError(int code, String message) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxRewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward error,code:" + code + ",message:" + message);
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (showListener != null) {
                        showListener.onVideoError(code, message);
                    }
                }

                // Finishing playback does not clear the full-screen flag. Only close or error
                // does.
                @Override
                public void onVideoFinish() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxRewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward finish");
                    if (showListener != null) {
                        showListener.onVideoFinish();
                    }
                }

                @Override
                public void onVideoClick() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxRewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward click");
                    if (showListener != null) {
                        showListener.onVideoClick();
                    }
                }

                @Override
                public void onVideoClose() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxRewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward close");
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (showListener != null) {
                        showListener.onVideoClose();
                    }
                }

                // This parameter shadows the outer placementId, so the log line and the forwarded
                // call both use the id the network passes here.
                @Override
                public void onVideoRewarded(String rewardItem, String placementId) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxRewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward rewarded");
                    if (showListener != null) {
                        showListener.onVideoRewarded(rewardItem, placementId);
                    }
                }
            });
        } catch (Exception errVideo) {
            AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxRewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward show exception");
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            if (showListener != null) {
                showListener.onVideoError(-1, "show exception");
            }
        }
    }

    /**
     * Unlike createNox*, it has no cpm or real-source fallback. When the network passes null, the
     * values set at creation stay.
     */
    private void fillNoxBannerAd(BannerAd noxAd, BannerAd thirdNoxAd) {
        if (thirdNoxAd != null) {
            noxAd.setRevenue(thirdNoxAd.getRevenue() / 1000.0);
            noxAd.setAdFormat(thirdNoxAd.getAdFormat());
            noxAd.setRealSourceName(thirdNoxAd.getRealSourceName());
            noxAd.setRealSourceId(thirdNoxAd.getRealSourceId());
        }
    }

    /**
     * Interstitial show does not require an Activity context. It passes whatever getContext
     * returns, possibly the application context or null.
     */
    public final void showAdapterInterstitialAd(InterstitialAd noxInterstitialAd, OnInterstitialShowListener showListener) {
        if (!isInterstitialSupport() || getInterstitialAgent() == null) {
            if (showListener != null) {
                showListener.onInterstitialError(-1, "not support");
            }
            return;
        }

        if (noxInterstitialAd == null) {
            if (showListener != null) {
                showListener.onInterstitialError(-1, "third params error");
            }
            return;
        }
        final String placementId = noxInterstitialAd.getPlacementId();

        String adId = noxInterstitialAd.getAdId();

        final String sourceId = noxInterstitialAd.getSourceId();
        if (TextUtils.isEmpty(adId)
                || TextUtils.isEmpty(placementId)
                || TextUtils.isEmpty(sourceId)) {
            if (showListener != null) {
                showListener.onInterstitialError(-1, "third params error");
            }
            return;
        }
        AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxInterstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial show start");
        try {
            setAdPaidListener(noxInterstitialAd);
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
            getInterstitialAgent().showInterstitialAd(getContext(), noxInterstitialAd, new OnInterstitialShowListener() {
                @Override
                public void onInterstitialImpression() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxInterstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial impression");
                    if (noxInterstitialAd.getAdPaidListener() == null) {
                        RevenueTracker.getInstance().notifyAdRevenue(noxInterstitialAd);
                    }
                    if (showListener != null) {
                        showListener.onInterstitialImpression();
                    }
                }

                @Override
                public void onInterstitialClick() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxInterstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial click");
                    if (showListener != null) {
                        showListener.onInterstitialClick();
                    }
                }

                @Override
                public void onInterstitialClose() {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxInterstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial close");
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (showListener != null) {
                        showListener.onInterstitialClose();
                    }
                }

                @Override
                public void onInterstitialError(int code, String message) {
                    AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxInterstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial error,code:" + code + ",message:" + message);
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (showListener != null) {
                        showListener.onInterstitialError(code, message);
                    }
                }
            });
        } catch (Exception errInterstitialAd) {
            AdLogger.info(TAG + ",pid:" + placementId + ",source:" + noxInterstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial show exception");
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            if (showListener != null) {
                showListener.onInterstitialError(-1, "show exception");
            }
        }
    }

    /**
     * Default gives no title. Adapters that can read one override this.
     */
    public String getNativeAdTitle(NativeAd noxAd) {
        return null;
    }

    /**
     * Default leaves the media view untouched. Adapters with media content override this.
     */
    public void fillNoxMediaView(NoxMediaView noxMediaView, NativeAd noxNativeAd, final NoxMediaListener noxMediaListener) {
    }

    /**
     * The cast fails when the subclass does not implement the interface. The ClassCastException is
     * caught and null returned, so a null result matches a false isBannerSupport.
     */
    private MediationBannerAd getBannerAgent() {
        try {
            return (MediationBannerAd) this;
        } catch (Exception classCastException) {
            Log.w(TAG, "class cast error:" + classCastException.toString());
        }
        return null;
    }

    /**
     * Same pattern for app-open ads: the subclass itself, or null when it does not implement
     * MediationAppOpenAd.
     */
    private MediationAppOpenAd getAppOpenAdAgent() {
        try {
            return (MediationAppOpenAd) this;
        } catch (Exception classCastException) {
            Log.w(TAG, "class cast error:" + classCastException.toString());
        }
        return null;
    }

    /**
     * Same pattern for audio ads.
     */
    private MediationAudioAd getAudioAdAgent() {
        try {
            return (MediationAudioAd) this;
        } catch (Exception classCastException) {
            Log.w(TAG, "class cast error:" + classCastException.toString());
        }
        return null;
    }

    /**
     * Same pattern for native ads.
     */
    private MediationNativeAd getNativeAgent() {
        try {
            return (MediationNativeAd) this;
        } catch (Exception classCastException) {
            Log.w(TAG, "class cast error:" + classCastException.toString());
        }
        return null;
    }

    /**
     * Same pattern for rewarded video.
     */
    private MediationRewardedVideoAd getRewardAgent() {
        try {
            return (MediationRewardedVideoAd) this;
        } catch (Exception classCastException) {
            Log.w(TAG, "class cast error:" + classCastException.toString());
        }
        return null;
    }

    /**
     * Same pattern for interstitials.
     */
    private MediationInterstitialAd getInterstitialAgent() {
        try {
            return (MediationInterstitialAd) this;
        } catch (Exception classCastException) {
            Log.w(TAG, "class cast error:" + classCastException.toString());
        }
        return null;
    }

    public final void registerNativeStateListener(String adId, OnNativeTemplateStateListener listener) {
        templateListeners.put(adId, listener);
    }

    /**
     * Returns null for a placement with no banner shown, or after destroyAdapterBannerAd has
     * cleared it.
     */
    private BannerAd getShowingBanner(String placementId) {
        if (showingBannerMap.containsKey(placementId)) {
            return showingBannerMap.get(placementId);
        }
        return null;
    }

    /**
     * Removes whatever banner is recorded for the placement, even if it is not the ad being
     * destroyed.
     */
    private void clearShowingBanner(String placementId) {
        showingBannerMap.remove(placementId);
    }

    private void recordShowingBanner(String placementId, BannerAd bannerAd) {
        showingBannerMap.put(placementId, bannerAd);
    }

    /**
     * Protected so that a subclass can fetch the pre-built BannerAd for the ad id it received in
     * loadBannerAd. It returns null once the banner is destroyed.
     */
    protected BannerAd getTempBannerAd(String adId) {
        if (tempBannerMap.containsKey(adId)) {
            return tempBannerMap.get(adId);
        }
        return null;
    }

    private void setTempBannerAd(String adId, BannerAd bannerAd) {
        tempBannerMap.put(adId, bannerAd);
    }

    private void removeTempBannerAd(String adId) {
        tempBannerMap.remove(adId);
    }

    /**
     * "FooAdapter" becomes "Foo". Every occurrence of "Adapter" is removed and surrounding spaces
     * are trimmed. A null adapter name gives null.
     */
    private String getSourceName() {
        try {
            return adapterName == null ? null : adapterName.replace("Adapter", "").trim();
        } catch (Exception | Error errorFetchSourceName) {
            errorFetchSourceName.printStackTrace();
        }
        return adapterName;
    }

    /**
     * Reads the app label through the package's label resource. Any failure is printed and null
     * returned. Static and synchronized, so calls are serialized across all adapters.
     */
    protected static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // When the label is a literal string rather than a resource, labelRes is 0. getString
            // then throws Resources.NotFoundException, which ends in null.
            return context.getResources().getString(labelRes);
        } catch (Exception errGetAppName) {
            errGetAppName.printStackTrace();
        }
        return null;
    }

    /**
     * Order: forget the showing banner for the placement, let the subclass destroy the ad, then
     * drop the temp entry. If the subclass throws, the temp entry stays.
     */
    public final void destroyAdapterBannerAd(BannerAd ad) {
        if (!isBannerSupport() || ad == null || getBannerAgent() == null) {
            return;
        }
        try {
            clearShowingBanner(ad.getPlacementId());
            getBannerAgent().destroyBannerAd(ad);
            removeTempBannerAd(ad.getAdId());
        } catch (Exception errorBannerDestroy) {
            Log.w(TAG, "banner destroy exception");
        }
    }

    /**
     * Overwrites the ad's revenue with the paid event's value as given, with no division by 1000.
     * Format, precision and real source are replaced even when the event gives null. Currency is
     * set only when non-empty.
     */
    private void syncAdData(NoxAd noxAd, AdRevenueEntity adRevenueEntity) {
        if (adRevenueEntity == null) {
            return;
        }
        if (!TextUtils.isEmpty(adRevenueEntity.getCurrency())) {
            noxAd.setCurrency(adRevenueEntity.getCurrency());
        }
        try {
            noxAd.setRevenue(adRevenueEntity.getRevenue());
        } catch (Exception revenueFormatError) {
            revenueFormatError.printStackTrace();
        }
        noxAd.setAdFormat(adRevenueEntity.getFormat());
        noxAd.setPrecisionType(adRevenueEntity.getPrecisionType());
        noxAd.setRealSourceName(adRevenueEntity.getNetwork());
        noxAd.setRealSourceId(adRevenueEntity.getNetworkId());
    }

    /**
     * The base version only sets the flag that logable() checks. Subclasses can override it to
     * pass debug mode on to their network.
     */
    public void setDebugMode(Context context, AdUnitEntity adUnitPrototype, boolean enable) {
        isDebug = enable;
    }

    /**
     * Does nothing by default. Adapters with a network debugging screen override it.
     */
    public void startDebuggerView(Context context, AdUnitEntity adUnitPrototype) {
    }

}
