/*
 * Processes the revenue of each paid ad impression passed to notifyAdRevenue. The impression is
 * sent to FirebaseLog, then added to two totals stored with SpUtils. "revenueCache" covers a
 * configurable period of days and fires top-percent events as the total crosses configured
 * thresholds. "revenueCache3" fires a total-revenue event and restarts from zero each time it
 * reaches a threshold. The registered OnAdRevenueListener is notified last.
 */
package com.talvirio.sdk.ads;

import android.content.Context;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.export.listener.OnAdRevenueListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.utils.SpUtils;

public class RevenueTracker {
    private OnAdRevenueListener revenueListener;
    private static RevenueTracker instance;

    /**
     * Creates the shared tracker on the first call; the listener set on it applies to every later
     * notification.
     */
    public static RevenueTracker getInstance(){
        if (instance==null){
            instance = new RevenueTracker();
        }
        return instance;
    }

    /**
     * Fires for every threshold this step crosses, not just the highest. With thresholds 0.1, 0.2
     * and 0.3, a cached 0.15 and a new 0.35 trigger indices 1 and 2, the Top40 and Top30 events.
     * Index i also selects the i-th Adjust token when that many tokens are configured.
     */
    private void trackRevenueTopPercent(float cacheRevenue, float currentRevenue) {
        AdLogger.logWithTag("FirebaseLog","cacheRevenue:"+cacheRevenue+",currentRevenue:"+currentRevenue);
        double[] revenueTopThreshold = RCConfigManager.getInstance().getRevenueTopThreshold();
        if(revenueTopThreshold == null){
            return;
        }
        String[] topPercentAdjustToken = Telnono.getInstance().getTelnonoOptions().getTopPercentAdjustToken();
        String event = null;
        for(int i = 0;i < revenueTopThreshold.length;i++){
            double revenueThreshold = revenueTopThreshold[i];
            //The cached revenue is lower than the current threshold, and new revenue higher than the current threshold
            if(cacheRevenue < revenueThreshold && currentRevenue >= revenueThreshold){
                AdLogger.logWithTag("FirebaseLog","log cacheRevenue:"+cacheRevenue+",currentRevenue:"+currentRevenue+",revenueThreshold:"+revenueThreshold);
                switch(i){
                    case 0:
                        event = "AdLTV_OneDay_Top50Percent";
                        break;
                    case 1:
                        event = "AdLTV_OneDay_Top40Percent";
                        break;
                    case 2:
                        event = "AdLTV_OneDay_Top30Percent";
                        break;
                    case 3:
                        event = "AdLTV_OneDay_Top20Percent";
                        break;
                    case 4:
                        event = "AdLTV_OneDay_Top10Percent";
                        break;
                }

                if(topPercentAdjustToken != null && topPercentAdjustToken.length > i){
                    FirebaseLog.getInstance().adjustTrack(topPercentAdjustToken[i]);
                }
                FirebaseLog.getInstance().trackUserRevenuePercent(event, currentRevenue, revenueThreshold);
            }
        }

    }

    /**
     * Starts a new period when none has begun (a stored start of 0) or when the configured number
     * of days has passed since the start. For example, with 1 day and a start at T, the total is
     * kept until T + 86 400 000 ms, and the first call from then on resets it.
     */
    private void checkRevenueSummaryPeriod(Context context) {
        long startTime = SpUtils.getLong(context, "revenueCacheStartTime", 0);
        if(startTime != 0){
            //revenue time
            long summaryTime = RCConfigManager.getInstance().getRevenueSummaryTime() * 24 * 60 * 60 * 1000L;
            if(System.currentTimeMillis() - (startTime + summaryTime) < 0){
                return;
            }
            AdLogger.logWithTag("FirebaseLog","is over time");
        }

        //reset cache total revenue & time
        resetRevenueCache(context);

    }

    /**
     * Gives up for a null ad, or when no MainContext or Android context is available, because both
     * totals are read and written through that context.
     */
    private void recordRevenue(NoxAd ad) {
        if(ad == null){
            return;
        }
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if(mainContext == null){
            return;
        }
        Context context = mainContext.getContext();
        if (context==null){
            return;
        }

        double revenue = ad.getRevenue();
        AdLogger.logWithTag("FirebaseLog","record revenue :"+revenue);
        // Zero or negative revenue changes neither the period nor the sum.
        if(revenue <= 0){
            return;
        }

        // The period check runs before the addition, so revenue arriving after a period ends is
        // counted in the new period.
        checkRevenueSummaryPeriod(context);

        float cacheRevenue = SpUtils.getFloat(context, "revenueCache", 0);
        float revenueFloat = (float) (cacheRevenue + revenue);


        SpUtils.putFloat2(context,"revenueCache", revenueFloat);

        // Receives the total before and after this ad, so only the thresholds crossed by this ad
        // fire.
        trackRevenueTopPercent(cacheRevenue,revenueFloat);
    }

    private void resetRevenueCache(Context context) {
        SpUtils.putFloat2(context,"revenueCache", 0);
        SpUtils.putLong2(context,"revenueCacheStartTime", System.currentTimeMillis());
    }


    /**
     * Accumulates into "revenueCache3" with no period. Unlike recordRevenue, it also adds zero or
     * negative revenue.
     */
    private void recordRevenueThreshold(NoxAd ad){
        if(ad == null){
            return;
        }
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if(mainContext == null){
            return;
        }
        Context context = mainContext.getContext();
        if (context==null){
            return;
        }

        double revenue = ad.getRevenue();
        AdLogger.logWithTag("FirebaseLog","record revenue3 :"+revenue);

        float cacheRevenue = SpUtils.getFloat(context, "revenueCache3", 0);
        float revenueFloat = (float) (cacheRevenue + revenue);
        double threshold = RCConfigManager.getInstance().getRevenueThreshold();
        // A missing or non-positive configured threshold falls back to 0.01.
        if(threshold <= 0){
            threshold = 0.01;
        }
        // With a threshold of 0.5, a stored 0.25 plus 0.25 reaches it, so 0.5 is reported and the
        // store returns to 0; adding 0.125 instead stores 0.375. Any amount above the threshold is
        // not carried forward.
        if(revenueFloat >= threshold){
            SpUtils.putFloat2(context,"revenueCache3", 0);
            FirebaseLog.getInstance().trackTotalRevenue(revenueFloat, threshold);
        }else{
            SpUtils.putFloat2(context,"revenueCache3", revenueFloat);
        }
    }
    public void setRevenueListener(OnAdRevenueListener listener){
        this.revenueListener = listener;
    }
    /**
     * Runs the four tracking steps before the listener, so the listener is called only after both
     * totals have been updated.
     */
    public void notifyAdRevenue(NoxAd ad) {
        //Record revenue data
        FirebaseLog.getInstance().trackImpressionRevenue(ad);
        //Adjust record
        FirebaseLog.getInstance().adjustTrackImpressionRevenue(ad);
        //record revenue summary and percent
        recordRevenue(ad);
        //record revenue >threshold custom event
        recordRevenueThreshold(ad);
        //SDK revenue callback
        if(revenueListener != null){
            revenueListener.onPaid(ad);
        }
    }

}
