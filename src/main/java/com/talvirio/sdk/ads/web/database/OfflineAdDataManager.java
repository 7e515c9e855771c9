/*
 * Keeps one SQLite row per placement id (pid) describing a cached offline ad, and answers whether
 * that cache can still be shown. Writes go through a thread pool: updateOfflineData replaces a
 * pid's row, and updateColumnAsync changes a single column for the link setters, counters and
 * resets. Reads run on the caller's thread and always come back as OfflineAdEntry objects filled
 * by fillEntry. A static lock is held around every query, insert, update and delete, and init must
 * run before any database method because it supplies the helper and the Context.
 */
package com.talvirio.sdk.ads.web.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talvirio.sdk.ads.c.CacheManager;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPool;
import com.talvirio.sdk.entity.BaseOfflineAd;
import com.talvirio.sdk.entity.OfflineAd;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineAdDataManager extends TableDao {
	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	private static OfflineAdDataManager instance;
	/**
	 * Held around each query, delete, insert and update, so a reader's query cannot run between
	 * the delete and insert done by updateOfflineData.
	 */
	private static final Object lock=new Object();

	/**
	 * Null until init runs; the network checks and CacheManager lookups need it.
	 */
	private Context context;
	public OfflineAdDataManager(){
		super("offlineads");

	}

	/**
	 * Returns the shared instance, creating it on the first call; call init on it before any
	 * database method, since the helper is null until then.
	 */
	public static OfflineAdDataManager getInstance(){
		if (instance==null){
			instance=new OfflineAdDataManager();
		}
		return instance;
	}

	/**
	 * Supplies the OfflineAdsDbHelper that every read and write in TableDao goes through.
	 */
	public void init(Context context){
		this.context=context;
		setHelper(new OfflineAdsDbHelper(context));
	}

	/**
	 * Reads the current row and, on a pool thread, replaces the pid's rows with a new one built
	 * from it.
	 */
	public void updateOfflineData(final String pid, final OfflineAd offlineAd){
		ThreadPool.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",updateOfflineData"+" thread:"+Thread.currentThread());
				try {
					// findByPlacementId never returns null, so a pid with no row starts from an
					// empty entry and every field is filled from offlineAd below.
					OfflineAdEntry oldOfflineAdEntry=findByPlacementId(pid);
					oldOfflineAdEntry.setPid(pid);
					oldOfflineAdEntry.setDataType(offlineAd.getDataType());
					oldOfflineAdEntry.setUpdateTime(offlineAd.getUpdateTime());
					oldOfflineAdEntry.setExpireTime(offlineAd.getExpireTime());
					oldOfflineAdEntry.setSourceOnlineUrls(offlineAd.getSourceOnlineUrls());

					oldOfflineAdEntry.setSourceCachedPaths(offlineAd.getSourceCachedPaths());
					oldOfflineAdEntry.setSourceCached(offlineAd.isSourceCached() ? 1 : 0);

					oldOfflineAdEntry.setImpNoticeLink(offlineAd.getImpNoticeLink());
					oldOfflineAdEntry.setImpTrackLinks(offlineAd.getImpTrackLinks());
					oldOfflineAdEntry.setImpCallbackTimes(offlineAd.getImpCallbackTimes());
					oldOfflineAdEntry.setClickTrackLinks(offlineAd.getClickTrackLinks());
					oldOfflineAdEntry.setClickCallbackTimes(offlineAd.getClickCallbackTimes());
					oldOfflineAdEntry.setAdDataCachedPath(offlineAd.getAdDataCachedPath());
					oldOfflineAdEntry.setRequestAdWidth(offlineAd.getRequestAdWidth());
					oldOfflineAdEntry.setRequestAdHeight(offlineAd.getRequestAdHeight());
					// Delete and insert run under one hold of the lock, so no query sees the pid
					// without a row; the nested synchronized in deleteByPlacementId does not
					// deadlock because Java monitors are reentrant.
					synchronized (lock){
						deleteByPlacementId(pid);
						long result=insert(oldOfflineAdEntry);
						AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",updateOfflineData result:"+result);
					}
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Always returns a new entry; when no row matches, its pid stays null, which
	 * isOfflineCacheAvailable reads as no entry.
	 */
	public OfflineAdEntry findByPlacementId(String pid){
		AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",findByPlacementId"+" thread:"+Thread.currentThread());
		Cursor cursor=null;
		OfflineAdEntry offlineAdEntry=new OfflineAdEntry();
		SQLiteDatabase database=null;
		try {
			// getReadDatabase increments the shared open count; closeResources in finally
			// decrements it and may close the helper.
			database = getReadDatabase();
			// Only the query runs under the lock; reading the cursor happens after the lock is
			// released.
			synchronized (lock) {
				 cursor = database.query(
						getTableName(),
						new String[]{"pid",
								"requestAdWidth",
								"requestAdHeight",
								"dataType",
								"adDataCachedPath",
								"updateTime",
								"expireTime",
								"sourceOnlineUrls",
								"sourceCachedPaths",
								"isSourceCached",
								"impNoticeLink",
								"impTrackLinks",
								"impCallbackTimes",
								"clickTrackLinks",
								"clickCallbackTimes"},
							"pid=?", new String[]{pid}, null, null, null);
			}
			// Only the first match is used; updateOfflineData deletes before inserting, so a pid
			// normally has just one row.
			if (cursor.moveToFirst()){
				fillEntry(offlineAdEntry,cursor);
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			closeResources(database,cursor);
		}
		return offlineAdEntry;
	}

	/**
	 * Reads each column by name, so the order of the projection does not matter, but every column
	 * read here must be in the query's projection.
	 */
	private void fillEntry(OfflineAdEntry offlineAdEntry,Cursor cursor){
		String pid=cursor.getString(cursor.getColumnIndex("pid"));
		int requestAdWidth=cursor.getInt(cursor.getColumnIndex("requestAdWidth"));
		int requestAdHeight=cursor.getInt(cursor.getColumnIndex("requestAdHeight"));
		int dataType=cursor.getInt(cursor.getColumnIndex("dataType"));
		String adDataCachedPath=cursor.getString(cursor.getColumnIndex("adDataCachedPath"));
		long updateTime=cursor.getLong(cursor.getColumnIndex("updateTime"));
		long expireTime=cursor.getLong(cursor.getColumnIndex("expireTime"));
		String sourceOnlineUrls=cursor.getString(cursor.getColumnIndex("sourceOnlineUrls"));
		String sourceCachedPaths=cursor.getString(cursor.getColumnIndex("sourceCachedPaths"));
		// Stored as 1 or 0, as written by updateOfflineData.
		int isSourceCached=cursor.getInt(cursor.getColumnIndex("isSourceCached"));
		String impNoticeLink=cursor.getString(cursor.getColumnIndex("impNoticeLink"));
		String impTrackLinks=cursor.getString(cursor.getColumnIndex("impTrackLinks"));
		int impCallbackTimes=cursor.getInt(cursor.getColumnIndex("impCallbackTimes"));
		String clickTrackLinks=cursor.getString(cursor.getColumnIndex("clickTrackLinks"));
		int clickCallbackTimes=cursor.getInt(cursor.getColumnIndex("clickCallbackTimes"));

		offlineAdEntry.setPid(pid);
		offlineAdEntry.setRequestAdWidth(requestAdWidth);
		offlineAdEntry.setRequestAdHeight(requestAdHeight);
		offlineAdEntry.setDataType(dataType);
		offlineAdEntry.setAdDataCachedPath(adDataCachedPath);
		offlineAdEntry.setUpdateTime(updateTime);
		offlineAdEntry.setExpireTime(expireTime);
		offlineAdEntry.setSourceOnlineUrls(sourceOnlineUrls);
		offlineAdEntry.setSourceCachedPaths(sourceCachedPaths);
		offlineAdEntry.setSourceCached(isSourceCached);
		offlineAdEntry.setImpNoticeLink(impNoticeLink);
		offlineAdEntry.setImpTrackLinks(impTrackLinks);
		offlineAdEntry.setImpCallbackTimes(impCallbackTimes);
		offlineAdEntry.setClickTrackLinks(clickTrackLinks);
		offlineAdEntry.setClickCallbackTimes(clickCallbackTimes);
	}

	/**
	 * Looks up the pid's row on the caller's thread and returns its expire time.
	 */
	public long getExpireTime(String pid){
		BaseOfflineAd baseOfflineAd=findByPlacementId(pid);
		if (baseOfflineAd!=null){
			return baseOfflineAd.getExpireTime();
		}
		return 0;
	}

	/**
	 * Empty input is ignored, so a stored link string is never cleared through this call; the
	 * write itself is queued on the pool.
	 */
	public void setImpNeedTrackLinks(String pid,String impNeedTrackLinks){
		if (TextUtils.isEmpty(impNeedTrackLinks)){
			return;
		}
		AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",setImpNeedTrackLinks:"+impNeedTrackLinks);
		updateColumnAsync(pid,"impTrackLinks",impNeedTrackLinks);
	}

	public void setClickNeedTrackLinks(String pid,String needTrackUrl){
		if (TextUtils.isEmpty(needTrackUrl)){
			return;
		}
		AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",setClickNeedTrackLinks:"+needTrackUrl);
		updateColumnAsync(pid,"clickTrackLinks",needTrackUrl);
	}

	/**
	 * Updates every row whose pid matches; only String and Integer values are written, and a null
	 * value skips the update entirely.
	 */
	private void updateColumnAsync(final String pid, final String column, final Object value){
		ThreadPool.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					ContentValues contentValues=new ContentValues();
					if (value!=null){
						if (value instanceof String){
							contentValues.put(column, (String) value);
						}else if (value instanceof Integer){
							contentValues.put(column, (Integer) value);
						}
						Map<String,String> params=new HashMap<>();
						params.put("pid",pid);
						synchronized (lock) {
							// The result is the number of rows changed, 0 when the pid has no row.
							long result = update(contentValues, params);
							AdLogger.debug("[OfflineDatabaseManager] work for pid:" + pid + ",updateStringAndInteger result:" + result);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Counts an impression only when the network is unavailable; reads the current count, then
	 * queues a separate write of count plus one, so a stored 2 becomes 3.
	 */
	public void increaseImpTrackTimes(final String pid){
		ThreadPool.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// With a network the impression can be reported directly, so there is nothing to
				// count for replay.
				if (NetworkUtils.isNetworkAvailable(context)){
					return;
				}
				AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",increaseImpNeedTrackTimes"+" thread:"+Thread.currentThread());
				BaseOfflineAd offlineAdEntry=findByPlacementId(pid);
				if (offlineAdEntry!=null){
					int impTrackTimes=offlineAdEntry.getImpCallbackTimes();
					impTrackTimes++;
					updateColumnAsync(pid,"impCallbackTimes",impTrackTimes);
				}
			}
		});
	}

	/**
	 * Same flow as increaseImpTrackTimes, applied to the click counter column.
	 */
	public void increaseClickTrackTimes(final String pid){
		ThreadPool.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtils.isNetworkAvailable(context)){
					return;
				}
				AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",increaseClickNeedTrackTimes"+" thread:"+Thread.currentThread());
				BaseOfflineAd offlineAdEntry=findByPlacementId(pid);
				if (offlineAdEntry!=null){
					int clickTrackTimes=offlineAdEntry.getClickCallbackTimes();
					clickTrackTimes++;
					updateColumnAsync(pid,"clickCallbackTimes",clickTrackTimes);
				}
			}
		});
	}

	/**
	 * An offline ad was shown while the device had no network: count the impression for replay.
	 */
	public void setBannerNotReady(String pid){
		increaseImpTrackTimes(pid);
	}

	/**
	 * An offline ad was clicked while the device had no network: count the click for replay.
	 */
	public void clickOfflineAd(String pid){
		increaseClickTrackTimes(pid);
	}

	/**
	 * Zeroes both counters by queueing two independent column writes.
	 */
	public void resetTrackTimes(String pid){
		resetImpTrackTimes(pid);
		resetClickTrackTimes(pid);
	}

	/**
	 * An empty pid is ignored, otherwise the impression counter is written back to 0 on the pool.
	 */
	public void resetImpTrackTimes(final String pid){
		if (TextUtils.isEmpty(pid)){
			return;
		}
		AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",resetImpNeedTrackTimes");
		updateColumnAsync(pid,"impCallbackTimes",0);
	}

	public void resetClickTrackTimes(final String pid){
		if (TextUtils.isEmpty(pid)){
			return;
		}
		AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",resetClickNeedTrackTimes");
		updateColumnAsync(pid,"clickCallbackTimes",0);
	}

	/**
	 * Runs on the caller's thread; returns the number of rows deleted, or -1 when the delete
	 * throws.
	 */
	public int deleteByPlacementId(String pid){
		AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",deleteOfflineData"+" thread:"+Thread.currentThread());
		try {
			Map<String,String> whereClauses=new HashMap<>();
			whereClauses.put("pid",pid);
			synchronized (lock) {
				int result = delete(whereClauses);
				AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",deleteOfflineData result:"+result);
				return result;
			}
		}catch (Exception ex){
			return -1;
		}
	}

	/**
	 * Checks run in this order: a row exists, it is not expired, the HTML file exists, and every
	 * listed resource file exists; only when all pass is the result true. canTrack decides whether
	 * the reason for a false result is sent to FirebaseLog.
	 */
	public boolean isOfflineCacheAvailable(String pid,boolean canTrack){
		AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",isOfflineCacheAvailable"+" thread:"+Thread.currentThread());
		OfflineAdEntry offlineAdEntry=findByPlacementId(pid);
		// The entry is never null here; an empty pid is what marks a pid that has no row.
		if (offlineAdEntry!=null&&!TextUtils.isEmpty(offlineAdEntry.getPid())){
			AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",isOfflineCacheAvailable offlineAdEntry is not null");
			if (!offlineAdEntry.isExpired()){
				AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",isOfflineCacheAvailable is not expire");
			 	String htmlPath=offlineAdEntry.getAdDataCachedPath();
				String cachedFilePath=offlineAdEntry.getSourceCachedPaths();
				boolean htmlAvailable=isHtmlAvailable(htmlPath);
			 	boolean availableFile=isFilesAvailable(cachedFilePath);

				AdLogger.debug("[OfflineDatabaseManager] work for pid:"+pid+",isOfflineCacheAvailable isHtmlAvailable:"+htmlAvailable+",isFileAvailable:"+availableFile);

				if (!htmlAvailable){
					if (canTrack)
						FirebaseLog.getInstance().trackOfflineNoAvailableReason(pid,"html not available");
					return false;
				}

				// The HTML file exists but a resource file is missing, so the result comes from
				// the file check alone.
				if (!availableFile&&canTrack){
					FirebaseLog.getInstance().trackOfflineNoAvailableReason(pid,"file not found");
				}
				return availableFile;
			} else{
				// The size is in whatever unit getDirSize returns for the pid's cache
				// folder.
				long size=CacheManager.getInstance(context).getDirSize("Telnono/cache/"+pid);
				// Expired entry: clear its cache once it has grown past the limit
				if (10<size){
					OfflineAdManager.getInstance().clearCache(pid);
				}
				if (canTrack){
					FirebaseLog.getInstance().trackOfflineNoAvailableReason(pid,"expire");
				}
				return false;
			}
		} else {
			if (canTrack){
				FirebaseLog.getInstance().trackOfflineNoAvailableReason(pid,"no entry");
			}
			return false;
		}
	}

	/**
	 * Returns one entry per row, or an empty list when the table is empty or the query fails.
	 */
	public List<OfflineAdEntry> findAllOfflineData(){
		AdLogger.debug("[OfflineDatabaseManager] findAllOfflineData"+" thread:"+Thread.currentThread());
		Cursor cursor=null;
		List<OfflineAdEntry> offlineAds=new ArrayList<>();
		SQLiteDatabase database=null;
		try {
			database = getReadDatabase();
			synchronized (lock) {
				 cursor = database.query(
						getTableName(),
						new String[]{"pid",
								"requestAdWidth",
								"requestAdHeight",
								"dataType",
								"adDataCachedPath",
								"updateTime",
								"expireTime",
								"sourceOnlineUrls",
								"sourceCachedPaths",
								"isSourceCached",
								"impNoticeLink",
								"impTrackLinks",
								"impCallbackTimes",
								"clickTrackLinks",
								"clickCallbackTimes"},
						null, null, null, null, null);
			}
			while (cursor.moveToNext()){
				OfflineAdEntry  offlineAdEntry=new OfflineAdEntry();
				fillEntry(offlineAdEntry,cursor);
				offlineAds.add(offlineAdEntry);
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			closeResources(database,cursor);
		}
		return offlineAds;
	}

	/**
	 * Paths are comma separated and each must exist: for "a.png,b.js" with b.js missing the result
	 * is false. An empty string, or one such as "," that splits into no elements, also gives
	 * false.
	 */
	private boolean isFilesAvailable(String paths){
		if (!TextUtils.isEmpty(paths)){
			String[] pathsArray=paths.split(",");
			if (pathsArray.length>0){
				for (int i=0;i<pathsArray.length;i++){
					String path=pathsArray[i];
					boolean result= CacheManager.getInstance(context).isFileAvailable(path);
					AdLogger.debug("[OfflineDatabaseManager] isCachedFileAvailable available:"+result+",path:"+path);
					if (!result){
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty path counts as unavailable without asking CacheManager.
	 */
	private boolean isHtmlAvailable(String path){
		if (!TextUtils.isEmpty(path)){
		  	return CacheManager.getInstance(context).isFileAvailable(path);
		}
		return false;
	}

	/**
	 * Closes the cursor, then release decrements the shared open count and closes the helper once
	 * it reaches zero.
	 */
	private void closeResources(SQLiteDatabase database,Cursor cursor){
		try {
			if (cursor != null)
				cursor.close();
			release();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
}
