/*
 * Schedules delayed ad re-requests per placement on the main thread for two tiers, high and low,
 * which use the same logic but keep separate maps. Each handle call counts down a per-placement
 * budget taken from CacheConfigManager. The first call seeds the remaining count and the total,
 * and later calls decrement the count. When the count reaches zero, the request time is recorded
 * with SdkLimitManager and nothing more is posted. Otherwise a Runnable is posted after the
 * configured interval and stored so that cancel can remove it; when it runs, it clears the waiting
 * flag and calls AdRequestManager.requestAd. Getters report the attempt number, the start time and
 * the waiting state, and clear or cancel drops the count so the next handle call starts a new
 * budget.
 */
package com.talvirio.sdk.adcache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvirio.sdk.SdkLimitManager;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.entity.AdRequestTempEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.log.AdLogger;

import java.util.HashMap;
import java.util.Map;

public class RetryManager {

    /**
     * Created lazily by getInstance, but the constructor is public, so another instance would keep
     * its own separate maps.
     */
    private static RetryManager instance;
    /**
     * Bound to the main looper, so retry runnables, and the requestAd calls they make, run on the
     * UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Remaining high-tier retries per placement. Once the count reaches zero its key stays in the
     * map, and only clearHighRetry removes it so the next handle call starts a fresh budget.
     */
    private Map<String, Integer> highRetryTimes;
    /**
     * Set to true on each handle call, and set back to false when the budget runs out or the
     * posted retry runs.
     */
    private Map<String, Boolean> highRetryWaiting;
    /**
     * Budget recorded at seeding, which getHighRetryCount combines with the remaining count to
     * give the attempt number.
     */
    private Map<String, Integer> highRetryTotalTimes;
    /**
     * Wall-clock milliseconds when the last retry was scheduled, or 0 after the budget ran out.
     */
    private Map<String, Long> highRetryStartTime;
    private Map<String, Integer> lowRetryTimes;
    private Map<String, Boolean> lowRetryWaiting;
    private Map<String, Integer> lowRetryTotalTimes;
    private Map<String, Long> lowRetryStartTime;
    /**
     * The pending runnable per placement, kept so that cancel can remove it from the handler.
     */
    private Map<String, Runnable> highRetryTasks;
    private Map<String, Runnable> lowRetryTasks;

    public RetryManager() {

        highRetryTimes = new HashMap<>();
        highRetryWaiting = new HashMap<>();
        highRetryTotalTimes = new HashMap<>();
        highRetryStartTime = new HashMap<>();
        lowRetryTimes = new HashMap<>();
        lowRetryWaiting = new HashMap<>();
        lowRetryTotalTimes = new HashMap<>();
        lowRetryStartTime = new HashMap<>();
        highRetryTasks = new HashMap<>();
        lowRetryTasks = new HashMap<>();
    }

    public static RetryManager getInstance() {
        if (instance == null) {
            instance = new RetryManager();
        }
        return instance;
    }


    public void handleHighRetry(AdRequestTempEntity entity) {

        if (entity == null) {
            return;
        }

        String placementId = entity.getPlacementId();

        if (TextUtils.isEmpty(placementId)) {
            return;
        }

        // The flag is set before the budget check, so it is true while a retry is pending and is
        // reset below if the budget is exhausted.
        highRetryWaiting.put(placementId, true);

        // The first call for a placement only seeds the budget and schedules a retry. Each later
        // call decrements the count first.
        if (highRetryTimes.containsKey(placementId)) {

            Integer integer = highRetryTimes.get(placementId);

            int tempCount = integer == null ? 0 : integer;

            // With a budget of 3, the calls go seed 3 and schedule, 3 to 2 and schedule, 2 to 1
            // and schedule, then 1 to 0 and stop, which gives three retries. Once the count sits
            // at 0, every further call lands here again and records the request time again.
            if (tempCount <= 1) {
                SdkLimitManager.getInstance().setHighRequestTime(placementId);
                // set retry time =0
                highRetryTimes.put(placementId, 0);

                highRetryWaiting.put(placementId, false);
            } else {

                int retryNum = tempCount - 1;

                highRetryTimes.put(placementId, retryNum);
            }


        } else {
            //need retry , set retry time
            int hightTime = CacheConfigManager.getInstance().getRetryTime(placementId);

            highRetryTimes.put(placementId, hightTime);

            highRetryTotalTimes.put(placementId, hightTime);

        }

        Integer retryTime = highRetryTimes.get(placementId);

        // A configured budget of 0 stops on the first call without recording the request time. The
        // next call then records it through the branch above.
        if (retryTime != null && retryTime == 0) {

            highRetryStartTime.put(placementId, 0L);
            return;
        }

        AdLogger.debug("wait for high retry,retry time:" + highRetryTimes.get(placementId) + ",isHighRetryWaiting:" + highRetryWaiting.get(placementId));

        highRetryStartTime.put(placementId, System.currentTimeMillis());

        // The configured interval is in seconds and is converted to milliseconds; for example, 5
        // becomes 5000.
        startHighRetry(entity.getAdSize(), placementId, entity.getNativeType(),
                CacheConfigManager.getInstance().getRetryInterval(placementId) * 1000);

    }


    public void startHighRetry(final AdSize adSize, final String placementId, final int network, final int waitTime) {

        AdLogger.debug("start high retry,placementId:" + placementId + ",interval:" + waitTime);

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        final Runnable r = new Runnable() {
            @Override
            public void run() {

                // Waiting state and the stored task are cleared before requestAd, so they already
                // show no pending retry while the request runs.
                highRetryWaiting.put(placementId, false);

                highRetryTasks.remove(placementId);

                // The second argument is the only difference from the low tier's request.
                AdRequestManager.getInstance().requestAd(1, 1, adSize, placementId, network);
            }
        };
        // A task already stored for this placement is replaced in the map by the new runnable.
        highRetryTasks.put(placementId, r);
        mainHandler.postDelayed(r, waitTime);
    }

    public void cancelHighRetry(String placementId) {

        // Only the remaining count is removed. After that, isHighRetryWaiting returns false and
        // the next handle call seeds a new budget.
        clearHighRetry(placementId);

        if (highRetryTasks.containsKey(placementId)) {
            Runnable r = highRetryTasks.get(placementId);
            if (r != null) {
                // The runnable is taken off the handler, but its entry stays in highRetryTasks.
                mainHandler.removeCallbacks(r);
            }
        }

    }

    /**
     * Mirrors handleHighRetry on the low-tier maps and calls setLowRequestTime when the budget
     * runs out.
     */
    public void handleLowRetry(AdRequestTempEntity entity) {

        if (entity == null) {
            return;
        }

        String placementId = entity.getPlacementId();

        if (TextUtils.isEmpty(placementId)) {
            return;
        }

        lowRetryWaiting.put(placementId, true);

        if (lowRetryTimes.containsKey(placementId)) {

            Integer integer = lowRetryTimes.get(placementId);

            int tempCount = integer == null ? 0 : integer;

            if (tempCount <= 1) {
                SdkLimitManager.getInstance().setLowRequestTime(placementId);
                // set retry time =0
                lowRetryTimes.put(placementId, 0);

                lowRetryWaiting.put(placementId, false);
            } else {

                int retryNum = tempCount - 1;

                lowRetryTimes.put(placementId, retryNum);
            }


        } else {
            //need retry , set retry time
            int lowTime = CacheConfigManager.getInstance().getRetryTime(placementId);

            lowRetryTimes.put(placementId, lowTime);

            lowRetryTotalTimes.put(placementId, lowTime);

        }

        Integer retryTime = lowRetryTimes.get(placementId);

        if (retryTime != null && retryTime == 0) {

            lowRetryStartTime.put(placementId, 0L);
            return;
        }

        AdLogger.debug("wait for low retry,retry time:" + lowRetryTimes.get(placementId) + ",isLowRetryWaiting:" + lowRetryWaiting.get(placementId));

        lowRetryStartTime.put(placementId, System.currentTimeMillis());

        startLowRetry(entity.getAdSize(), placementId, entity.getNativeType(),
                CacheConfigManager.getInstance().getRetryInterval(placementId) * 1000);

    }


    public void startLowRetry(final AdSize adSize, final String placementId, final int network, final int waitTime) {

        AdLogger.debug("start low retry,placementId:" + placementId + ",interval:" + waitTime);

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        final Runnable r = new Runnable() {
            @Override
            public void run() {

                lowRetryWaiting.put(placementId, false);

                lowRetryTasks.remove(placementId);

                // Matches the high-tier runnable except that the second argument is 0.
                AdRequestManager.getInstance().requestAd(1, 0, adSize, placementId, network);
            }
        };
        lowRetryTasks.put(placementId, r);
        mainHandler.postDelayed(r, waitTime);
    }

    public void cancelLowRetry(String placementId) {

        clearLowRetry(placementId);

        if (lowRetryTasks.containsKey(placementId)) {
            Runnable r = lowRetryTasks.get(placementId);
            if (r != null) {
                mainHandler.removeCallbacks(r);
            }
        }

    }


    /**
     * The attempt number is total minus remaining plus 1. With a total of 3, a remaining count of
     * 3, 2 or 1 gives 1, 2 or 3. When the count is 0, cleared or never seeded, the result is 0.
     */
    public int getHighRetryCount(String placementId) {

        int total = 0;
        int now = 0;

        if (highRetryTotalTimes.containsKey(placementId)) {

            Integer integer = highRetryTotalTimes.get(placementId);

            total = integer == null ? 0 : integer;
        }

        if (highRetryTimes.containsKey(placementId)) {
            Integer integer = highRetryTimes.get(placementId);
            now = integer == null ? 0 : integer;
        }

        if (total != 0 && now != 0) {

            int tempRetry = total - now + 1;

            if (tempRetry > 0) {
                return tempRetry;
            }
        }

        return 0;
    }


    /**
     * Returns -1 if no retry was ever handled for the placement, 0 after the budget ran out, and
     * otherwise the schedule time in milliseconds.
     */
    public long getHighRetryTime(String placementId) {

        long retryTime = -1;

        if (highRetryStartTime.containsKey(placementId)) {
            Long aLong = highRetryStartTime.get(placementId);
            retryTime = aLong == null ? -1 : aLong;
        }

        return retryTime;
    }


    /**
     * Same calculation as getHighRetryCount on the low-tier maps.
     */
    public int getLowRetryCount(String placementId) {

        int total = 0;
        int now = 0;

        if (lowRetryTotalTimes.containsKey(placementId)) {

            Integer integer = lowRetryTotalTimes.get(placementId);

            total = integer == null ? 0 : integer;
        }

        if (lowRetryTimes.containsKey(placementId)) {
            Integer integer = lowRetryTimes.get(placementId);
            now = integer == null ? 0 : integer;
        }

        if (total != 0 && now != 0) {

            int tempRetry = total - now + 1;

            if (tempRetry > 0) {
                return tempRetry;
            }
        }

        return 0;
    }


    /**
     * Same -1, 0 or milliseconds result as getHighRetryTime, for the low tier.
     */
    public long getLowRetryTime(String placementId) {

        long retryTime = -1;

        if (lowRetryStartTime.containsKey(placementId)) {
            Long aLong = lowRetryStartTime.get(placementId);
            retryTime = aLong == null ? -1 : aLong;
        }

        return retryTime;
    }


    /**
     * @return true:等待 假：等待结束
     */
    public boolean isHighRetryWaiting(String placementId) {

        Integer retryTime = highRetryTimes.get(placementId);
        Boolean isWaiting = highRetryWaiting.get(placementId);

        // A retry counts as waiting only when the placement still has a non-zero remaining count
        // and its flag is true, so exhausted or cleared placements report false.
        return retryTime != null && retryTime != 0 && isWaiting != null && isWaiting == true;
    }


    public boolean isLowRetryWaiting(String placementId) {

        Integer retryTime = lowRetryTimes.get(placementId);
        Boolean isWaiting = lowRetryWaiting.get(placementId);

        return retryTime != null && retryTime != 0 && isWaiting != null && isWaiting == true;
    }

    /**
     * Only the remaining count is removed. The total, waiting flag, start time and stored task
     * stay in place.
     */
    public void clearHighRetry(String placementId) {
        highRetryTimes.remove(placementId);
    }

    public void clearLowRetry(String placementId) {
        lowRetryTimes.remove(placementId);
    }

}
