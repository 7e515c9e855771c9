/*
 * Turns an object into ContentValues for TableDao.insert to write as one row.
 */
package com.talvirio.sdk.ads.web.database;

import android.content.ContentValues;

public interface ValuesProvider {
    ContentValues toContentValues();
}
