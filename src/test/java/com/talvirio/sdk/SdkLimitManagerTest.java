package com.talvirio.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.net.util.JsonUtils;
import com.talvirio.sdk.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.UUID;

import testing.SdkHost;

/**
 * The daily click limit: the config's limit (here 2), the clicks the views record on a network
 * of the click list (AdMob, Facebook, GoogleDFP), and the check a unit's load makes first.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLimitManagerTest {

    private static final String PID = "pid_click_limit";

    private final SdkLimitManager limits = SdkLimitManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // the counts outlive a test, keyed by the device id: each test is a device of its own
        SdkHost.setStatic(SdkLimitManager.class, "uniqueId", UUID.randomUUID().toString());
        limits.setContext(RuntimeEnvironment.getApplication());

        PlacementEntity placement = JsonUtils.fromJson("{\"placementId\":\"" + PID
                + "\",\"telnonoMediationConfig\":{\"clickLimit\":[{\"limit\":2}]}}", PlacementEntity.class);
        // Saving the placement alone sets no limit; loadClickLimit reads the limit of 2 from it.
        CacheConfigManager.getInstance().savePlacement(PID, placement, false);
        CacheConfigManager.getInstance().loadClickLimit(PID);
        // the day's first unit load checks before any click
        assertFalse(limits.isClickLimited(PID, "AdMob"));
    }

    @Test
    public void clicksOnAListedNetworkReachTheLimit() {
        limits.recordClick(PID, "AdMob");
        // One click against a limit of 2 is not yet limited; the second click reaches it.
        assertFalse(limits.isClickLimited(PID, "AdMob"));

        limits.recordClick(PID, "AdMob");
        assertTrue(limits.isClickLimited(PID, "AdMob"));
    }

    @Test
    public void aClickAfterARestartAddsToTheStoredCount() throws Exception {
        // counts are stored on worker threads: the day's first check stores 0 before the click
        SharedPreferences stored = (SharedPreferences) SdkHost.getStatic(SpUtils.class, "prefs");
        // The day's stored 0 is written late, on a worker thread. Waiting for it keeps that write
        // from overwriting the click's count of 1.
        SdkHost.await("the day's count", () -> stored.contains("click_limit_times" + limits.getUniqueId()));
        limits.recordClick(PID, "AdMob");
        // the app restarts later, once the click's count is stored
        SdkHost.await("the stored count", () -> limits.loadClickLimitTimes(limits.getUniqueId()) == 1);
        // after the restart the count held in memory is gone, the stored one stays
        ((Map<?, ?>) SdkHost.getStatic(SdkLimitManager.class, "clickCounts")).clear();

        // The stored 1 plus this click make 2, the limit.
        limits.recordClick(PID, "AdMob");
        assertTrue(limits.isClickLimited(PID, "AdMob"));
    }

    @Test
    public void aNetworkOffTheListIsNeitherCountedNorLimited() {
        limits.recordClick(PID, "Vungle");
        limits.recordClick(PID, "Vungle");
        // Clicks on a network outside the list add nothing to the count.
        assertFalse(limits.isClickLimited(PID, "AdMob"));

        limits.recordClick(PID, "AdMob");
        limits.recordClick(PID, "AdMob");
        // AdMob has reached the limit, yet Vungle, which is not on the list, is never limited.
        assertFalse(limits.isClickLimited(PID, "Vungle"));
    }

    @Test
    public void theFirstCheckOfANewDayStartsTheCountAgain() {
        limits.recordClick(PID, "AdMob");
        limits.recordClick(PID, "AdMob");
        assertTrue(limits.isClickLimited(PID, "AdMob"));

        // the last check was yesterday
        limits.saveLastLimitTime(limits.getUniqueId(), System.currentTimeMillis() - 24 * 3600 * 1000L);
        assertFalse(limits.isClickLimited(PID, "AdMob"));

        limits.recordClick(PID, "AdMob");
        assertFalse(limits.isClickLimited(PID, "AdMob"));
        limits.recordClick(PID, "AdMob");
        assertTrue(limits.isClickLimited(PID, "AdMob"));
    }

    @Test
    public void aLimitOfZeroLimitsNothing() {
        PlacementEntity placement = JsonUtils.fromJson("{\"placementId\":\"pid_no_limit\","
                + "\"telnonoMediationConfig\":{\"clickLimit\":[{\"limit\":0}]}}", PlacementEntity.class);
        CacheConfigManager.getInstance().savePlacement("pid_no_limit", placement, false);
        CacheConfigManager.getInstance().loadClickLimit("pid_no_limit");

        limits.recordClick(PID, "AdMob");
        limits.recordClick(PID, "AdMob");
        assertFalse(limits.isClickLimited(PID, "AdMob"));
    }
}
