/*
 * Room data-access interface over the WtpCache, WtpHistory and WtpBWList tables. Each insert
 * replaces any existing row with the same _id. Reads come in two forms: LiveData queries that Room
 * re-runs and publishes when the table changes, and plain List or int methods that run at once on
 * the caller's thread. Room rejects the plain ones on the main thread unless the builder allows
 * it. History rows are hidden by setting Purged to 1 rather than deleted. Rows are removed
 * outright only by id or by age.
 */
package com.pelsavio.tmmssuite.wtp.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelsavio.tmmssuite.wtp.database.entity.WtpBWEntry;
import com.pelsavio.tmmssuite.wtp.database.entity.WtpCacheEntry;
import com.pelsavio.tmmssuite.wtp.database.entity.WtpHistoryEntry;

import java.util.List;

@Dao
public interface WtpDao {

    // WtpCache, add, delete / check
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WtpCacheEntry entity);

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM WtpCache WHERE _id = :id")
    WtpCacheEntry getCacheById(String id);

    @Query("DELETE FROM WtpCache WHERE _id = :id")
    void deleteCacheById(String id);

    @Query("SELECT Count(*) FROM WtpCache")
    int getCacheCount();

    /**
     * Removes every row with that URL, which can be more than one since _id, not URL, is the key.
     */
    @Query("DELETE FROM WtpCache WHERE URL = :url")
    void deleteCacheByUrl(String url);

    @Query("DELETE FROM WtpCache")
    void deleteCacheAll();

    @Query("SELECT * FROM WtpCache ORDER BY _id")
    List<WtpCacheEntry> getCacheAll();

    // WtpHistory, add, delete / check
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WtpHistoryEntry entity);

    @Query("SELECT * FROM WtpHistory WHERE _id = :id")
    WtpHistoryEntry getHistoryById(String id);

    @Query("DELETE FROM WtpHistory WHERE _id = :id")
    void deleteHistoryById(String id);

    /**
     * Sets Purged and keeps the row, so the include-purged queries and the per-type LiveData lists
     * still return it.
     */
    @Query("UPDATE WtpHistory SET Purged = 1 WHERE _id = :id")
    void purgeHistoryById(String id);

    /**
     * Type 0 and Type 1 split the history into its two groups, for both purging and the list and
     * count queries below.
     */
    @Query("UPDATE WtpHistory SET Purged = 1 WHERE Type = 0")
    void purgeHistoryAllSS();

    @Query("UPDATE WtpHistory SET Purged = 1 WHERE Type = 1")
    void purgeHistoryAllPC();

    /**
     * Newest first; there is no Purged filter, so purged rows are included.
     */
    @Query("SELECT * FROM WtpHistory WHERE Type = 0 ORDER BY DateCreated DESC")
    LiveData<List<WtpHistoryEntry>> getHistorySS();

    @Query("SELECT * FROM WtpHistory WHERE Type = 1 ORDER BY DateCreated DESC")
    LiveData<List<WtpHistoryEntry>> getHistoryPC();

    @Query("SELECT Count(*) FROM WtpHistory WHERE Type = 0")
    int getHistorySSCount();

    @Query("SELECT Count(*) FROM WtpHistory WHERE Type = 1")
    int getHistoryPCCount();

    /**
     * Strictly older than date; a row stamped exactly at date is kept.
     */
    @Query("DELETE FROM WtpHistory WHERE DateCreated < :date")
    void deleteHistoryBeforeDate(long date);

    /**
     * BETWEEN includes both ends, so rows stamped at minDate or maxDate are returned.
     */
    @Query("SELECT * FROM WtpHistory WHERE Purged = 0 AND DateCreated BETWEEN :minDate AND :maxDate")
    List<WtpHistoryEntry> getHistoryNotIncludePurgedBetween(long minDate, long maxDate);

    @Query("SELECT * FROM WtpHistory WHERE DateCreated BETWEEN :minDate AND :maxDate")
    List<WtpHistoryEntry> getHistoryIncludePurgedBetween(long minDate, long maxDate);

    /**
     * The pkgName overloads limit results to one package. The LiveData form is for observers, and
     * the Sync form returns the rows at once.
     */
    @Query("SELECT * FROM WtpHistory WHERE DateCreated >= :noEarlierThanDate AND PkgName = :pkgName ORDER BY DateCreated DESC")
    LiveData<List<WtpHistoryEntry>> getHistoryIncludePurgedAfterDate(String pkgName, long noEarlierThanDate);

    @Query("SELECT * FROM WtpHistory WHERE DateCreated >= :noEarlierThanDate AND PkgName = :pkgName ORDER BY DateCreated DESC")
    List<WtpHistoryEntry> getHistoryIncludePurgedAfterDateSync(String pkgName, long noEarlierThanDate);

    @Query("SELECT * FROM WtpHistory WHERE DateCreated >= :noEarlierThanDate ORDER BY DateCreated DESC")
    LiveData<List<WtpHistoryEntry>> getHistoryIncludePurgedAfterDate(long noEarlierThanDate);

    @Query("SELECT * FROM WtpHistory WHERE DateCreated >= :noEarlierThanDate ORDER BY DateCreated DESC")
    List<WtpHistoryEntry> getHistoryIncludePurgedAfterDateSync(long noEarlierThanDate);

    // WtpBWList, add, delete / update / check
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WtpBWEntry entity);

    @Query("SELECT * FROM WtpBWList WHERE _id = :id")
    WtpBWEntry getBWById(String id);

    /**
     * One URL can sit in several lists, so type picks which list to search. Returns null if no row
     * matches.
     */
    @Query("SELECT * FROM WtpBWList WHERE URL = :url AND Type = :type")
    WtpBWEntry getBWByUrl(String url, int type);

    @Query("DELETE FROM WtpBWList WHERE _id = :id")
    void deleteBWById(String id);

    @Query("DELETE FROM WtpBWList")
    void deleteBWAll();

    /**
     * Clears one list type and leaves the other lists' rows alone.
     */
    @Query("DELETE FROM WtpBWList WHERE Type = :type")
    void deleteBWAll(int type);

    /**
     * Sorted by name for display; the Sync variant below is not ordered.
     */
    @Query("SELECT * FROM WtpBWList WHERE Type = :type ORDER BY name")
    LiveData<List<WtpBWEntry>> getBWAll(int type);

    @Query("SELECT * FROM WtpBWList WHERE Type = :type")
    List<WtpBWEntry> getBWAllSync(int type);

    @Query("SELECT Count(*) FROM WtpBWList WHERE Type = :type")
    int getBWCount(int type);

    /**
     * Changes name and URL in place; _id and Type stay the same.
     */
    @Query("UPDATE WtpBWList SET name = :name, URL = :url WHERE _id = :id")
    void updateBWById(String id, String name, String url);

}
