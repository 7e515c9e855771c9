/*
 * Checks that the loader turns a placement shipped in the app's assets into a PlacementEntity with
 * its id, ad type, version and ad units. It also checks that an id with no shipped entry gives
 * null rather than an exception.
 */
package com.talvirio.sdk.adcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalConfigLoaderTest {

    @Test
    public void readsShippedPlacementWithItsAdUnitsAndNullForUnknownId() {
        Context context = RuntimeEnvironment.getApplication();
        LocalConfigLoader loader = new LocalConfigLoader();

        PlacementEntity placement = loader.loadPlacementFromAssets(context, "pid_interstitial");
        assertNotNull(placement);
        assertEquals("pid_interstitial", placement.getPlacementId());
        assertEquals(5, placement.getAdType().intValue());
        assertEquals("2.0.0", placement.getVersion());
        // The ad units sit under the mediation config's high request pool. This placement holds
        // exactly one, an AdMob interstitial unit whose CPM of 2.5 is compared with zero
        // tolerance.
        List<AdUnitEntity> units = placement.getTelnonoMediationConfig().getHighRequestPool().getAdRequestSettings();
        assertEquals(1, units.size());
        assertEquals("AdMob", units.get(0).getAdSource());
        assertEquals("ca-app-pub-test/interstitial", units.get(0).getAdUnitId());
        assertEquals(2.5f, units.get(0).getCpm(), 0f);

        // A second shipped placement proves the loader is not tied to one entry, since each id
        // reads its own ad type.
        assertEquals(3, loader.loadPlacementFromAssets(context, "pid_rewarded").getAdType().intValue());
        // An unknown id returns null, so callers have to check the result before using it.
        assertNull(loader.loadPlacementFromAssets(context, "no_such_placement"));
    }
}
