/*
 * Abstract SQLiteOpenHelper base that hands its constructor arguments straight to the platform
 * helper, giving TableDao one helper type to hold.
 */
package com.talvirio.sdk.ads.web.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class CacheDatabaseHelper extends SQLiteOpenHelper {
    public CacheDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
