package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.export.entity.AiadBanner;
import com.telnono.noxmobiunityplugin.BannerHandler;
import com.telnono.noxmobiunityplugin.NoxAdBannerListener;
import com.telnono.noxmobiunityplugin.TelnonoSDKUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ssp.SspServer;
import testing.SdkHost;

/**
 * An example of the Unity banner plugin (com.telnono.noxmobiunityplugin): it plays the game's part,
 * setting the current Activity and making the BannerHandler calls that C# makes with banners of its
 * own (C# implements NoxAdBannerListener through an AndroidJavaProxy), and prints (`[unity] …`)
 * each callback the game hears and where each banner was placed.
 * Run it with: mvn -B -q test -Dtest=ExampleUnityBanner
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleUnityBanner {

    @Test
    public void run() throws Exception {
        SspServer server = SdkHost.startSsp();
        try {
            Activity activity = SdkHost.initSdk("example-app-id", "example-secret");
            // The plugin is handed the Activity whose content view the fixed banner is later
            // searched for in.
            TelnonoSDKUnityPlugin.setCurrentActivity(activity);
            BannerHandler handler = new BannerHandler();
            ViewGroup content = activity.findViewById(android.R.id.content);

            GameBanner fixed = new GameBanner("pid_banner");
            handler.registerNewBanner(fixed);
            handler.loadBannerAd(fixed);
            // Waits for onAdLoaded to flip the flag; after 10 s the run fails with a message
            // naming pid_banner.
            SdkHost.await("pid_banner loaded", () -> fixed.loaded);
            handler.createFixedBanner(fixed);
            handler.showBannerFixed(fixed.id, BannerHandler.BANNER_POS_BOTTOM_CENTER, 0, 0);
            SdkHost.await("pid_banner impression", () -> fixed.impressions > 0);
            // Searches the content view at any depth rather than asking the handler; the first
            // NoxBannerView found is the one just shown.
            List<NoxBannerView> shown = SdkHost.viewsIn(content, NoxBannerView.class);
            RelativeLayout.LayoutParams rules = (RelativeLayout.LayoutParams) shown.get(0).getLayoutParams();
            print(fixed.id + " placed over the content: bottom=" + (rules.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0)
                    + ", centred=" + (rules.getRules()[RelativeLayout.CENTER_HORIZONTAL] != 0));
            handler.hideBanner(fixed.id);
            shadowOf(Looper.getMainLooper()).idle();
            // Repeats the same search, so a removed banner prints 0.
            print(fixed.id + " hidden: banners over the content=" + SdkHost.viewsIn(content, NoxBannerView.class).size());

            GameBanner popup = new GameBanner("pid_dfp_banner");
            // Registered with registNewBanner and no loadBannerAd call, yet the next line waits
            // for onAdLoaded on it.
            handler.registNewBanner(popup);
            SdkHost.await("pid_dfp_banner loaded", () -> popup.loaded);
            handler.createBanner(popup);
            handler.showBannerABS(popup.id, 40, 300);
            SdkHost.await("pid_dfp_banner impression", () -> popup.impressions > 0);
            // Robolectric's shadow of the application returns the PopupWindow shown most recently,
            // which is this banner's.
            PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The popup root's WindowManager.LayoutParams hold the position that gets printed;
            // showBannerABS was given x 40, y 300.
            WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getContentView().getRootView().getLayoutParams();
            print(popup.id + " placed in a popup at x=" + at.x + ", y=" + at.y + ", showing=" + window.isShowing());
            handler.hideBanner(popup.id);
            shadowOf(Looper.getMainLooper()).idle();
            // The window reference was taken before hiding, so its showing state can still be
            // printed afterwards.
            print(popup.id + " hidden: popup showing=" + window.isShowing());

            GameBanner mistake = new GameBanner("");
            handler.registNewBanner(mistake);
            // The only wait for this banner is on onAdError; nothing loads or shows it.
            SdkHost.await("the empty id's error", () -> mistake.failed);
        } finally {
            server.stop();
        }
    }

    private static void print(String line) {
        System.out.println("[unity] " + line);
    }

    /** What the game's C# banner does: names the banner, asks for 320x50, and hears the callbacks. */
    private static class GameBanner implements NoxAdBannerListener {
        private final String id;
        /**
         * Volatile, so a write from whichever thread delivers a callback is seen by the polling
         * lambdas.
         */
        private volatile boolean loaded;
        private volatile boolean failed;
        /**
         * Incremented only in onAdImpression; the show steps wait for it to pass zero.
         */
        private volatile int impressions;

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
            print("'" + id + "' onAdLoaded " + banner.getPlacementId());
            loaded = true;
        }

        @Override
        public void onAdError(int code, String msg) {
            print("'" + id + "' onAdError " + code + " " + msg);
            failed = true;
        }

        @Override
        public void onAdImpression() {
            print("'" + id + "' onAdImpression");
            impressions++;
        }

        @Override
        public void onAdClick() {
            print("'" + id + "' onAdClick");
        }
    }
}
