/*
 * Acts as the root SDK context. It builds each feature context (ad formats, bidding, config,
 * logging, postback) with itself as owner, and registers each one, plus itself, in ContextProxy
 * under fixed "aiad_" keys. The constructor runs a fixed sequence: create and register the
 * contexts, hand this object to the logging and offline-data singletons, set the shared status to
 * 0 so isInit reports true, then pre-initialize one mediation adapter. After that it serves mainly
 * as a registry: getters for the feature contexts, plus per-pid maps of banner and template-native
 * show listeners.
 */
package com.talvirio.sdk.ads;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.banner.BannerContext;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.bidding.dsp.BiddingConfigContext;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.init.InitContext;
import com.talvirio.sdk.ads.interstitial.InterstitialContext;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.nativead.NativeContext;
import com.talvirio.sdk.ads.rewarded.RewardedContext;
import com.talvirio.sdk.ads.video.VideoContext;
import com.talvirio.sdk.ads.web.PostBackContext;
import com.talvirio.sdk.ads.web.database.OfflineAdDataManager;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.ConfigRequestContext;
import com.talvirio.sdk.entity.KSAppEntity;
import com.talvirio.sdk.export.entity.NoxEvent;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.log.ActionLogContext;
import com.talvirio.sdk.log.ActionLogReporter;
import com.talvirio.sdk.log.EventLogContext;
import com.talvirio.sdk.log.EventLogReporter;
import com.talvirio.sdk.log.mediationlog.MediationActionLog;
import com.talvirio.sdk.log.mediationlog.MediationActionLogContext;
import com.talvirio.sdk.net.util.Logger;
import com.talvirio.sdk.salog.SALogManager;
import com.talvirio.sdk.salog.SAProxyContext;

import java.util.HashMap;
import java.util.Map;

public class MainContext extends BaseContext {

    private static final String TAG = "MainContext";
    private static final int VIDEO_FULLSCREEN = 1;
    private static final int VIDEO_REWARD = 0;
    /**
     * Static, so shared by all instances. It is 1003 until a constructor has built its contexts
     * and singletons, then 0, the only value isInit accepts.
     */
    private static int status = 1003;

    private int currentVideo = -1;

    private String testSource = null;

    private Map<String, Integer> adLoadTimes = new HashMap<>();


    private BannerContext bannerContext;
    private BiddingConfigContext biddingConfigContext;
    private BidContext bidContext;
    private ConfigRequestContext configRequestContext;
    private EventLogContext eventLogContext;
    private InitContext initContext;
    private InterstitialContext interstitialContext;
    private NativeContext nativeContext;
    private PostBackContext postBackContext;
    private RewardedContext rewardedContext;
    private VideoContext videoContext;
    private ActionLogContext actionLogContext;
    private SAProxyContext saProxyContext;
    private MediationActionLogContext mediationActionLogContext;
    //<pid,OnBannerShowListener>
    private Map<String, OnBannerShowListener> bannerShowListeners = new HashMap<>();
    //<pid,OnNativeShowListener>
    private Map<String, OnNativeShowListener> nativeTemplateListeners = new HashMap<>();


    public MainContext(Context contextProxy, KSAppEntity appEntity) {
        super(null, contextProxy, appEntity);

        // Feature contexts are created first, so the getters already return them by the time
        // initOthers passes this object to the reporters and preInit passes it to the adapter.
        initContextPool();
        initOthers();
        // Set before preInit, so an adapter initialized there already sees isInit as true.
        status = 0;
        preInit();
    }

    /**
     * Builds an event carrying the given failure code and message; getSuccessEvent uses code 0
     * with no message.
     */
    private NoxEvent getFailedEvent(int code, String errorMsg) {
        NoxEvent event = new NoxEvent();
        event.setCode(code);
        event.setMessage(errorMsg);
        return event;
    }



    private NoxEvent getSuccessEvent() {
        NoxEvent event = new NoxEvent();
        event.setCode(0);
        return event;
    }


    /**
     * Each feature context receives this object and the Android context, and is registered in
     * ContextProxy right after it is created.
     */
    private void initContextPool() {
        initContext = new InitContext(this, getContext());
        ContextProxy.putNoxContext("aiad_init_context", initContext);
        rewardedContext = new RewardedContext(this, getContext());
        ContextProxy.putNoxContext("aiad_rewarded_context", rewardedContext);

        actionLogContext = new ActionLogContext(this, getContext());
        ContextProxy.putNoxContext("aiad_action_log_context", actionLogContext);

        eventLogContext = new EventLogContext(this, getContext());
        ContextProxy.putNoxContext("aiad_event_log_context", eventLogContext);

        nativeContext = new NativeContext(this, getContext());
        ContextProxy.putNoxContext("aiad_native_context", nativeContext);

        videoContext = new VideoContext(this, getContext());
        ContextProxy.putNoxContext("aiad_video_context", videoContext);

        saProxyContext = new SAProxyContext(this, getContext());
        ContextProxy.putNoxContext("aiad_sa_proxy_context", saProxyContext);

        mediationActionLogContext = new MediationActionLogContext(this, getContext());
        ContextProxy.putNoxContext("aiad_mediation_action_log_context", mediationActionLogContext);

        interstitialContext = new InterstitialContext(this, getContext());
        ContextProxy.putNoxContext("aiad_interstitial_context", interstitialContext);

        bannerContext = new BannerContext(this, getContext());
        ContextProxy.putNoxContext("aiad_banner_context", bannerContext);

        configRequestContext = new ConfigRequestContext(this, getContext());
        ContextProxy.putNoxContext("aiad_config_request_context", configRequestContext);

        bidContext = new BidContext(this, getContext());
        ContextProxy.putNoxContext("aiad_bid_context", bidContext);

        biddingConfigContext = new BiddingConfigContext(this, getContext());
        ContextProxy.putNoxContext("aiad_bidding_config_context", biddingConfigContext);

        postBackContext = new PostBackContext(this, getContext());
        ContextProxy.putNoxContext("aiad_postback_context", postBackContext);

        // Registered last, after every feature context is already in ContextProxy.
        ContextProxy.putNoxContext("aiad_main_context", this);
    }

    /**
     * Hands this object to the action-log, event-log, SA-log and mediation-log singletons, and the
     * bare Android context to the offline ad store.
     */
    private void initOthers(){

        ActionLogReporter.getInstance().setContext(this);
        EventLogReporter.getInstance().init(this);
        //init Sa
        SALogManager.getInstance().setContext(this);
        //init Med
        MediationActionLog.getInstance().initMediationActionLog(this);
        OfflineAdDataManager.getInstance().init(getContext());
    }

    /**
     * Looks up the adapter named "Facebook" through AdUnitManager and initializes it with only
     * this context supplied, the other three arguments null. Nothing happens when no such adapter
     * is available.
     */
    private void preInit(){
        AbstractAdapter abstractAdapter = AdUnitManager.getInstance().getAvailableAdapter("Facebook");
        if(abstractAdapter != null){
            abstractAdapter.initAdapter(null, this, null, null);
        }
    }

    public void destroy() {

    }

    public BannerContext getBannerContext() {
        return bannerContext;
    }

    /**
     * Returns the listener registered for pid, or null for an empty pid or one with no
     * registration.
     */
    public OnBannerShowListener getBannerShowListener(String pid) {
        if(TextUtils.isEmpty(pid)){
            return null;
        }
        if(bannerShowListeners.containsKey(pid)){
            return bannerShowListeners.get(pid);
        }
        return null;
    }

    public BidContext getBidContext() {
        return bidContext;
    }

    public BiddingConfigContext getBiddingConfigContext() {
        return biddingConfigContext;
    }

    public ConfigRequestContext getConfigRequestContext() {
        return configRequestContext;
    }

    public EventLogContext getEventLogContext() {
        return eventLogContext;
    }

    public InitContext getInitContext() {
        return initContext;
    }

    public InterstitialContext getInterstitialContext() {
        return interstitialContext;
    }


    public NativeContext getNativeContext() {
        return nativeContext;
    }

    public PostBackContext getPostBackContext() {
        return postBackContext;
    }

    public RewardedContext getRewardedContext() {
        return rewardedContext;
    }


    /**
     * Performs the same lookup as getBannerShowListener on the template-native map, also logging
     * the pid and whether it is registered.
     */
    public OnNativeShowListener getTemplateNativeListener(String pid) {
        Logger.log(TAG,"getTemplateNativeListener ---pid:"+pid);
        if(TextUtils.isEmpty(pid)){
            return null;
        }
        Logger.log(TAG,"getTemplateNativeListener ---contains:"+nativeTemplateListeners.containsKey(pid));
        if(nativeTemplateListeners.containsKey(pid)){
            return nativeTemplateListeners.get(pid);
        }
        return null;
    }

    public VideoContext getVideoContext() {
        return videoContext;
    }

    /**
     * Reads the static status, so it reports true once any MainContext constructor in the process
     * has reached its status step.
     */
    public boolean isInit() {
        return status == 0;
    }


    /**
     * Keeps one listener per pid: registering again for the same pid replaces the earlier
     * listener, and a stored null is returned as null by the getter.
     */
    public void registerBannerShowListener(String pid, OnBannerShowListener listener) {
        bannerShowListeners.put(pid,listener);
    }

    public void registerTemplateNativeListener(String pid, OnNativeShowListener listener) {
        nativeTemplateListeners.put(pid,listener);
        Logger.log(TAG,"registerTemplateNativeListener --- pid:"+pid+"---listener : "+listener);
    }



    public void removeBannerShowListener(String pid) {
        bannerShowListeners.remove(pid);
    }

    public void removeTemplateNativeListener(String pid) {
        nativeTemplateListeners.remove(pid);
    }



    /**
     * Replaces only the field behind getEventLogContext; the context registered in ContextProxy
     * during construction is not re-registered.
     */
    public void setEventLogContext(EventLogContext eventLogContext) {
        this.eventLogContext = eventLogContext;
    }

    /**
     * Like setEventLogContext, changes only what getPostBackContext returns, not the ContextProxy
     * entry.
     */
    public void setPostBackContext(PostBackContext postBackContext) {
        this.postBackContext = postBackContext;
    }

    public void setTestSource(String testSource) {
        this.testSource = testSource;
    }

}
