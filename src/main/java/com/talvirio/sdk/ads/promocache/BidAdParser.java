/*
 * Turns a bid response's ad list into PromoAd objects, one per OfflineAd, and fills each one from
 * its parsed VAST data. parseEntity creates and queues every PromoAd up front, then hands each
 * ad's markup to AgreementManager with a fixed 300x300 size. Success and failure counters shared
 * by all the callbacks decide when the batch is done. onSuccess receives the whole list, including
 * entries whose parse failed and were never filled; onFailure fires only when every entry failed.
 */
package com.talvirio.sdk.ads.promocache;

import com.talvirio.sdk.ads.entity.PromoAd;
import com.talvirio.sdk.agreement.AgreementAdSize;
import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementParseListener;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.agreement.vast.VideoAdMediaFileEntity;
import com.talvirio.sdk.entity.OfflineAd;
import com.talvirio.sdk.entity.SDKBidResponseEntity;

import java.util.LinkedList;
import java.util.List;

public class BidAdParser {

    /**
     * Counted across all callbacks of a parseEntity call; when their sum reaches the ad count, the
     * batch is complete. These counters are never reset on the instance.
     */
    int successCount = 0;
    int failureCount = 0;
    /**
     * Holds every PromoAd in response order, filled or not; this is the list handed to the
     * callback.
     */
    LinkedList<PromoAd> parsedAds = new LinkedList<>();

    /**
     * Only the first media file is used, cast to VideoAdMediaFileEntity. loadSuccess is set to
     * true here, so entries whose parse failed keep their default.
     */
    private void fillVideoInfo(VastEntity entity, PromoAd promoAd) {
        promoAd.setAdSourceType("video");
        promoAd.setAdSourceUrl(((VideoAdMediaFileEntity) entity.getMediaFiles().get(0)).getMediaFile());

        promoAd.setImpressionTrackLink(entity.getImpression());
        promoAd.setClickTrackLink(entity.getClickThrough());
        promoAd.setImpressionTracks(entity.getImptrackers());

        promoAd.setAdName(entity.getAdTitle());

        promoAd.setLoadSuccess(true);
    }

    /**
     * Runs before parsing, so even entries whose parse fails carry the ad id, and the bundle as
     * their package name.
     */
    private void fillOfflineInfo(OfflineAd offlineAd, PromoAd promoAd) {
        promoAd.setAdId(offlineAd.getAdId());

        promoAd.setAdPackageName(offlineAd.getBundle());
    }

    public void parseEntity(SDKBidResponseEntity entity, final ParseCallback callback) {
        List<OfflineAd> ads = entity.getAdDatas();

        // A null or empty ad list returns without calling either callback.
        if (ads != null && ads.size() > 0) {
            final int count = ads.size();
            int i = 0;

            while (i < count) {
                OfflineAd ad = ads.get(i);

                final PromoAd promoAd = new PromoAd();
                fillOfflineInfo(ad, promoAd);

                // Added before parsing starts, so the list order matches the response order
                // whatever order the callbacks arrive in.
                parsedAds.add(promoAd);

                AgreementAdSize size = new AgreementAdSize(300, 300);

                AgreementManager.getInstance().parseAgreementData(size, ad.getAdData(), new AgreementParseListener() {
                    @Override
                    public void onParseSuccess(VastEntity entity) {
                        successCount++;

                        fillVideoInfo(entity, promoAd);

                        // Completion fires once, after the last callback. If the last callback
                        // is a failure while an earlier one succeeded, it is reported as a
                        // success from the failure callback.
                        if (successCount + failureCount >= count) {
                            if (callback != null) {
                                callback.onSuccess(parsedAds);
                            }
                        }
                    }

                    @Override
                    public void onParseFailed() {
                        failureCount++;

                        // Example with 3 ads: results F, F, F make the third failure reach 3, so
                        // onFailure fires. Results S, F, F leave failureCount at 2 and the sum at
                        // 3, so onSuccess fires with three entries, one of them filled.
                        if (failureCount >= count) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        } else if (successCount + failureCount >= count) {
                            if (callback != null) {
                                callback.onSuccess(parsedAds);
                            }
                        }
                    }

                    @Override
                    public void onParseCanceled() {}

                    @Override
                    public void onStartParse() {}
                });

                i++;
            }
        }
    }

    public interface ParseCallback {
        void onSuccess(LinkedList<PromoAd> ads);
        void onFailure();
    }
}
