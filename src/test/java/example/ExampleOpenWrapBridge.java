/*
 * Checks the OpenWrap-to-MAX bridge without either SDK running. The server-parameters Bundle feeds
 * PublisherConfig and, later, the rewarded bridge's fallback reward. One Max object then listens
 * to all three bridges, and every event it hears is printed and appended to heard in call order.
 * The single assertion on heard pins how each OpenWrap callback maps to MAX callbacks, including
 * those that fan out to two. It also pins how each POBError code maps to a MaxAdapterError kind.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.View;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial;
import com.pubmatic.sdk.rewardedad.POBRewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import open.pubmatic.adapter.PubMaticBannerListener;
import open.pubmatic.adapter.PubMaticInterstitialListener;
import open.pubmatic.adapter.PubMaticRewardedAdListener;
import open.pubmatic.adapter.PublisherConfig;

/**
 * An example of the OpenWrap bridge for MAX (open.pubmatic.adapter): it plays MAX's custom-network
 * adapter, building a PublisherConfig from server parameters and wrapping OpenWrap ads in the
 * bridge's listeners with MAX adapter listeners of its own, fires the OpenWrap events as the
 * OpenWrap SDK would, and prints (`[max] …`) what MAX hears.
 * Run it with: mvn -B -q test -Dtest=ExampleOpenWrapBridge
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleOpenWrapBridge {

    /**
     * Names for the MaxAdapterError constants the bridge is expected to produce; hear(event,
     * error) finds a name by matching error codes, so an unlisted code prints as "code" plus its
     * number.
     */
    private static final Map<String, MaxAdapterError> KINDS = Map.of("NO_FILL", MaxAdapterError.NO_FILL,
            "TIMEOUT", MaxAdapterError.TIMEOUT, "AD_NOT_READY", MaxAdapterError.AD_NOT_READY,
            "AD_EXPIRED", MaxAdapterError.AD_EXPIRED, "INTERNAL_ERROR", MaxAdapterError.INTERNAL_ERROR);

    /**
     * Shared by all three bridges through Max, which is an inner class so it can append here;
     * entries keep the order of the MAX callbacks.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The View MAX received on banner load, kept to check that it is the very POBBannerView handed
     * to the bridge.
     */
    private View bannerHeard;

    @Test
    public void run() {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("publisher_id", "example-publisher");
        serverParameters.putInt("profile_id", 1165);
        serverParameters.putString("currency", "coins");
        serverParameters.putInt("amount", 5);
        // The first argument becomes adUnitId, while publisher_id and profile_id come from the
        // Bundle; here that gives example-publisher, 1165 and example-unit.
        PublisherConfig config = PublisherConfig.fromBundle("example-unit", serverParameters);
        print("PublisherConfig publisherId=" + config.publisherId + " profileId=" + config.profileId
                + " adUnitId=" + config.adUnitId);
        assertEquals(Arrays.asList("example-publisher", 1165, "example-unit"),
                Arrays.asList(config.publisherId, config.profileId, config.adUnitId));
        // A copy, so removing profile_id here leaves serverParameters whole for the rewarded
        // bridge below.
        Bundle noProfile = new Bundle(serverParameters);
        noProfile.remove("profile_id");
        PublisherConfig refused = PublisherConfig.fromBundle("example-unit", noProfile);
        print("PublisherConfig without profile_id: " + refused);
        // Without profile_id, fromBundle gives null rather than a partial config.
        assertNull(refused);

        // Each bridge listener is the listener its OpenWrap ad was given: the events are fired on it
        // as the OpenWrap SDK calls them.
        Max max = new Max();
        POBInterstitial interstitial = new POBInterstitial();
        PubMaticInterstitialListener interstitialBridge = new PubMaticInterstitialListener(interstitial, max);
        // Error 1002 reaches MAX as onInterstitialAdLoadFailed with the NO_FILL code, heard as
        // "interstitial load failed: NO_FILL No ads available".
        interstitialBridge.onAdFailedToLoad(interstitial, new POBError(1002, "No ads available"));
        interstitialBridge.onAdReceived(interstitial);
        interstitialBridge.onAdOpened(interstitial);
        interstitialBridge.onAdClicked(interstitial);
        interstitialBridge.onAdClosed(interstitial);
        // Fired after close, and still passed on: 2002 becomes AD_NOT_READY.
        interstitialBridge.onAdFailedToShow(interstitial, new POBError(2002, "Ad is not ready"));

        POBRewardedAd rewardedAd = new POBRewardedAd();
        // Unlike the other bridges, the rewarded one also takes serverParameters, where the
        // fallback amount and currency are read from.
        PubMaticRewardedAdListener rewardedBridge = new PubMaticRewardedAdListener(rewardedAd, serverParameters, max);
        rewardedBridge.onAdFailedToLoad(rewardedAd, new POBError(1005, "Network timeout"));
        rewardedBridge.onAdReceived(rewardedAd);
        // One OpenWrap open yields two MAX callbacks, displayed and then video started.
        rewardedBridge.onAdOpened(rewardedAd);
        rewardedBridge.onAdClicked(rewardedAd);
        // A reward without its own values: MAX gets the server parameters' amount and currency.
        rewardedBridge.onReceiveReward(rewardedAd, new POBReward("", 0));
        rewardedBridge.onAdClosed(rewardedAd);
        // 1011 maps to AD_EXPIRED, as 1005 above mapped to TIMEOUT.
        rewardedBridge.onAdFailedToShow(rewardedAd, new POBError(1011, "Ad expired"));

        // A real view needs a Context, which the Robolectric application supplies.
        POBBannerView banner = new POBBannerView(RuntimeEnvironment.getApplication());
        PubMaticBannerListener bannerBridge = new PubMaticBannerListener(banner, max);
        // A banner failure arrives through onAdFailed, not onAdFailedToLoad, and 3001 is heard as
        // INTERNAL_ERROR.
        bannerBridge.onAdFailed(banner, new POBError(3001, "Renderer error"));
        // Received fans out to MAX's loaded with the banner view and then displayed; opened and
        // closed below become expanded and collapsed.
        bannerBridge.onAdReceived(banner);
        bannerBridge.onAdOpened(banner);
        bannerBridge.onAdClicked(banner);
        bannerBridge.onAdClosed(banner);

        assertEquals(Arrays.asList(
                "interstitial load failed: NO_FILL No ads available", "interstitial loaded",
                "interstitial displayed", "interstitial clicked", "interstitial hidden",
                "interstitial display failed: AD_NOT_READY Ad is not ready",
                "rewarded load failed: TIMEOUT Network timeout", "rewarded loaded",
                "rewarded displayed", "rewarded video started", "rewarded clicked",
                "rewarded video completed", "rewarded user rewarded 5 coins", "rewarded hidden",
                "rewarded display failed: AD_EXPIRED Ad expired",
                "banner load failed: INTERNAL_ERROR Renderer error", "banner loaded view pubmatic_ad",
                "banner displayed", "banner expanded", "banner clicked", "banner collapsed"), heard);
        // Identity, not equality: the bridge must hand MAX the same view object it wraps.
        assertSame(banner, bannerHeard);
    }

    private static void print(String line) {
        System.out.println("[max] " + line);
    }

    /** What MAX hears from the bridge: the three adapter listeners of MAX's side. */
    private class Max implements MaxInterstitialAdapterListener, MaxRewardedAdapterListener, MaxAdViewAdapterListener {

        /**
         * Every MAX callback goes through here, so the printout and heard always agree.
         */
        private void hear(String event) {
            print(event);
            heard.add(event);
        }

        private void hear(String event, MaxAdapterError error) {
            // Matches on getCode() rather than on the object, so a fresh MaxAdapterError with a
            // known code still gets its name; e.g. a code equal to MaxAdapterError.TIMEOUT's gives
            // "TIMEOUT".
            String kind = KINDS.entrySet().stream().filter(k -> k.getValue().getCode() == error.getCode())
                    .map(Map.Entry::getKey).findFirst().orElse("code " + error.getCode());
            hear(event + ": " + kind + " " + error.getMessage());
        }

        @Override
        public void onInterstitialAdLoaded() {
            hear("interstitial loaded");
        }

        @Override
        public void onInterstitialAdLoadFailed(MaxAdapterError error) {
            hear("interstitial load failed", error);
        }

        @Override
        public void onInterstitialAdDisplayed() {
            hear("interstitial displayed");
        }

        @Override
        public void onInterstitialAdDisplayFailed(MaxAdapterError error) {
            hear("interstitial display failed", error);
        }

        @Override
        public void onInterstitialAdClicked() {
            hear("interstitial clicked");
        }

        @Override
        public void onInterstitialAdHidden() {
            hear("interstitial hidden");
        }

        @Override
        public void onRewardedAdLoaded() {
            hear("rewarded loaded");
        }

        @Override
        public void onRewardedAdLoadFailed(MaxAdapterError error) {
            hear("rewarded load failed", error);
        }

        @Override
        public void onRewardedAdDisplayed() {
            hear("rewarded displayed");
        }

        @Override
        public void onRewardedAdDisplayFailed(MaxAdapterError error) {
            hear("rewarded display failed", error);
        }

        @Override
        public void onRewardedAdClicked() {
            hear("rewarded clicked");
        }

        @Override
        public void onRewardedAdHidden() {
            hear("rewarded hidden");
        }

        @Override
        public void onRewardedAdVideoStarted() {
            hear("rewarded video started");
        }

        @Override
        public void onRewardedAdVideoCompleted() {
            hear("rewarded video completed");
        }

        @Override
        public void onUserRewarded(MaxReward reward) {
            // Amount and label come from the MaxReward the bridge built; with the fallback they
            // print as "5 coins".
            hear("rewarded user rewarded " + reward.getAmount() + " " + reward.getLabel());
        }

        @Override
        public void onAdViewAdLoaded(View adView) {
            bannerHeard = adView;
            // getResourceEntryName throws if the view's id has no resource entry, so the view must
            // carry a resource id; the expected list shows pubmatic_ad.
            hear("banner loaded view " + adView.getResources().getResourceEntryName(adView.getId()));
        }

        @Override
        public void onAdViewAdLoadFailed(MaxAdapterError error) {
            hear("banner load failed", error);
        }

        @Override
        public void onAdViewAdDisplayed() {
            hear("banner displayed");
        }

        @Override
        public void onAdViewAdClicked() {
            hear("banner clicked");
        }

        @Override
        public void onAdViewAdExpanded() {
            hear("banner expanded");
        }

        @Override
        public void onAdViewAdCollapsed() {
            hear("banner collapsed");
        }
    }
}
