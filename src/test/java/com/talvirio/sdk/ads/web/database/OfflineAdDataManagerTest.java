/*
 * Checks the offline-ad store against files the test writes into a per-placement cache folder
 * under the app's files dir. The singleton manager is initialised on the Robolectric application
 * before each test. Writes and counter updates land asynchronously, so every change is followed by
 * polling: store waits until a row with the ad's html path and expiry shows up, and awaitCounts
 * waits until both counters match. The online test instead watches the SDK thread pool's
 * completed-task count. Network state comes from Robolectric's ConnectivityManager shadow, and it
 * decides whether shows and clicks are counted.
 */
package com.talvirio.sdk.ads.web.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.talvirio.sdk.entity.OfflineAd;
import com.talvirio.sdk.net.util.ThreadPool;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import testing.SdkHost;

/** The offline-ads table's rules the offline jobs rest on: availability, one row per placement, tracking counters. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAdDataManagerTest {

    private static final String PID = "pid_offline";
    /**
     * One hour in milliseconds (3600 * 1000), added to the current time to make an ad that has not
     * yet expired.
     */
    private static final long IN_AN_HOUR = 3600_000L;

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    private final Context app = RuntimeEnvironment.getApplication();
    private final OfflineAdDataManager dao = OfflineAdDataManager.getInstance();
    /**
     * Cast to ThreadPoolExecutor so the online test can read the pool's active and completed task
     * counts.
     */
    private final ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getExecutor();
    private File dir;

    @Before
    public void setUp() {
        dao.init(app);
        // Every test writes its cached files into this folder, and the expired test expects the
        // manager to delete it.
        dir = new File(app.getFilesDir(), "Telnono/cache/" + PID);
        dir.mkdirs();
    }

    @Test
    public void adWithItsHtmlAndEveryCachedFileIsAvailable() throws IOException {
        // Cached source paths go as one comma-joined string, here naming two files that both
        // exist.
        store(PID, ad(System.currentTimeMillis() + IN_AN_HOUR, file("ad.html"), file("ad.js") + "," + file("ad.png")));

        assertTrue(dao.isOfflineCacheAvailable(PID, true));
    }

    @Test
    public void noRowOrAMissingHtmlOrCachedFileMakesItUnavailable() throws IOException {
        // Nothing has been stored yet, so the lookup finds no row.
        assertFalse(dao.isOfflineCacheAvailable(PID, true));

        long expire = System.currentTimeMillis() + IN_AN_HOUR;
        // gone.png is named but never written, so a single missing source file is enough to fail
        // the check.
        store(PID, ad(expire, file("ad.html"), file("ad.js") + "," + new File(dir, "gone.png")));
        assertFalse(dao.isOfflineCacheAvailable(PID, true));

        // This time the sources exist but the html file does not.
        store(PID, ad(expire, new File(dir, "gone.html").getPath(), file("ad.js")));
        assertFalse(dao.isOfflineCacheAvailable(PID, true));
    }

    @Test
    public void expiredAdIsUnavailableAndItsOversizedCacheCleared() throws IOException {
        // Only this test initialises the SDK, and it does so before the expired lookup that clears
        // the folder.
        SdkHost.initSdk("app-id", "app-secret");
        try (RandomAccessFile big = new RandomAccessFile(new File(dir, "big.bin"), "rw")) {
            // 11 * 1024 * 1024 bytes, or 11 MiB, set by length without writing data, so the folder
            // counts as oversized.
            big.setLength(11L * 1024 * 1024);
        }
        // The ad expired one second ago.
        store(PID, ad(System.currentTimeMillis() - 1000, file("ad.html"), file("ad.js")));

        assertFalse(dao.isOfflineCacheAvailable(PID, true));
        // Looking up an expired ad also removes the whole placement folder, the big file included.
        assertFalse(dir.exists());
    }

    @Test
    public void refreshLeavesOneRowPerPlacement() throws IOException {
        long expire = System.currentTimeMillis() + IN_AN_HOUR;
        store(PID, ad(expire, file("old.html"), file("ad.js")));
        store("pid_other", ad(expire, file("other.html"), file("ad.js")));
        // A second store for the same placement, which must replace the first row rather than add
        // another.
        store(PID, ad(expire, file("new.html"), file("ad.js")));

        assertEquals(1, rowsOf("pid_other"));
        assertEquals(1, rowsOf(PID));
        // The row that remains is the newer one.
        assertEquals(file("new.html"), dao.findByPlacementId(PID).getAdDataCachedPath());
    }

    @Test
    public void showsAndClicksOfflineAccumulateAndEachKindResetsOnItsOwn() throws IOException {
        store(PID, ad(System.currentTimeMillis() + IN_AN_HOUR, file("ad.html"), file("ad.js")));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device reads as offline, which is the state in which the
        // calls below are counted.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Each call to setBannerNotReady while offline adds one to the impression counter.
        dao.setBannerNotReady(PID);
        awaitCounts(1, 0);
        dao.setBannerNotReady(PID);
        awaitCounts(2, 0);
        dao.clickOfflineAd(PID);
        awaitCounts(2, 1);

        // Resetting impressions leaves the click count at 1.
        dao.resetImpTrackTimes(PID);
        awaitCounts(0, 1);
        dao.resetClickTrackTimes(PID);
        awaitCounts(0, 0);
    }

    @Test
    public void nothingIsCountedWhileOnline() throws IOException {
        store(PID, ad(System.currentTimeMillis() + IN_AN_HOUR, file("ad.html"), file("ad.js")));
        // Waits for the store's own work to finish, so the snapshot below counts only the two
        // calls.
        SdkHost.await("the pool idle", () -> pool.getActiveCount() == 0);
        long done = pool.getCompletedTaskCount();

        dao.setBannerNotReady(PID);
        dao.clickOfflineAd(PID);
        // Two more completed tasks and an idle pool mean both calls ran; without this, the zero
        // counts would pass even if nothing had run yet.
        SdkHost.await("both calls run", () -> pool.getCompletedTaskCount() >= done + 2 && pool.getActiveCount() == 0);

        OfflineAdEntry entry = dao.findByPlacementId(PID);
        assertEquals(0, entry.getImpCallbackTimes());
        assertEquals(0, entry.getClickCallbackTimes());
    }

    /**
     * Builds an ad flagged as source-cached with data type 1, the given expiry and html path, and
     * comma-joined source paths.
     */
    private static OfflineAd ad(long expireTime, String htmlPath, String cachedPaths) {
        OfflineAd ad = new OfflineAd();
        ad.setDataType(1);
        ad.setExpireTime(expireTime);
        ad.setAdDataCachedPath(htmlPath);
        ad.setSourceCachedPaths(cachedPaths);
        ad.setSourceCached(true);
        return ad;
    }

    /** Stores the ad as a finished preload does and waits for its row. */
    private void store(String pid, OfflineAd ad) {
        dao.updateOfflineData(pid, ad);
        SdkHost.await("the row of " + pid, () -> {
            for (OfflineAdEntry entry : dao.findAllOfflineData()) {
                // Matching on html path and expiry, not only on pid, stops a placement's earlier
                // row from ending the wait before the replacement is written.
                if (pid.equals(entry.getPid()) && ad.getAdDataCachedPath().equals(entry.getAdDataCachedPath())
                        && ad.getExpireTime() == entry.getExpireTime()) {
                    return true;
                }
            }
            return false;
        });
    }

    private int rowsOf(String pid) {
        int n = 0;
        for (OfflineAdEntry entry : dao.findAllOfflineData()) {
            if (pid.equals(entry.getPid())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Polls the placement's row until its impression and click counters equal imp and click.
     */
    private void awaitCounts(int imp, int click) {
        SdkHost.await("counts " + imp + "/" + click, () -> {
            OfflineAdEntry entry = dao.findByPlacementId(PID);
            return entry.getImpCallbackTimes() == imp && entry.getClickCallbackTimes() == click;
        });
    }

    /** A non-empty file of that name in the placement's cache folder; its path. */
    private String file(String name) throws IOException {
        File file = new File(dir, name);
        // Writes the name itself as the content, so the file is never empty.
        Files.write(file.toPath(), name.getBytes());
        return file.getPath();
    }
}
