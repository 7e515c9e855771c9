package com.talvirio.sdk.ads.nativead.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.R;
import com.talvirio.sdk.SdkLimitManager;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.adcache.AdCacheManager;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.export.AdSource;
import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.log.mediationlog.MediationActionLog;
import com.talvirio.sdk.net.util.Logger;
import com.talvirio.sdk.net.util.UrlHasher;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @description: nox sdk的native view
 */
public class NoxNativeView extends FrameLayout {

    private static final String TAG = "NoxNativeView";

    private float titleSize = 12.0f;

    private int titleColor = Color.WHITE;

    private float innerPadding;

    private float iconLeftMargin = 10.0f;

    private float iconTopMargin = 10.0f;

    private float iconRightMargin = 10.0f;

    private float iconBottomMargin = 10.0f;

    private int iconRoundCorner;

    private float iconWidth;

    private NativeAd currentNativeAd;

    private int titleLines = 1;

    private float iconCallToActionLeftMargin;

    private float iconCallToActionTopMargin;

    private float iconCallToActionRightMargin;

    private float iconCallToActionBottomMargin;

    private int callToActionBgColor;

    private int callToActionTextColor;

    private float callToActionTextSize;

    private int callToActionBackgroundDrawable;

    private int backgroundDrawableId;

    private float adFlagWidth;

    private float adFlagHeight;

    private int bodyColor;

    NativeAd nativeAd = null;
    private List<NativeAd> nativeAdList = new ArrayList<>();

    private List<String> placementIds = new ArrayList<>();

    private boolean isCalledShow=true;

    private boolean isNeedHideAdFlag = false;

    private int backgroundColor;

    private String impFlag = "impFlag";

    private boolean isThirdMediation = false;
    /**
     * Instantiates a new Nox native view.
     *
     * @param context the context
     */
    public NoxNativeView(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new Nox native view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public NoxNativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Nox native view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public NoxNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttr(attrs);

    }

    Context context;
    /**
     * Releases one ad: the adapter for its network source frees the ad, then the ad and the
     * template listener of its placement are removed. All three of source name, ad id and
     * placement id must be non-empty, or nothing at all is released. A null ad is ignored.
     */
    private void destroyAllAd(NativeAd noxAd){
        Logger.log(TAG, "destroy ad start");
        if(noxAd==null){
            return;
        }
        String sourceType = noxAd.getNetworkSourceName();
        String adId=noxAd.getAdId();
        String placementId = noxAd.getPlacementId();
        if(!TextUtils.isEmpty(sourceType)&&!TextUtils.isEmpty(adId)&&!TextUtils.isEmpty(placementId)){
            // A missing adapter only skips the adapter-side release. The ad is still removed from
            // the placement manager and its listener is dropped.
            AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(sourceType);
            if(adapter!=null){
                adapter.destroyAdapterNativeAd(noxAd);
            }
            AdPlacementManager.getInstance().removeTelnonoNative(adId);
            Telnono.getInstance().removeTemplateNativeListener(placementId);
            Logger.log(TAG, "destroy ad end ");
        }
    }

    private void initAttr(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoxNativeView);
        titleSize = typedArray.getDimension(R.styleable.NoxNativeView_title_size, 12.0f);
        titleColor = typedArray.getColor(R.styleable.NoxNativeView_title_color, Color.WHITE);
        innerPadding = typedArray.getDimension(R.styleable.NoxNativeView_inner_view_padding, 0.0f);
        iconRoundCorner = typedArray.getInt(R.styleable.NoxNativeView_icon_round_corner, 0);
        // The value -1 works as a sentinel for "icon_margin not set". Any real value of
        // icon_margin, 0 included, is applied to all four sides and the per-side attributes are
        // ignored.
        float iconMargin = typedArray.getDimension(R.styleable.NoxNativeView_icon_margin, -1);
        // All four margins get the shared value first. When it is the sentinel, the branch below
        // replaces every one of them, so -1 never stays in a margin.
        iconRightMargin = iconTopMargin = iconLeftMargin = iconBottomMargin = iconMargin;
        if (iconMargin == -1) {
            // Each side that is not set falls back to 10, in the same unit getDimension returns,
            // that is pixels.
            iconLeftMargin = typedArray.getDimension(R.styleable.NoxNativeView_icon_left_margin, 10);
            iconTopMargin = typedArray.getDimension(R.styleable.NoxNativeView_icon_top_margin, 10);
            iconRightMargin = typedArray.getDimension(R.styleable.NoxNativeView_icon_right_margin, 10);
            iconBottomMargin = typedArray.getDimension(R.styleable.NoxNativeView_icon_bottom_margin, 10);
        }
        // The TypedArray must be recycled after the last read. Any attribute read added later has
        // to come before this line.
        typedArray.recycle();
    }

    /**
     * Show native ad.
     *
     * @param aiadNative The param contains placementid
     * @param listener the show listener
     */
    public void show(AiadNative aiadNative, OnNativeShowListener listener) {
        Logger.log(TAG, "noxNativeView visiable===" + (this.getVisibility() == VISIBLE) + "===" + this.isShown() + "====" + this.getGlobalVisibleRect(new Rect()) + "===" + this.getLocalVisibleRect(new Rect()));
        isCalledShow=true;
        show(true,aiadNative, -1, listener);
    }

    /**
     * Show native ad.<br />
     * 广告平台拉取原生缓存类型的广告<br />
     * <b>java 代码示例：</b>
     * <pre><code>
     *     mNativeView.show("A-Placement-ID", new OnNativeShowListener() {
     *             &#064;Override
     *             public void onTemplateImpression() {
     *                Logger.d("Template ad is visible.");
     *             }
     *
     *             &#064;Override
     *             public void onTemplateError(int errorCode, String errorMsg) {
     *                 Logger.e(errorMsg);
     *             }
     *
     *             &#064;Override
     *             public void onTemplateClick() {
     *                 Logger.d("Template ad has been clicked.");
     *             }
     *         });
     * </code></pre>
     * <b>kotlin 代码示例：</b>
     * <pre><code>
     *      mNativeView.show("A-Placement-ID", object : OnNativeShowListener {
     *             override fun onTemplateImpression() {
     *                 Logger.d("onTemplateImpression")
     *             }
     *
     *             override fun onTemplateError(errorCode: Int, errorMsg: String) {
     *                 Logger.d("onTemplateError " + errorMsg)
     *             }
     *
     *             override fun onTemplateClick() {
     *                 Logger.d("onTemplateClick")
     *             }
     *         })
     * </code></pre>
     *
     * @param aiadPid The ID of the ad placement.
     * @param listener the show listener
     *
     */
    public void show(String aiadPid, OnNativeShowListener listener) {
        isCalledShow=true;
        String real = RCConfigManager.getInstance().getRealSSPPlacementId(aiadPid);
        AiadNative aiadNative = new AiadNative();
        aiadNative.setPlacementId(real);
        show(isCalledShow,aiadNative, -1, listener);
    }

    /**
     * Show native ad.<br />
     * 广告平台拉取原生缓存类型的广告<br />
     * <b>java 代码示例：</b>
     * <pre><code>
     *     mNativeView.show("A-Placement-ID", new OnNativeShowListener() {
     *             &#064;Override
     *             public void onTemplateImpression() {
     *                Logger.d("Template ad is visible.");
     *             }
     *
     *             &#064;Override
     *             public void onTemplateError(int errorCode, String errorMsg) {
     *                 Logger.e(errorMsg);
     *             }
     *
     *             &#064;Override
     *             public void onTemplateClick() {
     *                 Logger.d("Template ad has been clicked.");
     *             }
     *         });
     * </code></pre>
     * <b>kotlin 代码示例：</b>
     * <pre><code>
     *      mNativeView.show("A-Placement-ID", object : OnNativeShowListener {
     *             override fun onTemplateImpression() {
     *                 Logger.d("onTemplateImpression")
     *             }
     *
     *             override fun onTemplateError(errorCode: Int, errorMsg: String) {
     *                 Logger.d("onTemplateError " + errorMsg)
     *             }
     *
     *             override fun onTemplateClick() {
     *                 Logger.d("onTemplateClick")
     *             }
     *         })
     * </code></pre>
     *
     * @param aiadPid The ID of the ad placement.
     * @param index 缓存index
     * @param listener the show listener
     *
     */

    public void show(String aiadPid, int index, OnNativeShowListener listener) {
        isCalledShow=true;
        String real = RCConfigManager.getInstance().getRealSSPPlacementId(aiadPid);
        AiadNative aiadNative = new AiadNative();
        aiadNative.setPlacementId(real);
        show(isCalledShow,aiadNative, index, listener);
    }

    /**
     * Resolves an ad for the placement and hands it to the adapter for its network source. Every
     * failure is reported through listener.onTemplateError with -1, and a null listener simply
     * gets no report.
     */
    private void realShow(AiadNative aiadNative, int index, OnNativeShowListener listener) {
        NativeAd ad = null;
        if (aiadNative == null) {
            if (listener != null) {
                listener.onTemplateError(-1, "no source");
            }
            return;
        }
        // The placement id is recorded before any ad is looked up, so it is kept even when the
        // lookup fails. refreshAd and removeWaitListener later walk this list.
        placementIds.add(aiadNative.getPlacementId());
       // The lookup reads nativeAdList to decide whether the show start was already tracked. For
       // that reason the new ad is added to the list only after this call.
       ad = getCurrentNoxNativeAd(aiadNative.getPlacementId(),index);

        // nativeAd is overwritten even when the lookup gives null. The impression and click
        // callbacks read this field, so they always report on the most recent show call.
        nativeAd = ad;
        if (ad == null) {
            if (listener != null) {
                listener.onTemplateError(-1, "no source");
            }
            return;
        }
        // Every shown ad is kept so destroyAd can release it later. The list is never cleared
        // here, and the same ad can be added more than once.
        nativeAdList.add(ad);
        String sourceType = nativeAd.getNetworkSourceName();

        AbstractAdapter telnonoAdapter = AdUnitManager.getInstance().getAvailableAdapter(sourceType);

        if (telnonoAdapter != null) {
            telnonoAdapter.showAdapterNativeAd(this, nativeAd, listener);
        } else {
            if (listener != null) {
                listener.onTemplateError(-1, "adapter error");

            }
        }

    }

    /**
     * Gets the native ad to show for a placement, from the third mediation branch or from the cache.
     *
     * @param placementId the placement id
     * @param index the cache index
     * @return the native ad, or null if none is available
     */
    public NativeAd getCurrentNoxNativeAd(String placementId, int index) {
        // The third-mediation branch bypasses the cache, the cache version and the show-start
        // event entirely. The isThirdMediation flag is cleared on every lookup, so later cache shows
        // from this view are reported as normal events.
        isThirdMediation = false;
        if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(placementId)) {
            isThirdMediation = true;
            return ThirdSpecialMediationManagerHelper.getInstance().pullNativeAd(placementId);
        }
        String cacheVersion = CacheConfigManager.getInstance().getPlacementVersion(placementId);
        NativeAd ad = null;
        // only the 2.0.0 cache delivers native ads here
        if (!TextUtils.isEmpty(cacheVersion) && "2.0.0".equals(cacheVersion)) {
            ad = AdCacheManager.getInstance().getNativeAd(placementId, index);
            if (ad != null) {
                try {
                    String adId = ad.getAdId();
                    boolean alreadyShown = false;
                    // The ad counts as already shown when any earlier ad in nativeAdList has the
                    // same ad id. If adId is null, it matches any earlier entry whose id is also
                    // null.
                    for (int i = 0; i < nativeAdList.size(); i++) {
                        NoxAd shownAd = nativeAdList.get(i);
                        if (shownAd != null && TextUtils.equals(adId, shownAd.getAdId())) {
                            alreadyShown = true;
                        }
                    }
                    // the show start is tracked only once per ad
                    if (!alreadyShown) {
                        String sourceId = ad.getSourceId();
                        String appid = ad.getAppId();
                        String sourceType = ad.getNetworkSourceName();
                        int showCount = AdCacheManager.getInstance().getCacheSize(placementId);
                        FirebaseLog.getInstance().trackSDKShowStartEvent(placementId, sourceId, appid, sourceType, showCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ad;
    }


    /**
     * This is the common entry point for every public show overload and for refreshAd. The
     * isToCachePlayouts argument is not read in this method. Any exception or Error thrown while
     * showing is caught and turned into onTemplateError(-1, "inner error").
     */
    private void show(boolean isToCachePlayouts, AiadNative aiadNative, int index, OnNativeShowListener listener) {
        Logger.log(TAG, "noxNativeView visiable===" + (this.getVisibility() == VISIBLE) + "===" + this.isShown() + "====" + this.getGlobalVisibleRect(new Rect()) + "===" + this.getLocalVisibleRect(new Rect()));
        try {
            // A fresh impression flag is computed for every show call, hashed from the placement
            // id plus the current time in milliseconds, and it is passed to trackSDKShowNew. A
            // null aiadNative throws at this line, so realShow's own null check is never reached
            // from here and the caller gets "inner error" instead.
            impFlag= UrlHasher.hash(aiadNative.getPlacementId() + System.currentTimeMillis());
            // The caller's listener is wrapped so that tracking always runs before the caller is
            // notified. Tracking failures are swallowed, so the caller's callback still fires.
            realShow(aiadNative, index, new OnNativeShowListener() {
                @Override
                public void onTemplateImpression() {
                    try {
                        if (nativeAd != null) {
                            String placement_id = nativeAd.getPlacementId();
                            String sourceId = nativeAd.getSourceId();
                            String appid = nativeAd.getAppId();
                            String source_type = nativeAd.getNetworkSourceName();
                            String bidRequestId = nativeAd.getBidRequestId();
                            String sessionId = nativeAd.getSessionId();
                            int show_count = AdCacheManager.getInstance().getCacheSize(placement_id);
                            if (isThirdMediation) {
                                // The branch is checked again at the time of the event. This
                                // separates remote-config third mediation from other third
                                // mediation even though the flag is already set.
                                if(ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(placement_id)){
                                    FirebaseLog.getInstance().trackRCThirdMediationShow(placement_id, sourceId);
                                }else {
                                    FirebaseLog.getInstance().trackThirdMediationShow(placement_id, sourceId);
                                }
                            } else {
                                // Event code 3002 marks an impression in the mediation action log.
                                // The click path uses 3003.
                                MediationActionLog.getInstance().mediationActionLog(3002, AdSource.getAdSourceFlag(source_type), placement_id, sourceId, appid, bidRequestId,sessionId);
                                FirebaseLog.getInstance().trackSDKShowEvent(placement_id, sourceId, appid, source_type, show_count);
                                FirebaseLog.getInstance().trackSDKShowNew(placement_id, source_type, appid, sourceId,impFlag);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onTemplateImpression();
                    }
                }

                @Override
                public void onTemplateError(int errorCode, String errorMsg) {
                    // Errors are tracked only for remote-config third mediation. Every other error
                    // goes straight to the caller.
                    if (isThirdMediation && nativeAd != null) {
                       String placement_id = nativeAd.getPlacementId();
                       String sourceId = nativeAd.getSourceId();
                        if(ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(placement_id)){
                            // errorCode and errorMsg are joined with no separator, so code -1 with
                            // message "no source" is logged as "-1no source".
                            FirebaseLog.getInstance().trackRCThirdMediationShowError(placement_id,sourceId, errorCode + errorMsg);
                        }
                    }
                    if (listener != null) {
                        listener.onTemplateError(errorCode, errorMsg);
                    }
                }

                @Override
                public void onTemplateClick() {
                    try {
                        if (nativeAd != null) {
                            String placementId = nativeAd.getPlacementId();
                            String sourceId = nativeAd.getSourceId();
                            String appid = nativeAd.getAppId();
                            String noxSource = nativeAd.getNetworkSourceName();
                            String bidRequestId = nativeAd.getBidRequestId();
                            String sessionId = nativeAd.getSessionId();
                            if (isThirdMediation) {
                                if(ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(placementId)){
                                    FirebaseLog.getInstance().trackRCThirdMediationClick(placementId, sourceId);
                                }else {
                                    FirebaseLog.getInstance().trackThirdMediationClick(placementId, sourceId);
                                }
                            } else {
                                // Clicks are recorded against the SDK limit only for ads that are
                                // not from third mediation.
                                SdkLimitManager.getInstance().recordClick(placementId, noxSource);
                                FirebaseLog.getInstance().trackSDKClickEvent(placementId, sourceId, appid, noxSource);
                                MediationActionLog.getInstance().mediationActionLog(3003, AdSource.getAdSourceFlag(noxSource), placementId, sourceId, appid, bidRequestId,sessionId);
                                FirebaseLog.getInstance().trackSDKClickNew(placementId,noxSource,appid,sourceId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onTemplateClick();
                    }
                }

            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onTemplateError(-1, "inner error");
            }
        }
    }

    public List<NativeAd> getNativeAdList() {
        return nativeAdList;
    }

    public List<String> getPlacementIds() {
        return placementIds;
    }

    /**
     * Destroys the ads of this placement that have a network source, then shows the placement again.
     * @param placementId 广告位id
     */
    public void refreshAd(String placementId, OnNativeShowListener listener) {
        // isCalledShow being false marks this show as a refresh, and isCalledShow() returns false
        // until the next public show call.
        isCalledShow=false;
        if (nativeAdList.size() > 0) {
            Iterator<NativeAd> iterator = nativeAdList.iterator();
            while (iterator.hasNext()) {
                NativeAd ad = iterator.next();
                if(ad==null){
                    continue;
                }
                String placementIdTemp = ad.getPlacementId();
                String networkSourceName = ad.getNetworkSourceName();
                // Only ads of this placement that have a network source name are destroyed.
                // Other ads of the same placement stay in the list.
                if (!TextUtils.isEmpty(networkSourceName) && !TextUtils.isEmpty(placementIdTemp) && placementIdTemp.equals(placementId)) {
                    destroyAllAd(ad);
                    // The ad is removed through the iterator, because removing it from the list
                    // directly while iterating would throw ConcurrentModificationException.
                    iterator.remove();

                    // List.remove(Object) removes only the first occurrence, so a placement id
                    // shown several times can still be left in placementIds.
                    if (placementIds.contains(placementId)){
                        // The wait listener is removed before the id is dropped.
                        // removeWaitListener looks up the real SSP placement id, so the raw id
                        // passed in here is what it expects.
                        removeWaitListener(placementId);
                        placementIds.remove(placementId);
                    }
                }
            }
        }
        // The placement is shown again even when nothing was destroyed. Unlike the public show
        // overloads, this id is passed through without mapping to the real SSP placement id.
        AiadNative aiadNative = new AiadNative();
        aiadNative.setPlacementId(placementId);
        show(isCalledShow,aiadNative, -1, listener);
    }

    /**
     * Releases every ad this view has shown, but the list itself is left as it is. Calling this
     * twice repeats the release for every entry.
     */
    public void destroyAd() {
        try {
            Logger.log(TAG, "destroy ad");
            if (nativeAdList == null || nativeAdList.size() == 0) {
                return;
            }
            for (int i = 0; i < nativeAdList.size(); i++) {
                NativeAd ad = nativeAdList.get(i);
                if (ad != null) {
                    destroyAllAd(ad);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Removes the wait-for-cache listener of every recorded placement. An empty list does nothing.
     */
    private void removeWaitListener(){
        if(placementIds.size()==0){
            return;
        }
        for(int i=0;i<placementIds.size();i++){
            removeWaitListener(placementIds.get(i));
        }

    }

    private void removeWaitListener(String placement_id){
        if(!TextUtils.isEmpty(placement_id)){
            Telnono.getInstance().removeWaitAdCacheListener(RCConfigManager.getInstance().getRealSSPPlacementId(placement_id));
        }
    }

    /**
     * Gets title size.
     *
     * @return the title size
     */
    public float getTitleSize() {
        return titleSize;
    }

    /**
     * Sets native title size.
     *
     * @param titleSize the title size
     */
    public void setNativeTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    /**
     * Gets title color.
     *
     * @return the title color
     */
    public int getTitleColor() {
        return titleColor;
    }

    /**
     * Sets native title color.
     *
     * @param titleColor the title color
     */
    public void setNativeTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Gets inner padding.
     *
     * @return the inner padding
     */
    public float getInnerPadding() {
        return innerPadding;
    }

    /**
     * Sets native icon inner view padding.
     *
     * @param innerPadding the inner padding
     */
    public void setNativeIconInnerViewPadding(float innerPadding) {
        this.innerPadding = innerPadding;
    }

    /**
     * Gets icon left margin.
     *
     * @return the icon left margin
     */
    public float getIconLeftMargin() {
        return iconLeftMargin;
    }

    /**
     * Sets native icon left margin.
     *
     * @param iconLeftMargin the icon left margin
     */
    public void setNativeIconLeftMargin(float iconLeftMargin) {
        this.iconLeftMargin = iconLeftMargin;
    }

    /**
     * Gets icon top margin.
     *
     * @return the icon top margin
     */
    public float getIconTopMargin() {
        return iconTopMargin;
    }

    /**
     * Sets native icon top margin.
     *
     * @param iconTopMargin the icon top margin
     */
    public void setNativeIconTopMargin(float iconTopMargin) {
        this.iconTopMargin = iconTopMargin;
    }

    /**
     * Gets icon right margin.
     *
     * @return the icon right margin
     */
    public float getIconRightMargin() {
        return iconRightMargin;
    }

    /**
     * Sets native icon right margin.
     *
     * @param iconRightMargin the icon right margin
     */
    public void setNativeIconRightMargin(float iconRightMargin) {
        this.iconRightMargin = iconRightMargin;
    }

    /**
     * Gets icon bottom margin.
     *
     * @return the icon bottom margin
     */
    public float getIconBottomMargin() {
        return iconBottomMargin;
    }

    /**
     * Sets native icon bottom margin.
     *
     * @param iconBottomMargin the icon bottom margin
     */
    public void setNativeIconBottomMargin(float iconBottomMargin) {
        this.iconBottomMargin = iconBottomMargin;
    }

    /**
     * Sets native icon margin.
     *
     * @param iconLeftMargin the icon left margin
     */
    public void setNativeIconMargin(float iconLeftMargin) {
        // One value is applied to all four icon margins. This overrides any per-side values set
        // earlier.
        this.iconLeftMargin = iconLeftMargin;
        this.iconTopMargin = iconLeftMargin;
        this.iconRightMargin = iconLeftMargin;
        this.iconBottomMargin = iconLeftMargin;
    }

    /**
     * Gets icon round corner.
     *
     * @return the icon round corner
     */
    public int getIconRoundCorner() {
        return iconRoundCorner;
    }

    /**
     * Sets icon round corner.
     *
     * @param iconRoundCorner the icon round corner
     */
    public void setIconRoundCorner(int iconRoundCorner) {
        this.iconRoundCorner = iconRoundCorner;
    }

    /**
     * Gets icon width.
     *
     * @return the icon width
     */
    public float getIconWidth() {
        return iconWidth;
    }

    /**
     * Sets native icon width.
     *
     * @param iconWidth the icon width
     */
    public void setNativeIconWidth(float iconWidth) {
        this.iconWidth = iconWidth;
    }

    /**
     * Gets current ad.
     *
     * @return the current ad
     */
    public NativeAd getCurrentNativeAd() {
        // currentNativeAd is never assigned in this class, so this getter returns null unless
        // something outside the class sets it.
        return currentNativeAd;
    }

    /**
     * Gets the native ad of the last show call.
     *
     * @return the native ad
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Gets title lines.
     *
     * @return the title lines
     */
    public int getTitleLines() {
        return titleLines;
    }

    /**
     * Sets native title lines.
     *
     * @param titleLines the title lines
     */
    public void setNativeTitleLines(int titleLines) {
        this.titleLines = titleLines;
    }

    /**
     * Gets ad flag width.
     *
     * @return the ad flag width
     */
    public float getAdFlagWidth() {
        return adFlagWidth;
    }

    /**
     * Sets ad flag width.
     *
     * @param adFlagWidth the ad flag width
     */
    public void setAdFlagWidth(float adFlagWidth) {
        this.adFlagWidth = adFlagWidth;
    }

    /**
     * Gets ad flag height.
     *
     * @return the ad flag height
     */
    public float getAdFlagHeight() {
        return adFlagHeight;
    }

    /**
     * Set ad flag height.
     *
     * @param adFlagHeight the ad flag height
     */
    public void setAdFlagHeight(float adFlagHeight) {
        this.adFlagHeight = adFlagHeight;
    }

    /**
     * Gets body color.
     *
     * @return the body color
     */
    public int getBodyColor() {
        return bodyColor;
    }

    /**
     * Sets native body text color.
     *
     * @param bodyColor the body color
     */
    public void setNativeBodyTextColor(int bodyColor) {
        this.bodyColor = bodyColor;
    }

    /**
     * Gets icon call to action left margin.
     *
     * @return the icon call to action left margin
     */
    public float getIconCallToActionLeftMargin() {
        return iconCallToActionLeftMargin;
    }

    /**
     * Sets native call to action left margin.
     *
     * @param iconCallToActionLeftMargin the icon call to action left margin
     */
    public void setNativeCallToActionLeftMargin(float iconCallToActionLeftMargin) {
        this.iconCallToActionLeftMargin = iconCallToActionLeftMargin;
    }

    /**
     * Gets icon call to action top margin.
     *
     * @return the icon call to action top margin
     */
    public float getIconCallToActionTopMargin() {
        return iconCallToActionTopMargin;
    }

    /**
     * Sets native call to action top margin.
     *
     * @param iconCallToActionTopMargin the icon call to action top margin
     */
    public void setNativeCallToActionTopMargin(float iconCallToActionTopMargin) {
        this.iconCallToActionTopMargin = iconCallToActionTopMargin;
    }

    /**
     * Gets icon call to action right margin.
     *
     * @return the icon call to action right margin
     */
    public float getIconCallToActionRightMargin() {
        return iconCallToActionRightMargin;
    }

    /**
     * Sets native call to action right margin.
     *
     * @param iconCallToActionRightMargin the icon call to action right margin
     */
    public void setNativeCallToActionRightMargin(float iconCallToActionRightMargin) {
        this.iconCallToActionRightMargin = iconCallToActionRightMargin;
    }

    /**
     * Gets icon call to action bottom margin.
     *
     * @return the icon call to action bottom margin
     */
    public float getIconCallToActionBottomMargin() {
        return iconCallToActionBottomMargin;
    }

    /**
     * Sets native call to action bottom margin.
     *
     * @param iconCallToActionBottomMargin the icon call to action bottom margin
     */
    public void setNativeCallToActionBottomMargin(float iconCallToActionBottomMargin) {
        this.iconCallToActionBottomMargin = iconCallToActionBottomMargin;
    }

    /**
     * Sets native call to action margin.
     *
     * @param iconCallToActionLeftMargin the icon call to action left margin
     */
    public void setNativeCallToActionMargin(float iconCallToActionLeftMargin) {
        // One value is applied to all four call-to-action margins, replacing the per-side values.
        this.iconCallToActionLeftMargin = iconCallToActionLeftMargin;
        this.iconCallToActionTopMargin = iconCallToActionLeftMargin;
        this.iconCallToActionRightMargin = iconCallToActionLeftMargin;
        this.iconCallToActionBottomMargin = iconCallToActionLeftMargin;
    }

    /**
     * Gets call to action bg color.
     *
     * @return the call to action bg color
     */
    public int getCallToActionBgColor() {
        return callToActionBgColor;
    }

    /**
     * Sets native call to action bg color.
     *
     * @param callToActionBgColor the call to action bg color
     */
    public void setCallToActionBgColor(int callToActionBgColor) {
        this.callToActionBgColor = callToActionBgColor;
    }

    /**
     * Gets call to action text color.
     *
     * @return the call to action text color
     */
    public int getCallToActionTextColor() {
        return callToActionTextColor;
    }

    /**
     * Sets native call to action text color.
     *
     * @param callToActionTextColor the call to action text color
     */
    public void setCallToActionTextColor(int callToActionTextColor) {
        this.callToActionTextColor = callToActionTextColor;
    }

    /**
     * Gets call to action text size.
     *
     * @return the call to action text size
     */
    public float getCallToActionTextSize() {
        return callToActionTextSize;
    }

    /**
     * Sets native call to action text size.
     *
     * @param callToActionTextSize the call to action text size
     */
    public void setCallToActionTextSize(float callToActionTextSize) {
        this.callToActionTextSize = callToActionTextSize;
    }

    /**
     * Gets call to action background drawable.
     *
     * @return the call to action background drawable
     */
    public int getCallToActionBackgroundDrawable() {
        return callToActionBackgroundDrawable;
    }

    /**
     * Sets native call to action backgound resource.
     *
     * @param callToActionBackgroundDrawable the call to action background drawable
     */
    public void setCallToActionBackgoroundResource(int callToActionBackgroundDrawable) {
        this.callToActionBackgroundDrawable = callToActionBackgroundDrawable;
    }

    /**
     * Gets background drawable id.
     *
     * @return the background drawable id
     */
    public int getBackgroundDrawableId() {
        return backgroundDrawableId;
    }

    /**
     * Sets native background drawable.
     *
     * @param id the id
     */
    public void setNativeBackgroundDrawable(int id) {
        this.backgroundDrawableId = id;
    }

    /**
     * Gets background color.
     *
     * @return the background color
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Sets native backgound color.
     *
     * @param backgroundColor the background color
     */
    public void setNativeBackgoundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Is need hide ad flag boolean.
     *
     * @return the boolean
     */
    public boolean isNeedHideAdFlag() {
        return isNeedHideAdFlag;
    }

    /**
     * Hide ad flag.
     *
     * @param flag the flag
     */
    public void hideAdFlag(boolean flag) {
        this.isNeedHideAdFlag = flag;
    }

    /**
     * is Called Show
     * @return false if the last call was refreshAd, true otherwise
     */
    public boolean isCalledShow() {
        return isCalledShow;
    }

}
