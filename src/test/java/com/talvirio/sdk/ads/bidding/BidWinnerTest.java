package com.talvirio.sdk.ads.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.bidding.dsp.DspBidManager;
import com.talvirio.sdk.ads.bidding.event.BidEvent;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.SdkHost;

/**
 * BiddingManager.getWinner between the cached mediation ad (its cpm), the DSP bid (its price) and
 * the third-party branch's ad (its revenue per impression, times 1000). The DSP bid beating the
 * cached ad is DspInterstitialTest's case.
 */
@RunWith(RobolectricTestRunner.class)
public class BidWinnerTest {

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        // pid_rules_bid_nox bids through the DSP. pid_rules_bid_third goes through MAX as
        // configured below.
        DspTesting.enableBidding("pid_rules_bid_nox");
        // the third-party branch through MAX, whose stand-in reports a revenue of 0.0025 per impression
        FirebaseRemoteConfig.setValue("source_pid_rules_bid_third", "AppLovinMediation");
        FirebaseRemoteConfig.setValue("app_id_pid_rules_bid_third", "max-app");
        FirebaseRemoteConfig.setValue("adunit_id_pid_rules_bid_third", "max-unit-third");
        // nox_pb_<pid> is set to "true" alongside source_, app_id_ and adunit_id_ for the MAX
        // placement.
        FirebaseRemoteConfig.setValue("nox_pb_pid_rules_bid_third", "true");
        SdkHost.initSdk("app-id", "app-secret");
    }

    /** Cached AdMob unit at cpm 5.0, DSP bid at 3.0. */
    @Test
    public void aCachedMediationAdPricedAboveTheDspBidWins() {
        String pid = "pid_rules_bid_nox";
        assertEquals("startSuccess", SdkHost.fetch(pid, TelnonoAdFetcher.build()::startInterstitialAdFetch));
        // getWinner is called only once the DSP bid is held, so all three prices can be compared.
        SdkHost.await("the DSP bid", () -> DspBidManager.getInstance().hasBid(pid));

        BidEvent result = BiddingManager.getInstance().getWinner(pid);

        assertEquals("Telnono", result.getSourceName());
        // The win price is the cached cpm of 5.0, and the losing DSP price of 3.0 is still
        // reported.
        assertEquals(5.0f, result.getWinPrice(), 0);
        assertEquals(3.0f, result.getDspPrice(), 0);
    }

    /** The third-party ad's revenue 0.0025 is a price of 2.5, above the DSP bid at 1.0. */
    @Test
    public void aThirdPartyAdIsPricedAtItsRevenuePerThousand() {
        String pid = "pid_rules_bid_third";
        assertEquals("startSuccess", SdkHost.fetch(pid, TelnonoAdFetcher.build()::startInterstitialAdFetch));
        SdkHost.await("the DSP bid", () -> DspBidManager.getInstance().hasBid(pid));

        BidEvent result = BiddingManager.getInstance().getWinner(pid);

        assertEquals("AppLovinMediation", result.getSourceName());
        // 0.0025 × 1000 = 2.5. The 1e-4 tolerance absorbs float rounding.
        assertEquals(2.5f, result.getThirdPrice(), 1e-4);
        assertEquals(2.5f, result.getWinPrice(), 1e-4);
        // The winner's bid data equals the third-party ad the helper holds for this placement.
        assertEquals(ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd(pid), result.getBidData());
    }

    @Test
    public void withNoPricedSourceThereIsNoWinner() {
        // pid_rules_bid_none was never fetched or configured. getWinner still returns an event,
        // but with a null source name.
        assertNull(BiddingManager.getInstance().getWinner("pid_rules_bid_none").getSourceName());
    }
}
