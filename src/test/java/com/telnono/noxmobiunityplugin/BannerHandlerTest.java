package com.telnono.noxmobiunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.export.entity.AiadBanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import testing.SdkHost;

/**
 * Does the Unity game's part: an Activity, the SDK init, and the BannerHandler calls C# makes.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerHandlerTest {

    /**
     * Placement id for every banner here; registeredBannerLoads asserts it comes back unchanged
     * from AiadBanner.getPlacementId().
     */
    private static final String PID = "pid_banner";

    /** What a C# AndroidJavaProxy of NoxAdBannerListener does: names the banner and keeps the callbacks. */
    static class GameBanner implements NoxAdBannerListener {
        final String id;
        /**
         * Set by onAdLoaded; loadedBanner keeps idling the main looper until it is non-null.
         */
        AiadBanner loaded;
        int impressions;
        /**
         * Stays null unless onAdError fires, which stores code and message joined by one space;
         * the tests assert it is still null.
         */
        String error;

        GameBanner(String id) {
            this.id = id;
        }

        @Override
        public String getBannerID() {
            return id;
        }

        @Override
        public int getSizeWidth() {
            return 320;
        }

        @Override
        public int getSizeHeight() {
            return 50;
        }

        @Override
        public void onAdLoaded(AiadBanner banner) {
            loaded = banner;
        }

        @Override
        public void onAdError(int code, String msg) {
            error = code + " " + msg;
        }

        @Override
        public void onAdImpression() {
            impressions++;
        }

        @Override
        public void onAdClick() {
        }
    }

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();
    private Activity activity;
    private BannerHandler handler;

    @Before
    public void setUp() {
        activity = SdkHost.initSdk("app-id", "app-secret");
        // The placement checks look for the banner under this Activity's android.R.id.content, so
        // this is the Activity the plugin is given.
        TelnonoSDKUnityPlugin.setCurrentActivity(activity);
        // A new handler per test, so its maps start empty; unregisteredBannerIdIsIgnored depends
        // on that.
        handler = new BannerHandler();
    }

    /** The game registers its banner and asks for it to load. */
    private GameBanner loadedBanner() {
        final GameBanner banner = new GameBanner(PID);
        handler.registerNewBanner(banner);
        handler.loadBannerAd(banner);
        // Polls for up to 10 s, idling the main looper with 10 ms sleeps, until onAdLoaded has
        // stored the AiadBanner; a timeout throws AssertionError naming onAdLoaded.
        SdkHost.await("onAdLoaded", () -> banner.loaded != null);
        return banner;
    }

    @Test
    public void registeredBannerLoads() throws Exception {
        GameBanner banner = loadedBanner();

        assertEquals(PID, banner.loaded.getPlacementId());
        assertNull(banner.error);
        assertTrue(handler.isBannerAvailable(PID));
    }

    @Test
    public void showBannerFixedPlacesTheBannerOverTheContent() throws Exception {
        final GameBanner banner = loadedBanner();
        // createFixedBanner answers with the banner's id, which the show call then uses as its
        // key.
        assertEquals(PID, handler.createFixedBanner(banner));
        // Bottom-centre with zero offsets gives the ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL
        // rules checked below; a rule counts as set when its slot in getRules() is non-zero.
        handler.showBannerFixed(PID, BannerHandler.BANNER_POS_BOTTOM_CENTER, 0, 0);
        SdkHost.await("onAdImpression", () -> banner.impressions > 0);

        NoxBannerView bannerView = handler.bannerViewList.get(PID);
        // The view sits in a RelativeLayout container, and that container's parent must be the
        // Activity's content view.
        RelativeLayout container = (RelativeLayout) bannerView.getParent();
        assertSame(activity.findViewById(android.R.id.content), container.getParent());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        assertTrue(lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
        assertTrue(lp.getRules()[RelativeLayout.CENTER_HORIZONTAL] != 0);
        assertTrue(findAdView(bannerView).isAttachedToWindow());
        assertNull(banner.error);
    }

    @Test
    public void showBannerABSShowsItAtThePosition() throws Exception {
        final GameBanner banner = loadedBanner();
        assertEquals(PID, handler.createBanner(banner));
        handler.showBannerABS(PID, 10, 20);
        SdkHost.await("onAdImpression", () -> banner.impressions > 0);

        PopupWindow popup = handler.bannerPopupList.get(PID);
        assertTrue(popup.isShowing());
        // The popup's root view carries the WindowManager.LayoutParams it was added with; with
        // gravity TOP|LEFT, x 10 and y 20 are offsets from the top-left corner.
        WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        assertEquals(10, wlp.x);
        assertEquals(20, wlp.y);
        assertEquals(Gravity.TOP | Gravity.LEFT, wlp.gravity);
        assertTrue(findAdView(handler.bannerViewList.get(PID)).isAttachedToWindow());
    }

    @Test
    public void hideBannerRemovesItAndDestroysTheAd() throws Exception {
        final GameBanner banner = loadedBanner();
        handler.createFixedBanner(banner);
        handler.showBannerFixed(PID, BannerHandler.BANNER_POS_TOP_CENTER, 0, 0);
        SdkHost.await("onAdImpression", () -> banner.impressions > 0);
        NoxBannerView bannerView = handler.bannerViewList.get(PID);
        // Taken before hiding, since afterwards the view is no longer reachable through
        // bannerViewList.
        AdView adView = findAdView(bannerView);

        handler.hideBanner(PID);
        // Runs whatever is queued on the main looper, so anything hideBanner posted there has run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(bannerView.getParent());
        assertFalse(handler.bannerViewList.containsKey(PID));
        assertFalse(handler.bannerList.containsKey(PID));
        // Read by reflection with access checks lifted; true means the inner AdView was destroyed.
        Field destroyed = BaseAdView.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue((Boolean) destroyed.get(adView));
    }

    @Test
    public void unregisteredBannerIdIsIgnored() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();

        // Every call uses an id that was never registered; none may throw, add a view to the
        // content or create a popup.
        handler.showBannerFixed("never_registered", BannerHandler.BANNER_POS_TOP_CENTER, 0, 0);
        handler.showBannerCached("never_registered", BannerHandler.BANNER_POS_TOP_CENTER, 0, 0);
        handler.showBannerABS("never_registered", 10, 20);
        handler.hideBanner("never_registered");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(children, content.getChildCount());
        assertTrue(handler.bannerViewList.isEmpty());
        assertTrue(handler.bannerPopupList.isEmpty());
    }

    /**
     * The first AdView at any depth inside the banner view; get(0) throws if there is none.
     */
    private static AdView findAdView(NoxBannerView bannerView) {
        return SdkHost.viewsIn(bannerView, AdView.class).get(0);
    }
}
