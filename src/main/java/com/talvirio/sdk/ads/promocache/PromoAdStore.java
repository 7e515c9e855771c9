/*
 * Keeps, per placement id, a growing list of cached PromoAds and a cursor into that list, so shown
 * ads rotate round-robin. addAd appends; peekAd returns the ad at the cursor without moving it;
 * pollAd returns it and advances the cursor, wrapping to 0. A missing cursor counts as 0, and
 * shown code never removes ads.
 */
package com.talvirio.sdk.ads.promocache;

import com.talvirio.sdk.ads.entity.PromoAd;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 缓存及页面展示广告的存储池
 */
public class PromoAdStore {

    private static PromoAdStore instance;

    /**
     * Cursor per placement; an absent entry is treated as 0.
     */
    private Map<String, Integer> indexByPlacement;
    private Map<String, LinkedList<PromoAd>> adsByPlacement;

    public PromoAdStore() {
        indexByPlacement = new HashMap<>();
        adsByPlacement = new HashMap<>();
    }

    public static PromoAdStore getInstance() {
        if (instance == null) {
            instance = new PromoAdStore();
        }

        return instance;
    }

    /**
     * 获取将要展示的广告数据（不移动索引）
     */
    public PromoAd peekAd(String placementId) {
        if (adsByPlacement.containsKey(placementId)) {
            LinkedList<PromoAd> ads = adsByPlacement.get(placementId);

            if (ads != null && ads.size() > 0) {
                int index = 0;
                if (indexByPlacement.containsKey(placementId)) {
                    Object o = indexByPlacement.get(placementId);

                    if (o != null) {
                        index = (int) o;
                    }
                }

                // A cursor at or past the list size yields null instead of throwing.
                if (ads.size() > index) {
                    return ads.get(index);
                }
            }
        }

        return null;
    }

    /**
     * 添加缓存的广告
     */
    public void addAd(String placementId, PromoAd ad) {
        LinkedList<PromoAd> ads = null;
        if (adsByPlacement.containsKey(placementId)) {
            ads = adsByPlacement.get(placementId);
        }

        // The first ad for a placement creates its list; for an existing list, the put re-stores
        // the same object.
        if (ads == null) {
            ads = new LinkedList<>();
        }

        ads.add(ad);

        adsByPlacement.put(placementId, ads);
    }

    /**
     * 获取将要展示的内容，并将索引移到下一条（到末尾后回到0）
     */
    public PromoAd pollAd(String placementId) {
        if (adsByPlacement.containsKey(placementId)) {
            LinkedList<PromoAd> ads = adsByPlacement.get(placementId);

            if (ads != null && ads.size() > 0) {
                int index = 0;
                if (indexByPlacement.containsKey(placementId)) {
                    Object o = indexByPlacement.get(placementId);

                    if (o != null) {
                        index = (int) o;
                    }
                }

                PromoAd ad = ads.get(index);

                // Example with 3 ads: cursor 2 returns ads[2], ++index gives 3, which equals the
                // size, so the cursor resets to 0. Cursor 0 returns ads[0] and the cursor becomes
                // 1.
                if (ads.size() != (++index)) {
                    indexByPlacement.put(placementId, index);
                } else {
                    indexByPlacement.put(placementId, 0);
                }

                return ad;
            }
        }

        return null;
    }
}
