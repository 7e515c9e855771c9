package com.talvirio.sdk.ads.bidding.dsp;

import android.text.TextUtils;

import com.talvirio.sdk.log.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the DSP bids received per placement. Bids are written from the pool thread that handles
 * the bid response and read on the main thread, so every access is synchronized.
 */
public class DspBidManager {

    private static DspBidManager instance;

    private final Map<String, List<DspBid>> bids = new HashMap<>();
    /**
     * Keeps one id per placement, so a newer request replaces it. Bids already stored keep the id
     * they were given.
     */
    private final Map<String, String> notifyIds = new HashMap<>();

    public static synchronized DspBidManager getInstance() {
        if (instance == null) {
            instance = new DspBidManager();
        }
        return instance;
    }

    /**
     * Remembers the notify id sent with the pending bid request of the placement.
     */
    public synchronized void setBidderNotifyId(String pid, String id) {
        notifyIds.put(pid, id);
    }

    /**
     * Stores a bid; a bid without a notify id gets the one of its placement's request.
     */
    public synchronized void putBid(String pid, DspBid bid) {
        if (bid == null) {
            return;
        }
        if (TextUtils.isEmpty(bid.getBidderNotifyId())) {
            // The result stays null when no notify id was set for the placement.
            bid.setBidderNotifyId(notifyIds.get(pid));
        }
        List<DspBid> list = bids.get(pid);
        if (list == null) {
            list = new ArrayList<>();
            bids.put(pid, list);
        }
        list.add(bid);
    }

    /**
     * A list emptied by consumeBid stays in the map, which is why emptiness is checked as well as
     * null.
     */
    public synchronized boolean hasBid(String pid) {
        List<DspBid> list = bids.get(pid);
        return list != null && !list.isEmpty();
    }

    /**
     * The stored bid with the highest price, or null when the placement has none.
     */
    public synchronized DspBid getMaxPriceBid(String pid) {
        List<DspBid> list = bids.get(pid);
        if (list == null) {
            return null;
        }
        DspBid max = null;
        for (DspBid bid : list) {
            // The comparison is strict, so on equal prices the earlier stored bid wins. For prices
            // 1.5, 2.0, 2.0 the first 2.0 is returned. An empty list gives null.
            if (max == null || bid.getPrice() > max.getPrice()) {
                max = bid;
            }
        }
        return max;
    }

    /**
     * Removes the highest bid, the one about to be shown.
     */
    public synchronized void consumeBid(String pid) {
        // Java monitors are reentrant, so calling the synchronized getMaxPriceBid here does not
        // block.
        DspBid max = getMaxPriceBid(pid);
        if (max != null) {
            // DspBid does not override equals, so exactly the chosen instance is removed.
            bids.get(pid).remove(max);
        }
    }

    /**
     * A winner result was built for the placement's bid. There is no endpoint to notify, so the
     * result is only logged.
     */
    public synchronized void notifyBidResult(String pid) {
        AdLogger.log("DspBidManager notify bid result pid:" + pid + ",notifyId:" + notifyIds.get(pid));
    }
}
