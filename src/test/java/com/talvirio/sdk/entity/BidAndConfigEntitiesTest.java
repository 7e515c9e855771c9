/*
 * Parses bid replies with JsonUtils and asks each one whether it carries a bid. It also builds
 * RCConfigEntity objects from positional string arguments to check how the pre-bid, switch and
 * app-open strings are read. Finally it sets AdSize fixed-size flags and checks the sizes they
 * give.
 */
package com.talvirio.sdk.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.net.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the entities the jobs read: whether a bid reply carries a bid, the remote-config
 * strings of a placement, and the fixed banner sizes.
 */
@RunWith(RobolectricTestRunner.class)
public class BidAndConfigEntitiesTest {

    @Test
    public void anAdATopBidOrASeatBidEachMakeTheBidASuccess() {
        // Any one of these is enough: a non-empty adDatas list, containTopBid true, or a seatbid
        // list with an entry, even an entry whose bid list is empty.
        assertTrue(bidOf("{\"adDatas\":[{\"adId\":\"a\"}]}"));
        assertTrue(bidOf("{\"containTopBid\":true}"));
        assertTrue(bidOf("{\"seatbid\":[{\"bid\":[]}]}"));
    }

    @Test
    public void replyWithEmptyListsAndNoTopBidIsNoBid() {
        assertFalse(bidOf("{\"adDatas\":[],\"seatbid\":[],\"containTopBid\":false}"));
        // Missing fields count the same as empty lists and false.
        assertFalse(bidOf("{}"));
    }

    @Test
    public void criteoPreBidIsReadFromItsJsonAndIsNullWhenNotJson() {
        // The sixth constructor argument holds this pre-bid value as JSON, and its adUnitId, appId
        // and params fields feed the three getters.
        RCConfigEntity config = config("{\"adUnitId\":\"unit-1\",\"appId\":\"app-1\",\"params\":\"k=1\"}", null);
        assertEquals("unit-1", config.getCriteoPreBidAdUnitId());
        assertEquals("app-1", config.getCriteoPreBidAppId());
        assertEquals("k=1", config.getCriteoPreBidParmas());

        // A string that is not JSON leaves the unit id null instead of being used as it is.
        assertNull(config("unit-1", null).getCriteoPreBidAdUnitId());
    }

    @Test
    public void telnonoPreBidIsOnForTrueOrAJsonEnableFlag() {
        // The seventh argument: plain "true" turns it on.
        assertTrue(config(null, "true").isNoxPreBidEnable());
        RCConfigEntity json = config(null, "{\"enable\":true,\"appId\":\"app-2\",\"sourceId\":\"src-2\"}");
        assertTrue(json.isNoxPreBidEnable());
        assertEquals("app-2", json.getNoxPreBidMoPubAppId());
        assertEquals("src-2", json.getNoxPreBidMoPubSourceId());

        // Anything else is off: an enable flag of false, a non-boolean word, or null.
        assertFalse(config(null, "{\"enable\":false}").isNoxPreBidEnable());
        assertFalse(config(null, "yes").isNoxPreBidEnable());
        assertFalse(config(null, null).isNoxPreBidEnable());
    }

    @Test
    public void switchesAreOnOnlyForTrue() {
        // The eighth, ninth and twelfth arguments are the three switches checked here.
        RCConfigEntity on = new RCConfigEntity("p", "Telnono", "a", "s", null, null, null,
                "true", "true", null, null, "true");
        assertTrue(on.isOfflineEnable() && on.isAppOpenEnable() && on.isRtaEnable());
        // "false", an empty string and null all read as off.
        RCConfigEntity off = new RCConfigEntity("p", "Telnono", "a", "s", null, null, null,
                "false", "", null, null, null);
        assertFalse(off.isOfflineEnable() || off.isAppOpenEnable() || off.isRtaEnable());
    }

    @Test
    public void appOpenNumbersParseTrimmedAndAreZeroWhenNotNumbers() {
        // The tenth argument is trimmed before parsing, so " 5 " gives 5; the eleventh gives the
        // interval.
        RCConfigEntity set = new RCConfigEntity("p", "Telnono", "a", "s", null, null, null,
                null, "true", " 5 ", "30", null);
        assertEquals(5, set.getAppOpenTimes());
        assertEquals(30, set.getAppOpenInterval());
        RCConfigEntity unset = new RCConfigEntity("p", "Telnono", "a", "s", null, null, null,
                null, "true", "five", null, null);
        // "five" and null both give 0 rather than failing.
        assertEquals(0, unset.getAppOpenTimes());
        assertEquals(0, unset.getAppOpenInterval());
    }

    @Test
    public void fixedSizeFlagsGiveTheirBannerSizes() {
        // Each row is a flag, its expected width and its expected height.
        int[][] expected = {{1, 320, 50}, {2, 320, 100}, {3, 300, 250}, {4, -2, -1}};
        for (int[] row : expected) {
            AdSize size = new AdSize();
            size.setFixedSize(row[0]);
            // The flag goes into the message so a failing row can be told apart from the others.
            assertEquals("flag " + row[0], row[1], (int) size.getWidth());
            assertEquals("flag " + row[0], row[2], (int) size.getHeight());
        }
    }

    @Test
    public void unknownFlagLeavesTheSizeEmpty() {
        AdSize size = new AdSize();
        // 5 lies beyond the flags above, so no size is set.
        size.setFixedSize(5);
        assertTrue(size.isEmpty());
    }

    /** Parses a bid reply as the bid request does and tells whether it carries a bid. */
    private static boolean bidOf(String json) {
        SDKBidResponseEntity reply = JsonUtils.fromJson(json, SDKBidResponseEntity.class);
        // The success flag is read after parseBidData, in the same order the bid request uses.
        reply.parseBidData();
        return reply.isSuccess();
    }

    private static RCConfigEntity config(String criteoPreBid, String noxPreBid) {
        return new RCConfigEntity("p", "Telnono", "a", "s", null, criteoPreBid, noxPreBid,
                null, null, null, null, null);
    }
}
