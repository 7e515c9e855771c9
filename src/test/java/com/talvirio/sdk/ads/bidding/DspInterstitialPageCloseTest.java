package com.talvirio.sdk.ads.bidding;

import com.talvirio.sdk.ads.dsp.DspInterstitialShowActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.SdkHost;

/**
 * The DSP interstitial's page closes it from its own script, on the WebView's thread, while the
 * activity is destroyed on the main thread: the app hears close once, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class DspInterstitialPageCloseTest {

    private static final String PID = "pid_dsp_interstitial";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        DspTesting.enableBidding(PID);
    }

    @Test
    public void thePagesOwnCloseIsHeardOnceOnTheMainThread() throws Exception {
        SdkHost.Recorder listener = new SdkHost.Recorder();
        ActivityController<DspInterstitialShowActivity> controller =
                Robolectric.buildActivity(DspInterstitialShowActivity.class, DspTesting.showTheBid(PID, listener)).setup();

        SdkHost.closeFromPageScript(controller, controller.get()::closeActivity, listener);
    }
}
