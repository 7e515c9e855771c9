/*
 * Enforces two throttles on ad loading: a daily click cap keyed by a per-install id, and a minimum
 * interval between successive high and low ad requests for each placement id. Click totals and the
 * last cap-check time are kept in static maps. Once setContext has supplied a context, they are
 * also stored through SpUtils under "click_limit_times" and "last_limit_time" plus the id, so they
 * survive restarts. postRequest reads the per-pid times stored by setHighRequestTime and
 * setLowRequestTime, then either starts a request at once or posts a HighRequestTask or
 * LowRequestTask to a main-looper Handler. The task is tracked in waitingRequests until
 * startHighRequest or startLowRequest removes it, or until cancelWaitingRequest drops it.
 */
package com.talvirio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvirio.sdk.adcache.AdRequestManager;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.entity.AdRequestTempEntity;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.DateUtils;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.SpUtils;
import com.talvirio.sdk.utils.UserFeatureHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkLimitManager {

    public static SdkLimitManager instance;
    private static Context appContext;


    /**
     * In-memory click totals keyed by the value of getUniqueId, mirroring the stored
     * "click_limit_times" entries. A missing key means the total has not yet been loaded from
     * storage.
     */
    private static Map<String, Integer> clickCounts = new HashMap<>();
    private static String uniqueId;
    /**
     * Last time, in ms since epoch, that isClickLimited checked the cap, keyed like clickCounts.
     * getLastLimitTime consults it before storage.
     */
    public static Map<String, Long> lastLimitTimes = new HashMap<>();
    /**
     * Returns the shared instance, creating it on the first call. The constructor is public, so
     * other instances can exist; they all share the static maps below, but each has its own
     * Handler.
     */
    public static SdkLimitManager getInstance() {
        if(instance == null){
            instance = new SdkLimitManager();
        }
        return instance;
    }
    public void setContext(Context context){
        appContext = context;
    }


    private static final Object countLock = new Object();
    /**
     * Pending or running request tasks keyed by pid plus "high" or "low". An entry stops
     * postRequest from scheduling another task of the same kind for that pid until
     * startHighRequest or startLowRequest removes it.
     */
    private static  Map<String, Runnable> waitingRequests = new HashMap<>();
    private static final Object highLock = new Object();
    private static final Object lowLock = new Object();

    /**
     * Time in ms of the latest high and low request per pid, set through setHighRequestTime and
     * setLowRequestTime. A pid with no entry reads as 0.
     */
    private static Map<String, Long> highRequestTimes = new HashMap<>();
    private static Map<String, Long> lowRequestTimes = new HashMap<>();


    private Map<String, Boolean> highResponseTimes = new HashMap<>();
    private Map<String, Boolean> lowResponseTimes = new HashMap<>();
    private Map<String, Integer> highPrecacheCounts = new HashMap<>();
    private Map<String, Integer> highRealCacheCounts = new HashMap<>();
    /**
     * Bound to the main looper, so delayed request tasks run on the main thread.
     */
    private Handler handler;

    public SdkLimitManager(){
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * Removes both pending tasks for pid from the Handler queue and from waitingRequests, so a
     * later postRequest schedules afresh; a pid with nothing waiting is left as it is. The casts
     * hold because postRequest stores only a HighRequestTask under the "high" key and only a
     * LowRequestTask under the "low" key.
     */
    public void cancelWaitingRequest(String pid){
        AdLogger.log("[SDKLimitManager]cancelWaitingRequest ----pid:" + pid);
        if(waitingRequests.containsKey(pid + "high")){
            HighRequestTask task = (HighRequestTask) waitingRequests.get(pid + "high");
            if (task != null) {
                handler.removeCallbacks(task);
            }
            AdLogger.log("[SDKLimitManager]cancelWaitingRequest high cancel----pid:" + pid);
            waitingRequests.remove(pid + "high");
        }
        if(waitingRequests.containsKey(pid + "low")){
            LowRequestTask task = (LowRequestTask) waitingRequests.get(pid + "low");
            if (task != null) {
                handler.removeCallbacks(task);
            }
            AdLogger.log("[SDKLimitManager]cancelWaitingRequest low cancel----pid:" + pid);
            waitingRequests.remove(pid + "low");
        }
    }


    /**
     * Reads the stored click total for key, returning 0 when nothing is stored or setContext has
     * not supplied a context.
     */
    public int loadClickLimitTimes(String key){
        if(appContext != null){
            return SpUtils.getInt(appContext, "click_limit_times" + key, 0);
        }
        return 0;
    }

    /**
     * Always updates the in-memory time, but writes it to storage only when a context is set;
     * without one, the value is lost on restart.
     */
    public void saveLastLimitTime(String key , long time){
        lastLimitTimes.put(key, time);
        if(appContext != null){
            SpUtils.putLong2(appContext, "last_limit_time" + key, time);
        }
    }
    public void saveClickLimitTimes(String key , int count){
        if(appContext != null){
            SpUtils.putInt2(appContext, "click_limit_times" + key, count);
        }
    }

    /**
     * Prefers the in-memory time and falls back to storage when that time is missing, null or not
     * positive. An empty key, or no stored value, gives 0.
     */
    public long getLastLimitTime(String key){
        if(TextUtils.isEmpty(key)){
            return 0;
        }
        long time = 0;
        if(lastLimitTimes.containsKey(key)){
            try{
                if(lastLimitTimes.get(key)!=null){
                    time = (long) lastLimitTimes.get(key);
                }else{
                    time = 0;
                }
            }catch(Exception e){
                time = 0;
            }

        }

        if(time > 0){
            return time;
        }
        if(appContext != null){
           return SpUtils.getLong(appContext, "last_limit_time" + key, 0);
        }
        return time;

    }


    /**
     * True only when a nonzero limit is configured, networkSourceName is in the click placement
     * list, and today's count has reached the limit. A placement not in the list, or a null list,
     * is never limited here.
     */
    public boolean isClickLimited(String adUnitId, String networkSourceName) {
        int limit = CacheConfigManager.getInstance().getClickLimit();
        if (limit == 0) {
            return false;
        }

        // Counts are per install, not per ad unit: every listed network shares the one total
        // stored under the unique id.
        String key = getUniqueId();
        List<String> clickPlacements = CacheConfigManager.getInstance().getNetworkNames();
        if(clickPlacements != null && clickPlacements.contains(networkSourceName)){
            long lastLimitTime =getLastLimitTime(key);
            // When the last check fell on an earlier day, the total is zeroed in storage and in
            // memory before the comparison, so the previous day's clicks no longer count.
            if(DateUtils.isNewDay(lastLimitTime)){
                saveClickLimitTimes(key, 0);
                clickCounts.put(key, 0);
            }
            // Stamped on every check of a listed network, so the next day test compares against
            // this moment rather than against the last click.
            saveLastLimitTime(key, System.currentTimeMillis());
            int count = getClickCount();

            // With a limit of 5, a count of 5 or more marks the placement as limited, while a
            // count of 4 does not.
            if (limit <= count) {
                return true;
            }
        }

        return false;
    }
    /**
     * Looks in memory first, then in storage. A stored total is cached only when positive, so a
     * zero total is read from storage again on each call. Any exception yields 0.
     */
    public int getClickCount(){
        try{
            int count = 0;
            String key = getUniqueId();
            if(clickCounts.containsKey(key)){
                Object objCount = clickCounts.get(key);
                if(objCount != null){
                    count = (int) objCount;
                }
                return count;
            }
            count = loadClickLimitTimes(key);
            if(count > 0){
                clickCounts.put(key,count);
                return count;
            }
            return 0;
        }catch(Exception e){
            return 0;
        }
    }

    /**
     * Ignores empty ids. Unlike isClickLimited, a null network list does not stop counting; only a
     * non-null list that lacks networkSourceName skips the click.
     */
    public void recordClick( String adUnitId, String networkSourceName) {
        if (TextUtils.isEmpty(adUnitId) || TextUtils.isEmpty(networkSourceName)) {
            return;
        }
        List<String> clickPlacements = CacheConfigManager.getInstance().getNetworkNames();
        if(clickPlacements != null && !clickPlacements.contains(networkSourceName)){
            return;
        }
        // The read, the increment and both writes happen under countLock, which serializes
        // concurrent recordClick calls. A total not yet in memory is first loaded from storage, so
        // a stored 3 becomes 4 in both memory and storage.
        synchronized (countLock) {
            String key = getUniqueId();
            int count = 0;
            try{
                if(clickCounts.containsKey(key)){
                    Object objCount = clickCounts.get(key);
                    if(objCount != null){
                        count = (int) objCount;
                    }

                }else{
                    count = loadClickLimitTimes(key);
                }
            }catch(Exception e){
                count = 0;
            }
            count += 1;
            clickCounts.put(key,count);
            saveClickLimitTimes(key,count);

        }
    }

    /**
     * Returns 0 for a pid that was never stamped, which makes the offset in postRequest huge, so
     * the interval counts as long past.
     */
    public long getHighLastRequestTime(String pid){
        long time = 0;
        if(highRequestTimes.containsKey(pid)){
            try{
                if(highRequestTimes.get(pid) != null){
                    time = (long) highRequestTimes.get(pid);
                }
            }catch(Exception e){
                time = 0;
            }
        }
        return time;
    }
    public long getLowLastRequestTime(String pid){
        long time = 0;
        if(lowRequestTimes.containsKey(pid)){
            try{
                if(lowRequestTimes.get(pid) != null){
                    time = (long) lowRequestTimes.get(pid);
                }
            }catch(Exception e){
                time = 0;
            }

        }
        return time;
    }
    /**
     * The configured interval for pid, in seconds, since postRequest multiplies it by 1000 to
     * compare it with millisecond offsets.
     */
    public int getRequestDelay(String pid){
        return  CacheConfigManager.getInstance().getRequestInterval(pid);
    }

    public boolean hasRequestDelay(String pid){
        return getRequestDelay(pid) > 0;
    }

    /**
     * Treats the high and low kinds independently with the same rule. If a task of that kind is
     * already waiting for pid, nothing happens; otherwise the task is registered, then run at once
     * if the interval has passed, or posted for the remaining time. For example, with a 30 s
     * interval and a last high request 10 000 ms ago, the high task is posted to run 20 000 ms
     * later.
     */
    public void postRequest(String pid){
        // Recreated when absent, bound to the main looper like the one the constructor makes.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        long lastHighRequestTime = getHighLastRequestTime(pid);
        long lastLowRequestTime = getLowLastRequestTime(pid);
        long highOffsetTime = System.currentTimeMillis() - lastHighRequestTime;
        long lowOffsetTime = System.currentTimeMillis() - lastLowRequestTime;
        int requestDelayTime = getRequestDelay(pid);

        boolean isHighInterval = false;
        boolean isLowInterval = false;

        AdLogger.log("[SDKLimitManager]highLastRequestTime:" + lastHighRequestTime + ",lowLastRequestTime:"+lastLowRequestTime+",requestDelayTime:"+requestDelayTime);

        HighRequestTask runnablePost = new HighRequestTask(pid);
        // The containment check and the put happen together under the lock, so two callers cannot
        // both register a high task for the same pid.
        synchronized (highLock) {
            if(waitingRequests.containsKey(pid + "high")){
                //Ongoing waiting
                isHighInterval = true;
                AdLogger.log("[SDKLimitManager]postToWaitingRequest is waiting");
            }else{
                //join waiting map
                waitingRequests.put(pid + "high", runnablePost);
            }
        }
        // The entry stays in waitingRequests even when the request starts at once;
        // startHighRequest removes it after issuing the request.
        if(!isHighInterval){
            if(highOffsetTime < requestDelayTime * 1000){
                AdLogger.log("[SDKLimitManager]high ready to post : " + (requestDelayTime * 1000 - highOffsetTime));
                handler.postDelayed(runnablePost, requestDelayTime * 1000 - highOffsetTime);
            }else{
                AdLogger.log("[SDKLimitManager]high ready to load");
                startHighRequest(pid);
            }
        }
        LowRequestTask lowRunnablePost = new LowRequestTask(pid);
        synchronized (lowLock) {
            if(waitingRequests.containsKey(pid + "low")){
                //Ongoing waiting
                isLowInterval = true;
                AdLogger.log("[SDKLimitManager]postToWaitingRequest is waiting");
            }else{
                //join waiting map
                waitingRequests.put(pid + "low", lowRunnablePost);
            }
        }
        if(!isLowInterval){
            if(lowOffsetTime < requestDelayTime * 1000){
                AdLogger.log("[SDKLimitManager]low ready to post : " + (requestDelayTime * 1000 - lowOffsetTime));
                handler.postDelayed(lowRunnablePost, requestDelayTime * 1000 - lowOffsetTime);
            }else{

                AdLogger.log("[SDKLimitManager]low ready to load");
                startLowRequest(pid);
            }
        }

    }

    /**
     * Stamps the current time as the pid's last high request; postRequest measures the interval
     * from this value, as setLowRequestTime does for low requests.
     */
    public void setHighRequestTime(String adUnitId){
        highRequestTimes.put(adUnitId, System.currentTimeMillis());
    }
    public void setLowRequestTime(String adUnitId){
        lowRequestTimes.put(adUnitId, System.currentTimeMillis());
    }

    /**
     * Queued by postRequest to start the low request for its pid when the delay ends;
     * HighRequestTask does the same for the high request.
     */
    public class LowRequestTask  implements Runnable {

        private String pid;
        public LowRequestTask(String pid){
            this.pid = pid;
        }
        @Override
        public void run() {
            startLowRequest(pid);
        }
    }
    public class HighRequestTask  implements Runnable {

        private String pid;
        public HighRequestTask(String pid){
            this.pid = pid;
        }
        @Override
        public void run() {
           startHighRequest(pid);
        }
    }

    /**
     * Reissues the request from the temp entity saved for pid, passing 1 as the second requestAd
     * argument where startLowRequest passes 0. With no saved entity nothing is requested, but the
     * waiting entry is still removed, so a later postRequest can schedule again.
     */
    public void startHighRequest(String pid){
        AdLogger.log("[SDKLimitManager]start ad high request");
        //Get the previously saved tempEntity as conditions to initiate a high request
        AdRequestTempEntity tempEntity = AdRequestManager.getInstance().getTempEntity(pid);
        if(tempEntity != null){
            AdRequestManager.getInstance().requestAd(0,1, tempEntity.getAdSize(), pid, tempEntity.getNativeType());
        }
        waitingRequests.remove(pid + "high");
    }
    public void startLowRequest(String pid){
        AdLogger.log("[SDKLimitManager]start ad low request");
        //Get the previously saved tempEntity as a condition to initiate a low priority request
        AdRequestTempEntity tempEntity = AdRequestManager.getInstance().getTempEntity(pid);
        if(tempEntity != null){
            AdRequestManager.getInstance().requestAd(0,0, tempEntity.getAdSize(), pid, tempEntity.getNativeType());
        }
        waitingRequests.remove(pid + "low");
    }


    /**
     * Resolves the per-install id once per process: the cached static value if present, else the
     * stored one, else a newly generated id that is then saved. Without a context, the generated
     * id is cached but neither saved nor passed to UserFeatureHolder, and it stays in use for the
     * rest of the process even after setContext.
     */
    public String getUniqueId(){
        if(!TextUtils.isEmpty(uniqueId)){
            return uniqueId;
        }
        String id = "";
        if(appContext != null){
            id = SpUtils.getString(appContext, SdkConstants.UNIQUE_ID, "");
            if(TextUtils.isEmpty(id)){
                id = DeviceUtils.generateUniqueId();
                SpUtils.putString2(appContext, SdkConstants.UNIQUE_ID, id );
            }
            UserFeatureHolder.setUserId(id);
        }else{
            id = DeviceUtils.generateUniqueId();
        }
        uniqueId = id;
        return uniqueId;
    }

}
