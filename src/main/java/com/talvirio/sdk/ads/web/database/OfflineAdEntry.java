/*
 * Row model for the offlineads table: adds the pid and an integer source-cached flag to the ad
 * fields of BaseOfflineAd. fillEntry in OfflineAdDataManager fills it from a cursor, and
 * toContentValues turns it back into column values for TableDao.insert.
 */
package com.talvirio.sdk.ads.web.database;

import android.content.ContentValues;

import com.talvirio.sdk.entity.BaseOfflineAd;

public class OfflineAdEntry extends BaseOfflineAd implements ValuesProvider {

    private String pid;
    /**
     * Holds 1 or 0 and is stored in the isSourceCached column.
     */
    private int sourceCached;

    /**
     * No _id is put, so SQLite assigns a new row id on each insert.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pid", getPid());
        contentValues.put("requestAdWidth",getRequestAdWidth());
        contentValues.put("requestAdHeight",getRequestAdHeight());
        contentValues.put("dataType",getDataType());
        contentValues.put("adDataCachedPath",getAdDataCachedPath());
        contentValues.put("expireTime",getExpireTime());
        contentValues.put("sourceOnlineUrls",getSourceOnlineUrls());
        contentValues.put("sourceCachedPaths",getSourceCachedPaths());
        contentValues.put("isSourceCached",getSourceCached());
        contentValues.put("impNoticeLink",getImpNoticeLink());
        contentValues.put("impTrackLinks",getImpTrackLinks());
        contentValues.put("impCallbackTimes",getImpCallbackTimes());
        contentValues.put("clickTrackLinks",getClickTrackLinks());
        contentValues.put("clickCallbackTimes",getClickCallbackTimes());
        return contentValues;
    }

    public void setSourceCached(int sourceCached) {
        this.sourceCached = sourceCached;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getSourceCached() {
        return sourceCached;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Compares the expire time with currentTimeMillis, with equality counting as expired; a stored
     * expireTime of 0 is therefore always expired.
     */
    public boolean isExpired() {
        return getExpireTime() <= System.currentTimeMillis();
    }
}
