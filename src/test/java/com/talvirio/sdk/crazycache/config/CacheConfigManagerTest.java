/*
 * Builds placement configs from single-quoted JSON and saves them through the manager. It then
 * reads back pool tiers, pool flags and sort order, the cache switch, version, source name, click
 * limit and retry settings. The tier test steps the high pool's load count with increase and
 * decrease calls and checks that each pool looks up its tier from its own count. The click limit
 * is loaded per placement into one value that is read without a placement id.
 */
package com.talvirio.sdk.crazycache.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.net.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules CacheConfigManager reads out of a placement's config, fed as the SSP's JSON and saved
 * the way a config request saves it. Each test uses placements of its own, since the manager is
 * a singleton.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheConfigManagerTest {

    private final CacheConfigManager config = CacheConfigManager.getInstance();

    @Test
    public void eachPoolPicksTheTierOfItsOwnLoadCountAndFallsBackToTheLastTier() {
        // High pool tiers: counts 1 to 2 give concurrency 2 and cache size 1, and counts 3 to 5
        // give 4 and 3. Low pool tiers: count 1 gives 1 and 5, and counts 2 to 9 give 3 and 6.
        save("pid_tiers", "{'placementId':'pid_tiers','telnonoMediationConfig':{"
                + "'highRequestPool':{'adRequestPoolSettings':[" + tier(1, 2, 2, 1) + "," + tier(3, 5, 4, 3) + "]},"
                + "'lowRequestPool':{'adRequestPoolSettings':[" + tier(1, 1, 1, 5) + "," + tier(2, 9, 3, 6) + "]}}}");

        // The fresh placement's counts fall in each pool's first tier.
        assertTiers("[2, 1, 1, 5]");
        setHighLoadCount(4);
        // A count of 4 lies in 3..5, so the high pool moves to [4, 3] while the low pool stays at
        // [1, 5].
        assertTiers("[4, 3, 1, 5]");
        setHighLoadCount(7); // above every tier
        assertTiers("[4, 3, 1, 5]");
        setHighLoadCount(1);
        assertTiers("[2, 1, 1, 5]");
        setHighLoadCount(0); // below every tier
        // A count of 0 matches no tier either, and like 7 it falls back to the last tier rather
        // than the first.
        assertTiers("[4, 3, 1, 5]");
        // Raises only the low count to 2, which puts it in the 2..9 tier.
        while (config.getLowLoadCount("pid_tiers") < 2) {
            config.increaseLowCount("pid_tiers");
        }
        assertTiers("[4, 3, 3, 6]");
    }

    @Test
    public void refreshPoolFlagsMarksTheHighPoolOneTheLowPoolZeroAndSortsByListOrder() {
        save("pid_flags", "{'placementId':'pid_flags','telnonoMediationConfig':{"
                + "'highRequestPool':{'adRequestSettings':[" + unit("h0", 4) + "," + unit("h1", 2) + "]},"
                + "'lowRequestPool':{'adRequestSettings':[" + unit("l0", 2) + "," + unit("l1", 4) + "," + unit("l2", 4) + "]}}}");

        // Flags and sort positions are read only after this call assigns them.
        config.refreshPoolFlags("pid_flags");

        // Each unit keeps its adUnitType and gets its list index as sort position; h1 is sort 1
        // even though its type 2 is lower than h0's 4, so order follows the list, not the type.
        assertEquals("[h0 pool 1 sort 0 type 4, h1 pool 1 sort 1 type 2]",
                describe(config.getHighPoolUnits("pid_flags")));
        assertEquals("[l0 pool 0 sort 0 type 2, l1 pool 0 sort 1 type 4, l2 pool 0 sort 2 type 4]",
                describe(config.getLowPoolUnits("pid_flags")));
    }

    @Test
    public void onlyATelnonoConfigEnablesTheCacheAndItOutranksTheThirdPartyConfig() {
        String third = "'thirdMediationConfig':{'adRequestSettings':[{'adSource':'AppLovinMediation','adUnitId':'max-1'}]}";
        save("pid_third_only", "{'placementId':'pid_third_only'," + third + "}");
        save("pid_both", "{'placementId':'pid_both','telnonoMediationConfig':{}," + third + "}");
        save("pid_own_version", "{'placementId':'pid_own_version','version':'1.0.0','telnonoMediationConfig':{}}");

        // Without the SDK's own mediation config the cache is off and no version is given, and the
        // source name comes from the first ad source in the third-party config.
        assertFalse(config.isCacheEnabled("pid_third_only"));
        assertNull(config.getPlacementVersion("pid_third_only"));
        assertEquals("AppLovinMediation", config.getSourceName("pid_third_only"));

        // An empty own config is enough to enable the cache, and it wins over the third-party
        // config for the source name.
        assertTrue(config.isCacheEnabled("pid_both"));
        // The JSON has no version, so 2.0.0 is the value the manager supplies when its own config
        // is present.
        assertEquals("2.0.0", config.getPlacementVersion("pid_both"));
        assertEquals("Telnono", config.getSourceName("pid_both"));

        // An explicit version is kept as given.
        assertEquals("1.0.0", config.getPlacementVersion("pid_own_version"));
    }

    @Test
    public void theClickLimitIsTheFirstEntryAndANegativeOrMissingOneReadsZero() {
        save("pid_limit", "{'placementId':'pid_limit','telnonoMediationConfig':{'clickLimit':[{'limit':3},{'limit':9}]}}");
        save("pid_limit_negative", "{'placementId':'pid_limit_negative','telnonoMediationConfig':{'clickLimit':[{'limit':-1}]}}");
        save("pid_limit_third", "{'placementId':'pid_limit_third','thirdMediationConfig':{'adRequestSettings':[]}}");

        // getClickLimit takes no placement id, so each load replaces one shared value.
        config.loadClickLimit("pid_limit");
        // Only the first entry counts: 3, not 9.
        assertEquals(3, config.getClickLimit());
        config.loadClickLimit("pid_limit_negative");
        assertEquals(0, config.getClickLimit());
        config.loadClickLimit("pid_limit");
        // Loading a placement without its own config resets the 3 just loaded to 0 rather than
        // keeping it.
        config.loadClickLimit("pid_limit_third");
        assertEquals(0, config.getClickLimit());
    }

    @Test
    public void aMissingOrNonPositiveRetryTimeMeansNoRetry() {
        save("pid_retry", "{'placementId':'pid_retry','telnonoMediationConfig':{'retryTime':3,'retryInterval':5}}");
        save("pid_retry_negative", "{'placementId':'pid_retry_negative','telnonoMediationConfig':{'retryTime':-2}}");
        save("pid_retry_missing", "{'placementId':'pid_retry_missing','telnonoMediationConfig':{'retryInterval':5}}");

        assertEquals(3, config.getRetryTime("pid_retry"));
        assertEquals(5, config.getRetryInterval("pid_retry"));
        // A retryTime of -2 and a missing retryTime both read as 0, while retryInterval is read on
        // its own.
        assertEquals(0, config.getRetryTime("pid_retry_negative"));
        assertEquals(0, config.getRetryTime("pid_retry_missing"));
    }

    /** Parses the SSP's JSON (single quotes for brevity) and saves it as a config request does. */
    private void save(String pid, String json) {
        // JSON needs double quotes around strings, so the single quotes are swapped before
        // parsing.
        PlacementEntity placement = JsonUtils.fromJson(json.replace('\'', '"'), PlacementEntity.class);
        config.savePlacement(pid, placement, false);
    }

    private static String tier(int min, int max, int concurrent, int cacheSize) {
        return "{'requestCountMin':" + min + ",'requestCountMax':" + max + ",'concurrentNum':" + concurrent
                + ",'cacheSize':" + cacheSize + "}";
    }

    private static String unit(String id, int adUnitType) {
        return "{'adSource':'AdMob','adUnitId':'" + id + "','adUnitType':" + adUnitType + "}";
    }

    /**
     * Moves the high count one step at a time until it equals count; at most one of the two loops
     * runs.
     */
    private void setHighLoadCount(int count) {
        while (config.getHighLoadCount("pid_tiers") < count) {
            config.increaseHighCount("pid_tiers");
        }
        while (config.getHighLoadCount("pid_tiers") > count) {
            config.decreaseHighCount("pid_tiers");
        }
    }

    /** High concurrency, high cache size, low concurrency, low cache size. */
    private void assertTiers(String expected) {
        assertEquals(expected, List.of(config.getHighConcurrent("pid_tiers"), config.getHighCacheSize("pid_tiers"),
                config.getLowConcurrent("pid_tiers"), config.getLowCacheSize("pid_tiers")).toString());
    }

    private static String describe(List<AdUnitEntity> units) {
        List<String> out = new ArrayList<>();
        for (AdUnitEntity unit : units) {
            out.add(unit.getAdUnitId() + " pool " + unit.getCachePoolFlag() + " sort " + unit.getSortPosition()
                    + " type " + unit.getType());
        }
        return out.toString();
    }
}
