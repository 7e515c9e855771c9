/*
 * Drives the offlineads table through a TableDao bound to a fresh OfflineAdsDbHelper: it inserts
 * two rows, updates one by pid and deletes the other. The update is checked by querying the
 * helper's readable database directly instead of going through the dao.
 */
package com.talvirio.sdk.ads.web.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvirio.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OfflineAdsDatabaseTest {

    @Test
    public void storesRowsAndFindsThemByPlacementId() {
        Context context = RuntimeEnvironment.getApplication();
        OfflineAdsDbHelper helper = new OfflineAdsDbHelper(context);
        // The empty braces make an anonymous subclass naming the offlineads table, and setHelper
        // wires it up before any insert or update through it.
        TableDao dao = new TableDao("offlineads") { };
        dao.setHelper(helper);
        // insert takes a supplier of the row's ContentValues.
        dao.insert(() -> row("pid-a", "https://x/imp"));
        dao.insert(() -> row("pid-b", "https://x/other"));

        ContentValues update = new ContentValues();
        update.put("impCallbackTimes", 3);
        // The where map matches pid exactly, so only pid-a's row changes and the returned count is
        // 1.
        assertEquals(1, dao.update(update, Collections.singletonMap("pid", "pid-a")));

        // Reading through the helper rather than the dao checks what reached SQLite: the link from
        // the insert and the count of 3 from the update.
        try (Cursor c = helper.getReadableDatabase().query("offlineads",
                new String[]{"impNoticeLink", "impCallbackTimes"}, "pid=?", new String[]{"pid-a"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("https://x/imp", c.getString(0));
            assertEquals(3, c.getInt(1));
        }
        // Deletes only pid-b, so one row is removed.
        assertEquals(1, dao.delete(Collections.singletonMap("pid", "pid-b")));
        // the library's resources reach Robolectric through the aapt-built APK
        assertTrue(context.getResources().getDimension(R.dimen.banner_icon_radius) > 0);
    }

    private static ContentValues row(String pid, String impNoticeLink) {
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("impNoticeLink", impNoticeLink);
        values.put("impCallbackTimes", 0);
        return values;
    }
}
