/*
 * Manages banner ads keyed by placement id, using five maps that hold each id's caller listener, a
 * listener proxy, the SDK banner view, a popup window and a transparent RelativeLayout container.
 * A caller registers a listener, builds a popup host (createBanner) or a container host
 * (createFixedBanner), and then shows it: showBannerABS uses the popup, and showBannerFixed or
 * showBannerCached use the container. Each show method looks up the listener, the host and the
 * view, and returns silently if any of them is missing. Loading goes through the SDK fetcher, and
 * the listener's onAdLoaded or onAdError is called either at once, when material is already
 * cached, or later through a wait callback. View work is posted to the UI thread, and clearBanner
 * removes an id's listener, view, popup and container entries.
 */
package com.telnono.noxmobiunityplugin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.export.entity.AiadBanner;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * BannerAd
 */
public class BannerHandler {

    private final static String TAG = "BannerHandler";
    /**
     * Position codes read by showBannerFixed and showBannerCached; any other value falls back to a
     * banner centred at the top, with both offsets ignored.
     */
    public final static int BANNER_POS_TOP_CENTER = 1;
    public final static int BANNER_POS_BOTTOM_CENTER = 2;
    /**
     * Host activity set through setContext; while null, getContext falls back to the plugin's
     * current activity.
     */
    private Activity activity;
    /**
     * Caller listeners by id; every show method needs an entry here and forwards impression, click
     * and error events to it.
     */
    protected HashMap<String, NoxAdBannerListener> bannerList = new HashMap<>();
    /**
     * One proxy per id, replaced on each registration; clearBanner does not remove these entries.
     */
    protected HashMap<String, AdBannerListenerProxy> bannerListenerProxyList = new HashMap<>();
    /**
     * Banner views by id, shared by both create methods, so whichever create call runs first for
     * an id decides whether that id gets a popup or a container.
     */
    protected HashMap<String, NoxBannerView> bannerViewList = new HashMap<>();
    /**
     * Popup hosts read by showBannerABS.
     */
    protected HashMap<String, PopupWindow> bannerPopupList = new HashMap<>();
    /**
     * Container hosts read by showBannerFixed and showBannerCached.
     */
    protected HashMap<String, RelativeLayout> bannerParentList = new HashMap<>();
    /**
     * Ids for which loadBannerAd has started a fetch; entries are only ever added, so each later
     * loadBannerAd for the same id only registers a wait.
     */
    public Map<String, Boolean> bannerStartMap = new HashMap<>();

    /**
     * Same registration as registerNewBanner, but it also starts a fetch right away through
     * startBannerLoader. Any earlier banner under this id is torn down first, so its view and host
     * must be rebuilt with a create call before showing.
     */
    public void registNewBanner(NoxAdBannerListener tmpBanner) {
        if (null == tmpBanner) {
            return;
        }
        String id = tmpBanner.getBannerID();
        // Exceptions from the teardown are ignored, so registration still goes ahead.
        try {
            clearBanner(id);
        } catch (Exception e) {

        }
        if (bannerList.containsKey(id)) {
            bannerList.remove(id);
        }
        bannerList.put(id, tmpBanner);
        if (bannerListenerProxyList.containsKey(id)) {
            bannerListenerProxyList.remove(id);
        }
        // A fresh proxy is built around the new listener and replaces any proxy left from an
        // earlier registration of this id.
        AdBannerListenerProxy adBannerListenerProxy = new AdBannerListenerProxy(tmpBanner);
        bannerListenerProxyList.put(id, adBannerListenerProxy);
        // The fetch starts here; onAdLoaded comes later, after the SDK reports the cache ready.
        startBannerLoader(tmpBanner);

        PluginUtils.e(TAG, "registNewBanner() :" + tmpBanner);
    }

    /**
     * register new Bander Ad for listener
     *
     * @param tmpBanner
     */
    public void registerNewBanner(NoxAdBannerListener tmpBanner) {
        // Same teardown and re-registration as registNewBanner, but no fetch is started here;
        // loading is left to loadBannerAd or startBannerLoader.
        if (null == tmpBanner) {
            return;
        }
        String id = tmpBanner.getBannerID();
        try {
            clearBanner(id);
        } catch (Exception e) {

        }
        if (bannerList.containsKey(id)) {
            bannerList.remove(id);
        }
        bannerList.put(id, tmpBanner);
        if (bannerListenerProxyList.containsKey(id)) {
            bannerListenerProxyList.remove(id);
        }
        AdBannerListenerProxy adBannerListenerProxy = new AdBannerListenerProxy(tmpBanner);
        bannerListenerProxyList.put(id, adBannerListenerProxy);

        PluginUtils.e(TAG, "registNewBanner() :" + tmpBanner);
    }

    /**
     *
     * load the banner ad material
     * @param tmpBanner banner variable defined in the upper layer
     */
    public void loadBannerAd(final NoxAdBannerListener tmpBanner) {
        final NoxAdBannerListener banner = tmpBanner;
        // Posted to the plugin's current activity rather than getContext(), so an activity given
        // to setContext is not used here.
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String pid = banner.getBannerID();
                //check whether the ad material is available
                PluginUtils.e(TAG, "loadBannerAd---pid:" + pid);
                // With material already cached, onAdLoaded is called at once with an entity that
                // carries only the placement id, and no fetch is started.
                if(Telnono.getInstance().hasAvailableAdSource(pid)){
                    //if the material is available,callback onAdLoaded.
                    PluginUtils.e(TAG, "loadBannerAd---hasAvailable:true");
                    AiadBanner adBanner = new AiadBanner();
                    adBanner.setPlacementId(tmpBanner.getBannerID());
                    tmpBanner.onAdLoaded(adBanner);
                }else{
                    // Otherwise a wait is registered first, which calls onAdLoaded once the SDK
                    // caches material for pid, and only then is a fetch started, if none was
                    // started before for this id.
                    PluginUtils.e(TAG, "loadBannerAd---hasAvailable:false");
                    //if not available,waiting for the material
                    Telnono.getInstance().waitAdCacheForSuccess(pid, new OnWaitListener() {
                        @Override
                        public void waitBack(String p) {
                            PluginUtils.e(TAG, "loadBannerAd---wait back");
                            AiadBanner adBanner = new AiadBanner();
                            adBanner.setPlacementId(tmpBanner.getBannerID());
                            tmpBanner.onAdLoaded(adBanner);
                        }
                    });
                    //start ad material load
                    if (!getBannerStartStatus(pid)) {
                        PluginUtils.e(TAG, "loadBannerAd---getBannerStartStatus:false");
                        // Marked before the fetch is issued, so any later call for this pid skips
                        // straight to waiting.
                        recordBannerStart(pid);
                        // For example, a 320x50 request gives flag 1; unmatched sizes give -1,
                        // which is passed to the fetcher as is.
                        final int bannerSize = getAndroidAdSizeFlag(banner);
                        PluginUtils.e(TAG, "loadBannerAd---bannerSize:" + bannerSize);
                        TelnonoAdFetcher.build().bannerSize(bannerSize).startBannerFetch(pid, new OnAdCacheStartListener() {
                            @Override
                            public void startSuccess() {
                                // Success only means the fetch began; onAdLoaded is delivered by
                                // the wait registered above.
                                PluginUtils.e(TAG, "loadbannerad onAdLoaded");
                            }

                            @Override
                            public void startFailed(int errorCode, String message) {
                                // A failed start goes to the listener's onAdError with the SDK's
                                // code and message; the start mark for pid stays set.
                                tmpBanner.onAdError(errorCode, message);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * return banner start load status
     * @param pid ad placement id
     * @return
     */
    public boolean getBannerStartStatus(String pid){
        // Only key presence is checked; the stored Boolean is never read.
        if(bannerStartMap.containsKey(pid)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * record the status that banner start load
     * @param pid ad placement id
     */
    private void recordBannerStart(String pid){
        bannerStartMap.put(pid, true);
    }

    /**
     * create popup
     *
     * @param tmpBanner
     * @return
     */
    public String createBanner(NoxAdBannerListener tmpBanner) {
        // Returns null for a null listener; otherwise returns the id whether or not anything was
        // built, so repeat calls reuse the existing view and popup.
        if (null == tmpBanner) {
            return null;
        }
        String id = tmpBanner.getBannerID();
        NoxAdBannerListener lBanner = bannerList.get(id);
        NoxBannerView bannerView = bannerViewList.get(id);
        // Only the first create call for an id builds anything; if createFixedBanner made the view
        // first, no popup is created and showBannerABS then returns without showing.
        if (bannerView == null) {
            bannerView = new NoxBannerView(getContext());
            int bannerSize = getAndroidAdSizeFlag(tmpBanner);
            // The size flag sets the view's ad format, while createBannerPopup computes the
            // popup's pixel size separately from the raw width and height.
            bannerView.setAdSize(bannerSize);
            createBannerPopup(tmpBanner, bannerView);
            bannerViewList.put(id, bannerView);
        }
        PluginUtils.e(TAG, "createBanner() :" + tmpBanner);
        return id;
    }

    /**
     * load ad material
     *
     * @param tmpBanner
     */
    public void startBannerLoader(final NoxAdBannerListener tmpBanner) {
        // Starts a fetch every time it is called; bannerStartMap is neither read nor written here,
        // unlike loadBannerAd.
        if (null == tmpBanner) {
            return;
        }
        final int bannerSize = getAndroidAdSizeFlag(tmpBanner);
        final String id = tmpBanner.getBannerID();
        TelnonoAdFetcher.build().bannerSize(bannerSize).startBannerFetch(id, new OnAdCacheStartListener() {
            @Override
            public void startSuccess() {
                PluginUtils.e(TAG, "showBannerABS onAdLoaded");
                // The wait is registered only after the start succeeds, whereas loadBannerAd
                // registers its wait before fetching.
                Telnono.getInstance().waitAdCacheForSuccess(id, new OnWaitListener() {
                    @Override
                    public void waitBack(String p) {
                        AiadBanner adBanner = new AiadBanner();
                        adBanner.setPlacementId(id);
                        tmpBanner.onAdLoaded(adBanner);
                    }
                });
            }

            @Override
            public void startFailed(int errorCode, String message) {
                // A start failure is passed to the listener's onAdError with the SDK's code and
                // message.
                tmpBanner.onAdError(errorCode, message);
            }
        });
    }

    /**
     * create relative layout container
     *
     * @param tmpBanner
     * @return
     */
    public String createFixedBanner(NoxAdBannerListener tmpBanner) {
        // Same reuse rule as createBanner, but the view gets a transparent RelativeLayout host for
        // showBannerFixed and showBannerCached instead of a popup.
        if (null == tmpBanner) {
            return null;
        }
        String id = tmpBanner.getBannerID();
        NoxAdBannerListener lBanner = bannerList.get(id);
        NoxBannerView bannerView = bannerViewList.get(id);
        if (bannerView == null) {
            bannerView = new NoxBannerView(getContext());
            int bannerSize = getAndroidAdSizeFlag(tmpBanner);
            bannerView.setAdSize(bannerSize);
            // The returned container is not kept here; show methods reach it later through
            // bannerParentList.
            createBannerContainer(tmpBanner, bannerView);
            bannerViewList.put(id, bannerView);
        }
        PluginUtils.e(TAG, "createBanner() :" + tmpBanner);
        return id;
    }

    /**
     * Builds a popup only when the id has none cached, wrapping the banner view in a FrameLayout
     * sized exactly to the popup.
     */
    private PopupWindow createBannerPopup(NoxAdBannerListener tmpBanner, NoxBannerView bannerView) {
        if (null == tmpBanner) {
            return null;
        }
        String id = tmpBanner.getBannerID();
        PopupWindow popupWindow = bannerPopupList.get(id);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getContext());
            // A width of -2 takes the full display width in px; any other width gets 1 dp added
            // before conversion, e.g. 320 dp at density 2.0 gives dip2px(321) = 642.5, cast to 642
            // px.
            int bannerWidth = 0;
            // -2 means full screen width
            if (tmpBanner.getSizeWidth() == -2) {
                bannerWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            } else {
                float tmpBannerWidth = tmpBanner.getSizeWidth() + 1;
                bannerWidth = (int) dip2px(tmpBannerWidth);
            }
            // A height of -1 picks a height from the screen size in dp: up to 400 dp gives 32.5
            // dp, up to 720 dp gives 50.5 dp, and above that 90.5 dp. For example, 1920 px at
            // density 3.0 is 640 dp, giving 50.5*3+0.5 = 152 px.
            int bannerHeight = 0;
            // -1 means height chosen from the screen height
            if (tmpBanner.getSizeHeight() == -1) {
                int heightDp = (int) px2dip(getContext().getResources().getDisplayMetrics().heightPixels);
                float tempHeight = 0;
                if (heightDp <= 400) {
                    tempHeight = dip2px(32.5);
                } else if (heightDp <= 720) {
                    tempHeight = dip2px(50.5);
                } else {
                    tempHeight = dip2px(90.5);
                }
                bannerHeight = (int) tempHeight;
            } else {
                // Explicit heights get 0.5 dp added, so 50 dp at density 2.0 becomes 50.5*2+0.5 =
                // 101.5, cast to 101 px.
                double tmpBannerHeight = tmpBanner.getSizeHeight() + 0.5;
                bannerHeight = (int) dip2px(tmpBannerHeight);
            }

            popupWindow.setWidth(bannerWidth);
            popupWindow.setHeight(bannerHeight);
            // A BitmapDrawable with no bitmap gives the popup a background that draws nothing.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            FrameLayout layout = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
            layout.addView(bannerView, params);
            popupWindow.setContentView(layout);
            // Cached under the id so that showBannerABS can show it and clearBanner can dismiss
            // and drop it.
            bannerPopupList.put(tmpBanner.getBannerID(), popupWindow);
        }
        PluginUtils.e(TAG, "createBannerPopup() :" + tmpBanner);
        return popupWindow;
    }

    /**
     * Returns the id's cached container, or creates a transparent one. The banner view is not
     * attached here; showBannerFixed and showBannerCached add it to the container each time they
     * run.
     */
    private RelativeLayout createBannerContainer(NoxAdBannerListener tmpBanner, NoxBannerView bannerView) {
        if (null == tmpBanner) {
            return null;
        }
        String id = tmpBanner.getBannerID();
        RelativeLayout relativeLayout = bannerParentList.get(id);
        if (relativeLayout == null) {
            relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            bannerParentList.put(tmpBanner.getBannerID(), relativeLayout);
        }
        return relativeLayout;
    }

    /**
     * map the requested width and height to the SDK banner size flag, -1 if none matches
     */
    private int getAndroidAdSizeFlag(NoxAdBannerListener tmpBanner) {
        if (null == tmpBanner) {
            return -1;
        }

        int sizeWidth = tmpBanner.getSizeWidth();
        int sizeHeight = tmpBanner.getSizeHeight();

        // Only exact pairs match: 320x50, 320x100, 300x250 and the pair -2x-1 give 1 to 4; a near
        // miss such as 320x90 gives -1.
        if (sizeWidth == 320 && sizeHeight == 50) {
            return 1;
        } else if (sizeWidth == 320 && sizeHeight == 100) {
            return 2;
        } else if (sizeWidth == 300 && sizeHeight == 250) {
            return 3;
        } else if (sizeWidth == -2 && sizeHeight == -1) {
            return 4;
        } else {
            return -1;
        }
    }

    /**
     * dp to px
     *
     * @param dpValue
     * @return
     */
    private float dip2px(double dpValue) {
        // px = dp * density + 0.5, and the +0.5 makes the callers' int casts round to nearest. The
        // value goes through a String and back to float, which narrows it to float precision; e.g.
        // 50.5 dp at density 2.0 gives 101.5.
        String tempX = "" + (dpValue * getContext().getResources().getDisplayMetrics().density + 0.5);
        return Float.parseFloat(tempX);
    }

    /**
     * px to dp
     *
     * @param pxValue
     * @return
     */
    private float px2dip(double pxValue) {
        // dp = px / density + 0.5, so an int cast rounds to nearest; e.g. 1080 px at density 2.625
        // gives 411.93, read as 411 by createBannerPopup.
        String temp = "" + (pxValue / getContext().getResources().getDisplayMetrics().density + 0.5);
        return Float.parseFloat(temp);
    }

    /**
     * Puts the container over the whole content area and positions the view inside it by
     * RelativeLayout rules. Unlike showBannerCached, the view is shown only when the SDK holds
     * material, waiting for the cache if needed.
     */
    public void showBannerFixed(final String id, final int position,
                                final int xOffset, final int yOffset) {
        PluginUtils.e(TAG, "createBannerPopup() :" + id);
        final NoxAdBannerListener banner = bannerList.get(id);
        final RelativeLayout bannerParent = bannerParentList.get(id);
        final NoxBannerView noxBannerView = bannerViewList.get(id);
        // Needs registration plus createFixedBanner for this id; a banner built with createBanner
        // has no container, so nothing happens.
        if (null == banner || null == bannerParent || null == noxBannerView) {
            return;
        }
        if (getContext() == null)
            return;
        // All view changes run on the host's UI thread, using the final values captured on the
        // calling thread.
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The content view is cast to FrameLayout so the container can be added with
                // FrameLayout parameters.
                FrameLayout rootView = (FrameLayout) getContext().getWindow().getDecorView().findViewById(android.R.id.content);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // Detaches the view and the container from any earlier parents, so a repeated show
                // does not re-add an attached view, which addView rejects with
                // IllegalStateException; errors here are ignored.
                try {
                    if (null != bannerParent) {
                        bannerParent.removeAllViews();
                    }
                    if (null != noxBannerView && null != noxBannerView.getParent()) {
                        ((ViewGroup) noxBannerView.getParent()).removeAllViews();
                    }
                    rootView.removeView(bannerParent);
                } catch (Exception e) {

                }
                // The container fills the content area; only its child banner is sized to its
                // content.
                rootView.addView(bannerParent, lp);
                RelativeLayout.LayoutParams rlp = null;
                rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Top: yOffset becomes a top margin in px, and a nonzero xOffset replaces centring
                // with a left margin. For example, position 1 with x 0 and y 40 gives a centred
                // banner 40 px below the top.
                if (position == BANNER_POS_TOP_CENTER) {
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    if (yOffset != 0) {
                        rlp.topMargin = yOffset;
                    }
                    if (xOffset != 0) {
                        rlp.leftMargin = xOffset;
                    } else {
                        // then center it
                        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                }
                // Bottom mirrors top, with yOffset used as a bottom margin.
                if (position == BANNER_POS_BOTTOM_CENTER) {
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    if (yOffset != 0) {
                        rlp.bottomMargin = yOffset;
                    }
                    if (xOffset != 0) {
                        rlp.leftMargin = xOffset;
                    } else {
                        // then center it
                        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                }

                // For example, position 0 or 3 ignores both offsets and centres the banner at the
                // top.
                if (position != BANNER_POS_TOP_CENTER && position != BANNER_POS_BOTTOM_CENTER) {
                    // in account for a position value other than the known predefined value
                    // then center it automatically
                    rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);// ensure the banner is shown at the top
                }
                // Cleared again outside the try, so the container holds only this view even if the
                // earlier cleanup threw part way.
                bannerParent.removeAllViews();
                bannerParent.addView(noxBannerView, rlp);
                PluginUtils.e(TAG, "start banner load");
                // Forwards the SDK's show events to the registered listener; onAdLoaded is not
                // called from here.
                OnBannerShowListener bannerShowListener = new OnBannerShowListener() {
                    @Override
                    public void onBannerImpression() {
                        PluginUtils.e(TAG, "showBannerABS onAdImpression");
                        banner.onAdImpression();
                    }

                    @Override
                    public void onBannerClick() {
                        PluginUtils.e(TAG, "showBannerABS onAdClick");
                        banner.onAdClick();
                    }

                    @Override
                    public void onBannerError(int errorCode, String errorMessage) {
                        PluginUtils.e(TAG, "showBannerABS onAdError errorCode:" + errorCode + "---errorMessage:" + errorMessage);
                        banner.onAdError(errorCode, errorMessage);
                    }
                };
                // Cached material shows now; otherwise the show runs when the SDK's wait for this
                // id fires.
                if(Telnono.getInstance().hasAvailableAdSource(id)){
                    noxBannerView.show(id, bannerShowListener);
                }else{
                    Telnono.getInstance().waitAdCacheForSuccess(id, new OnWaitListener() {
                        @Override
                        public void waitBack(String p) {
                            noxBannerView.show(id, bannerShowListener);
                        }
                    });
                }
            }
        });
    }

    /**
     * @param position POS_TOP_CENTER or POS_BOTTOM_CENTER
     * @param xOffset  x offset from base position (in pixels)
     * @param yOffset  y offset from base position (in pixels)
     */
    public void showBannerCached(final String id, final int position,
                           final int xOffset, final int yOffset) {
        // Same placement as showBannerFixed, but show is called at once without checking the
        // cache, which suits a banner already reported loaded.
        PluginUtils.e(TAG, "showBannerCached() :" + id);
        final NoxAdBannerListener banner = bannerList.get(id);
        final RelativeLayout bannerParent = bannerParentList.get(id);
        final NoxBannerView noxBannerView = bannerViewList.get(id);
        // Like showBannerFixed, needs registration plus createFixedBanner for this id.
        if (null == banner || null == bannerParent || null == noxBannerView) {
            return;
        }
        if (getContext() == null)
            return;
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout rootView = (FrameLayout) getContext().getWindow().getDecorView().findViewById(android.R.id.content);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // Detaching first keeps addView from rejecting a view that already has a parent;
                // errors here are ignored.
                try {
                    if (null != bannerParent) {
                        bannerParent.removeAllViews();
                    }
                    if (null != noxBannerView && null != noxBannerView.getParent()) {
                        ((ViewGroup) noxBannerView.getParent()).removeAllViews();
                    }
                    rootView.removeView(bannerParent);
                } catch (Exception e) {

                }
                rootView.addView(bannerParent, lp);
                RelativeLayout.LayoutParams rlp = null;
                rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Same offset rules as showBannerFixed: margins are in px, and a zero xOffset
                // centres the banner horizontally.
                if (position == BANNER_POS_TOP_CENTER) {
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    if (yOffset != 0) {
                        rlp.topMargin = yOffset;
                    }
                    if (xOffset != 0) {
                        rlp.leftMargin = xOffset;
                    } else {
                        // then center it
                        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                }
                if (position == BANNER_POS_BOTTOM_CENTER) {
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    if (yOffset != 0) {
                        rlp.bottomMargin = yOffset;
                    }
                    if (xOffset != 0) {
                        rlp.leftMargin = xOffset;
                    } else {
                        // then center it
                        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                }

                if (position != BANNER_POS_TOP_CENTER && position != BANNER_POS_BOTTOM_CENTER) {
                    // in account for a position value other than the known predefined value
                    // then center it automatically
                    rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);// ensure the banner is shown at the top
                }
                // Cleared again outside the try, so exactly one banner view ends up in the
                // container.
                bannerParent.removeAllViews();
                bannerParent.addView(noxBannerView, rlp);
                PluginUtils.e(TAG, "start banner load");
                OnBannerShowListener bannerShowListener = new OnBannerShowListener() {
                    @Override
                    public void onBannerImpression() {
                        PluginUtils.e(TAG, "showBannerCached onAdImpression");
                        banner.onAdImpression();
                    }

                    @Override
                    public void onBannerClick() {
                        PluginUtils.e(TAG, "showBannerCached onAdClick");
                        banner.onAdClick();
                    }

                    @Override
                    public void onBannerError(int errorCode, String errorMessage) {
                        PluginUtils.e(TAG, "showBannerCached onAdError errorCode:" + errorCode + "---errorMessage:" + errorMessage);
                        banner.onAdError(errorCode, errorMessage);
                    }
                };
                // Called whatever the cache state; errors the view reports reach the listener
                // through onAdError.
                noxBannerView.show(id, bannerShowListener);

            }
        });
    }

    /**
     * check whether the ad material is available
     * @param placementId  ad placement id
     * @return
     */
    public boolean isBannerAvailable(final String placementId){
        // The SDK check is wrapped in a FutureTask so it runs on the UI thread while the calling
        // thread blocks in get().
        FutureTask<Boolean> future = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Telnono.getInstance().hasAvailableAdSource(placementId);
            }
        });
        try
        {
            // From the UI thread itself, runOnUiThread runs the task immediately, so get() returns
            // at once; from any other thread the caller waits until the UI thread has run it.
            TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(future);
            // the check runs on the ui thread; the calling thread waits here for its result
            return future.get();
        }catch(ExecutionException e){
            PluginUtils.e("Error", "isBannerAvailable Call has thrown an exception" + e.getCause());
        }catch(InterruptedException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Reached only when the check threw or the wait was interrupted, which both count as not
        // available.
        return false;
    }

    /**
     * @param x absolute screen x position (in pixels)
     * @param y absolute screen y position (in pixels)
     */
    public void showBannerABS(final String id, final int x, final int y) {
        // Shows the popup with its top-left corner at pixel position x,y; needs registration plus
        // createBanner for this id.
        PluginUtils.e(TAG, "createBannerPopup() :" + id);
        final NoxAdBannerListener banner = bannerList.get(id);
        final PopupWindow bannerPopup = bannerPopupList.get(id);
        final NoxBannerView noxBannerView = bannerViewList.get(id);
        if (null == banner || null == bannerPopup || null == noxBannerView) {
            return;
        }
        if (getContext() == null)
            return;

        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View rootView = getContext().getWindow().getDecorView().getRootView();
                // Dismissed first so a popup that is already showing moves to the new position;
                // after dismiss, isShowing is false, so showAtLocation runs.
                bannerPopup.dismiss();
                if (!bannerPopup.isShowing()) {
                    // With TOP|LEFT gravity, x and y are offsets from the window's top-left
                    // corner.
                    bannerPopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, x, y);
                }
                PluginUtils.e(TAG, "start banner load");
                OnBannerShowListener bannerShowListener = new OnBannerShowListener() {
                    @Override
                    public void onBannerImpression() {
                        PluginUtils.e(TAG, "showBannerABS onAdImpression");
                        banner.onAdImpression();
                    }

                    @Override
                    public void onBannerClick() {
                        PluginUtils.e(TAG, "showBannerABS onAdClick");
                        banner.onAdClick();
                    }

                    @Override
                    public void onBannerError(int errorCode, String errorMessage) {
                        PluginUtils.e(TAG, "showBannerABS onAdError errorCode:" + errorCode + "---errorMessage:" + errorMessage);
                        banner.onAdError(errorCode, errorMessage);
                    }
                };
                if(Telnono.getInstance().hasAvailableAdSource(id)){
                    noxBannerView.show(id, bannerShowListener);
                }else{
                    Telnono.getInstance().waitAdCacheForSuccess(id, new OnWaitListener() {
                        @Override
                        public void waitBack(String p) {
                            // The wait can fire after hideBanner has cleared the id; the view map
                            // check keeps a removed banner from being shown.
                            if(bannerViewList.containsKey(id)){
                                noxBannerView.show(id, bannerShowListener);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts clearBanner to the UI thread, which unregisters the id; showing it again needs a new
     * registration and a create call.
     */
    public void hideBanner(final String id) {
        // Without any activity, nothing is cleared.
        if (getContext() == null)
            return;
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearBanner(id);
            }
        });
    }

    /**
     * Detaches and dismisses first, then drops the map entries and destroys the view's ad. Proxy
     * and start-status entries remain, so a later loadBannerAd for the id only waits and does not
     * fetch again.
     */
    private void clearBanner(String id) {
        RelativeLayout rl = bannerParentList.get(id);
        if (null != rl) {
            // Removing children detaches the banner view, while the empty container stays in the
            // content layout until a later show removes it.
            rl.removeAllViews();
        }
        PopupWindow bannerPopup = bannerPopupList.get(id);
        // Dismissed only while showing.
        if (null != bannerPopup && bannerPopup.isShowing()) {
            bannerPopup.dismiss();
        }
        if (bannerList.containsKey(id)) {
            bannerList.remove(id);
        }
        if (bannerParentList.containsKey(id)) {
            bannerParentList.remove(id);
        }
        if (bannerPopupList.containsKey(id)) {
            bannerPopupList.remove(id);
        }
        if (bannerViewList.containsKey(id)) {
            NoxBannerView bnv = bannerViewList.get(id);
            // The view's ad is destroyed before its entry is removed, so the view is not reused.
            bnv.destroyAd();
            bannerViewList.remove(id);
        }

    }

    /**
     * Checked on every call, so an activity set later through setContext takes effect at once;
     * callers test for null before posting UI work.
     */
    private Activity getContext() {
        if (null == this.activity) {
            return TelnonoSDKUnityPlugin.getCurrentActivity();
        } else {
            return this.activity;
        }
    }

    /**
     * Passing null returns to using the plugin's current activity.
     */
    public void setContext(Activity activity) {
        this.activity = activity;
    }

}
