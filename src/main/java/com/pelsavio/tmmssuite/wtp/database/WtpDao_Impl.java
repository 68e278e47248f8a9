package com.pelsavio.tmmssuite.wtp.database;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.pelsavio.tmmssuite.wtp.database.entity.WtpBWEntry;
import com.pelsavio.tmmssuite.wtp.database.entity.WtpCacheEntry;
import com.pelsavio.tmmssuite.wtp.database.entity.WtpHistoryEntry;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class WtpDao_Impl implements WtpDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WtpCacheEntry> __insertionAdapterOfWtpCacheEntry;

  private final EntityInsertionAdapter<WtpHistoryEntry> __insertionAdapterOfWtpHistoryEntry;

  private final EntityInsertionAdapter<WtpBWEntry> __insertionAdapterOfWtpBWEntry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCacheById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCacheByUrl;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCacheAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryById;

  private final SharedSQLiteStatement __preparedStmtOfPurgeHistoryById;

  private final SharedSQLiteStatement __preparedStmtOfPurgeHistoryAllSS;

  private final SharedSQLiteStatement __preparedStmtOfPurgeHistoryAllPC;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryBeforeDate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBWById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBWAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBWAll_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBWById;

  public WtpDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWtpCacheEntry = new EntityInsertionAdapter<WtpCacheEntry>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `WtpCache` (`_id`,`URL`,`Type`,`Category`,`Level`,`Score`,`WildcardLevel`,`TTL`,`DateCreated`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final WtpCacheEntry entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUrl());
        }
        statement.bindLong(3, entity.getType());
        statement.bindLong(4, entity.getCategory());
        statement.bindLong(5, entity.getLevel());
        statement.bindLong(6, entity.getScore());
        statement.bindLong(7, entity.getWildcardLevel());
        statement.bindLong(8, entity.getTimeToLive());
        statement.bindLong(9, entity.getDateCreated());
      }
    };
    this.__insertionAdapterOfWtpHistoryEntry = new EntityInsertionAdapter<WtpHistoryEntry>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `WtpHistory` (`_id`,`URL`,`PkgName`,`Type`,`Category`,`Level`,`DateCreated`,`Purged`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final WtpHistoryEntry entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUrl());
        }
        if (entity.getPkgName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPkgName());
        }
        statement.bindLong(4, entity.getType());
        statement.bindLong(5, entity.getCategory());
        statement.bindLong(6, entity.getLevel());
        statement.bindLong(7, entity.getDateCreated());
        statement.bindLong(8, entity.getPurged());
      }
    };
    this.__insertionAdapterOfWtpBWEntry = new EntityInsertionAdapter<WtpBWEntry>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `WtpBWList` (`_id`,`URL`,`Name`,`Type`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final WtpBWEntry entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUrl());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        statement.bindLong(4, entity.getType());
      }
    };
    this.__preparedStmtOfDeleteCacheById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM WtpCache WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCacheByUrl = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM WtpCache WHERE URL = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCacheAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM WtpCache";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHistoryById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM WtpHistory WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfPurgeHistoryById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE WtpHistory SET Purged = 1 WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfPurgeHistoryAllSS = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE WtpHistory SET Purged = 1 WHERE Type = 0";
        return _query;
      }
    };
    this.__preparedStmtOfPurgeHistoryAllPC = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE WtpHistory SET Purged = 1 WHERE Type = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHistoryBeforeDate = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM WtpHistory WHERE DateCreated < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBWById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM WtpBWList WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBWAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM WtpBWList";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBWAll_1 = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM WtpBWList WHERE Type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBWById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE WtpBWList SET name = ?, URL = ? WHERE _id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final WtpCacheEntry entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWtpCacheEntry.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final WtpHistoryEntry entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWtpHistoryEntry.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final WtpBWEntry entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWtpBWEntry.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCacheById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCacheById.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteCacheById.release(_stmt);
    }
  }

  @Override
  public void deleteCacheByUrl(final String url) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCacheByUrl.acquire();
    int _argIndex = 1;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteCacheByUrl.release(_stmt);
    }
  }

  @Override
  public void deleteCacheAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCacheAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteCacheAll.release(_stmt);
    }
  }

  @Override
  public void deleteHistoryById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryById.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteHistoryById.release(_stmt);
    }
  }

  @Override
  public void purgeHistoryById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfPurgeHistoryById.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfPurgeHistoryById.release(_stmt);
    }
  }

  @Override
  public void purgeHistoryAllSS() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfPurgeHistoryAllSS.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfPurgeHistoryAllSS.release(_stmt);
    }
  }

  @Override
  public void purgeHistoryAllPC() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfPurgeHistoryAllPC.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfPurgeHistoryAllPC.release(_stmt);
    }
  }

  @Override
  public void deleteHistoryBeforeDate(final long date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryBeforeDate.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, date);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteHistoryBeforeDate.release(_stmt);
    }
  }

  @Override
  public void deleteBWById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBWById.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteBWById.release(_stmt);
    }
  }

  @Override
  public void deleteBWAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBWAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteBWAll.release(_stmt);
    }
  }

  @Override
  public void deleteBWAll(final int type) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBWAll_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, type);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteBWAll_1.release(_stmt);
    }
  }

  @Override
  public void updateBWById(final String id, final String name, final String url) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBWById.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    _argIndex = 3;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateBWById.release(_stmt);
    }
  }

  @Override
  public WtpCacheEntry getCacheById(final String id) {
    final String _sql = "SELECT * FROM WtpCache WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
      final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfMLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfMScore = CursorUtil.getColumnIndexOrThrow(_cursor, "Score");
      final int _cursorIndexOfMWildcardLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "WildcardLevel");
      final int _cursorIndexOfMTimeToLive = CursorUtil.getColumnIndexOrThrow(_cursor, "TTL");
      final int _cursorIndexOfMDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "DateCreated");
      final WtpCacheEntry _result;
      if (_cursor.moveToFirst()) {
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        final String _tmpMUrl;
        if (_cursor.isNull(_cursorIndexOfMUrl)) {
          _tmpMUrl = null;
        } else {
          _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
        }
        final int _tmpMType;
        _tmpMType = _cursor.getInt(_cursorIndexOfMType);
        final int _tmpMCategory;
        _tmpMCategory = _cursor.getInt(_cursorIndexOfMCategory);
        final int _tmpMLevel;
        _tmpMLevel = _cursor.getInt(_cursorIndexOfMLevel);
        final int _tmpMScore;
        _tmpMScore = _cursor.getInt(_cursorIndexOfMScore);
        final int _tmpMWildcardLevel;
        _tmpMWildcardLevel = _cursor.getInt(_cursorIndexOfMWildcardLevel);
        final long _tmpMTimeToLive;
        _tmpMTimeToLive = _cursor.getLong(_cursorIndexOfMTimeToLive);
        final long _tmpMDateCreated;
        _tmpMDateCreated = _cursor.getLong(_cursorIndexOfMDateCreated);
        _result = new WtpCacheEntry(_tmpMId,_tmpMUrl,_tmpMType,_tmpMCategory,_tmpMLevel,_tmpMScore,_tmpMWildcardLevel,_tmpMTimeToLive,_tmpMDateCreated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCacheCount() {
    final String _sql = "SELECT Count(*) FROM WtpCache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WtpCacheEntry> getCacheAll() {
    final String _sql = "SELECT * FROM WtpCache ORDER BY _id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
      final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfMLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfMScore = CursorUtil.getColumnIndexOrThrow(_cursor, "Score");
      final int _cursorIndexOfMWildcardLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "WildcardLevel");
      final int _cursorIndexOfMTimeToLive = CursorUtil.getColumnIndexOrThrow(_cursor, "TTL");
      final int _cursorIndexOfMDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "DateCreated");
      final List<WtpCacheEntry> _result = new ArrayList<WtpCacheEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WtpCacheEntry _item;
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        final String _tmpMUrl;
        if (_cursor.isNull(_cursorIndexOfMUrl)) {
          _tmpMUrl = null;
        } else {
          _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
        }
        final int _tmpMType;
        _tmpMType = _cursor.getInt(_cursorIndexOfMType);
        final int _tmpMCategory;
        _tmpMCategory = _cursor.getInt(_cursorIndexOfMCategory);
        final int _tmpMLevel;
        _tmpMLevel = _cursor.getInt(_cursorIndexOfMLevel);
        final int _tmpMScore;
        _tmpMScore = _cursor.getInt(_cursorIndexOfMScore);
        final int _tmpMWildcardLevel;
        _tmpMWildcardLevel = _cursor.getInt(_cursorIndexOfMWildcardLevel);
        final long _tmpMTimeToLive;
        _tmpMTimeToLive = _cursor.getLong(_cursorIndexOfMTimeToLive);
        final long _tmpMDateCreated;
        _tmpMDateCreated = _cursor.getLong(_cursorIndexOfMDateCreated);
        _item = new WtpCacheEntry(_tmpMId,_tmpMUrl,_tmpMType,_tmpMCategory,_tmpMLevel,_tmpMScore,_tmpMWildcardLevel,_tmpMTimeToLive,_tmpMDateCreated);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WtpHistoryEntry getHistoryById(final String id) {
    final String _sql = "SELECT * FROM WtpHistory WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
      final int _cursorIndexOfMPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "PkgName");
      final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfMLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfMDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "DateCreated");
      final int _cursorIndexOfMPurged = CursorUtil.getColumnIndexOrThrow(_cursor, "Purged");
      final WtpHistoryEntry _result;
      if (_cursor.moveToFirst()) {
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        final String _tmpMUrl;
        if (_cursor.isNull(_cursorIndexOfMUrl)) {
          _tmpMUrl = null;
        } else {
          _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
        }
        final String _tmpMPkgName;
        if (_cursor.isNull(_cursorIndexOfMPkgName)) {
          _tmpMPkgName = null;
        } else {
          _tmpMPkgName = _cursor.getString(_cursorIndexOfMPkgName);
        }
        final int _tmpMType;
        _tmpMType = _cursor.getInt(_cursorIndexOfMType);
        final int _tmpMCategory;
        _tmpMCategory = _cursor.getInt(_cursorIndexOfMCategory);
        final int _tmpMLevel;
        _tmpMLevel = _cursor.getInt(_cursorIndexOfMLevel);
        final long _tmpMDateCreated;
        _tmpMDateCreated = _cursor.getLong(_cursorIndexOfMDateCreated);
        final int _tmpMPurged;
        _tmpMPurged = _cursor.getInt(_cursorIndexOfMPurged);
        _result = new WtpHistoryEntry(_tmpMId,_tmpMUrl,_tmpMPkgName,_tmpMType,_tmpMCategory,_tmpMLevel,_tmpMDateCreated,_tmpMPurged);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<WtpHistoryEntry>> getHistorySS() {
    final String _sql = "SELECT * FROM WtpHistory WHERE Type = 0 ORDER BY DateCreated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"WtpHistory"}, false, new Callable<List<WtpHistoryEntry>>() {
      @Override
      @Nullable
      public List<WtpHistoryEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
          final int _cursorIndexOfMPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "PkgName");
          final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
          final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
          final int _cursorIndexOfMLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
          final int _cursorIndexOfMDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "DateCreated");
          final int _cursorIndexOfMPurged = CursorUtil.getColumnIndexOrThrow(_cursor, "Purged");
          final List<WtpHistoryEntry> _result = new ArrayList<WtpHistoryEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WtpHistoryEntry _item;
            final String _tmpMId;
            if (_cursor.isNull(_cursorIndexOfMId)) {
              _tmpMId = null;
            } else {
              _tmpMId = _cursor.getString(_cursorIndexOfMId);
            }
            final String _tmpMUrl;
            if (_cursor.isNull(_cursorIndexOfMUrl)) {
              _tmpMUrl = null;
            } else {
              _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
            }
            final String _tmpMPkgName;
            if (_cursor.isNull(_cursorIndexOfMPkgName)) {
              _tmpMPkgName = null;
            } else {
              _tmpMPkgName = _cursor.getString(_cursorIndexOfMPkgName);
            }
            final int _tmpMType;
            _tmpMType = _cursor.getInt(_cursorIndexOfMType);
            final int _tmpMCategory;
            _tmpMCategory = _cursor.getInt(_cursorIndexOfMCategory);
            final int _tmpMLevel;
            _tmpMLevel = _cursor.getInt(_cursorIndexOfMLevel);
            final long _tmpMDateCreated;
            _tmpMDateCreated = _cursor.getLong(_cursorIndexOfMDateCreated);
            final int _tmpMPurged;
            _tmpMPurged = _cursor.getInt(_cursorIndexOfMPurged);
            _item = new WtpHistoryEntry(_tmpMId,_tmpMUrl,_tmpMPkgName,_tmpMType,_tmpMCategory,_tmpMLevel,_tmpMDateCreated,_tmpMPurged);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<WtpHistoryEntry>> getHistoryPC() {
    final String _sql = "SELECT * FROM WtpHistory WHERE Type = 1 ORDER BY DateCreated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"WtpHistory"}, false, new Callable<List<WtpHistoryEntry>>() {
      @Override
      @Nullable
      public List<WtpHistoryEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
          final int _cursorIndexOfMPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "PkgName");
          final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
          final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
          final int _cursorIndexOfMLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
          final int _cursorIndexOfMDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "DateCreated");
          final int _cursorIndexOfMPurged = CursorUtil.getColumnIndexOrThrow(_cursor, "Purged");
          final List<WtpHistoryEntry> _result = new ArrayList<WtpHistoryEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WtpHistoryEntry _item;
            final String _tmpMId;
            if (_cursor.isNull(_cursorIndexOfMId)) {
              _tmpMId = null;
            } else {
              _tmpMId = _cursor.getString(_cursorIndexOfMId);
            }
            final String _tmpMUrl;
            if (_cursor.isNull(_cursorIndexOfMUrl)) {
              _tmpMUrl = null;
            } else {
              _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
            }
            final String _tmpMPkgName;
            if (_cursor.isNull(_cursorIndexOfMPkgName)) {
              _tmpMPkgName = null;
            } else {
              _tmpMPkgName = _cursor.getString(_cursorIndexOfMPkgName);
            }
            final int _tmpMType;
            _tmpMType = _cursor.getInt(_cursorIndexOfMType);
            final int _tmpMCategory;
            _tmpMCategory = _cursor.getInt(_cursorIndexOfMCategory);
            final int _tmpMLevel;
            _tmpMLevel = _cursor.getInt(_cursorIndexOfMLevel);
            final long _tmpMDateCreated;
            _tmpMDateCreated = _cursor.getLong(_cursorIndexOfMDateCreated);
            final int _tmpMPurged;
            _tmpMPurged = _cursor.getInt(_cursorIndexOfMPurged);
            _item = new WtpHistoryEntry(_tmpMId,_tmpMUrl,_tmpMPkgName,_tmpMType,_tmpMCategory,_tmpMLevel,_tmpMDateCreated,_tmpMPurged);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int getHistorySSCount() {
    final String _sql = "SELECT Count(*) FROM WtpHistory WHERE Type = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getHistoryPCCount() {
    final String _sql = "SELECT Count(*) FROM WtpHistory WHERE Type = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WtpHistoryEntry> getHistoryNotIncludePurgedBetween(final long minDate,
      final long maxDate) {
    final String _sql = "SELECT * FROM WtpHistory WHERE Purged = 0 AND DateCreated BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, minDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxDate);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
      final int _cursorIndexOfMPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "PkgName");
      final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfMLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfMDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "DateCreated");
      final int _cursorIndexOfMPurged = CursorUtil.getColumnIndexOrThrow(_cursor, "Purged");
      final List<WtpHistoryEntry> _result = new ArrayList<WtpHistoryEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WtpHistoryEntry _item;
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        final String _tmpMUrl;
        if (_cursor.isNull(_cursorIndexOfMUrl)) {
          _tmpMUrl = null;
        } else {
          _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
        }
        final String _tmpMPkgName;
        if (_cursor.isNull(_cursorIndexOfMPkgName)) {
          _tmpMPkgName = null;
        } else {
          _tmpMPkgName = _cursor.getString(_cursorIndexOfMPkgName);
        }
        final int _tmpMType;
        _tmpMType = _cursor.getInt(_cursorIndexOfMType);
        final int _tmpMCategory;
        _tmpMCategory = _cursor.getInt(_cursorIndexOfMCategory);
        final int _tmpMLevel;
        _tmpMLevel = _cursor.getInt(_cursorIndexOfMLevel);
        final long _tmpMDateCreated;
        _tmpMDateCreated = _cursor.getLong(_cursorIndexOfMDateCreated);
        final int _tmpMPurged;
        _tmpMPurged = _cursor.getInt(_cursorIndexOfMPurged);
        _item = new WtpHistoryEntry(_tmpMId,_tmpMUrl,_tmpMPkgName,_tmpMType,_tmpMCategory,_tmpMLevel,_tmpMDateCreated,_tmpMPurged);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WtpHistoryEntry> getHistoryIncludePurgedBetween(final long minDate,
      final long maxDate) {
    final String _sql = "SELECT * FROM WtpHistory WHERE DateCreated BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, minDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxDate);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
      final int _cursorIndexOfMPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "PkgName");
      final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfMLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfMDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "DateCreated");
      final int _cursorIndexOfMPurged = CursorUtil.getColumnIndexOrThrow(_cursor, "Purged");
      final List<WtpHistoryEntry> _result = new ArrayList<WtpHistoryEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WtpHistoryEntry _item;
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        final String _tmpMUrl;
        if (_cursor.isNull(_cursorIndexOfMUrl)) {
          _tmpMUrl = null;
        } else {
          _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
        }
        final String _tmpMPkgName;
        if (_cursor.isNull(_cursorIndexOfMPkgName)) {
          _tmpMPkgName = null;
        } else {
          _tmpMPkgName = _cursor.getString(_cursorIndexOfMPkgName);
        }
        final int _tmpMType;
        _tmpMType = _cursor.getInt(_cursorIndexOfMType);
        final int _tmpMCategory;
        _tmpMCategory = _cursor.getInt(_cursorIndexOfMCategory);
        final int _tmpMLevel;
        _tmpMLevel = _cursor.getInt(_cursorIndexOfMLevel);
        final long _tmpMDateCreated;
        _tmpMDateCreated = _cursor.getLong(_cursorIndexOfMDateCreated);
        final int _tmpMPurged;
        _tmpMPurged = _cursor.getInt(_cursorIndexOfMPurged);
        _item = new WtpHistoryEntry(_tmpMId,_tmpMUrl,_tmpMPkgName,_tmpMType,_tmpMCategory,_tmpMLevel,_tmpMDateCreated,_tmpMPurged);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<WtpHistoryEntry>> getHistoryIncludePurgedAfterDate(final String pkgName,
      final long noEarlierThanDate) {
    final String _sql = "SELECT * FROM WtpHistory WHERE DateCreated >= ? AND PkgName = ? ORDER BY DateCreated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, noEarlierThanDate);
    _argIndex = 2;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    return __db.getInvalidationTracker().createLiveData(new String[] {"WtpHistory"}, false, new Callable<List<WtpHistoryEntry>>() {
      @Override
      @Nullable
      public List<WtpHistoryEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
          final int _cursorIndexOfMPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "PkgName");
          final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
          final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
          final int _cursorIndexOfMLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
          final int _cursorIndexOfMDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "DateCreated");
          final int _cursorIndexOfMPurged = CursorUtil.getColumnIndexOrThrow(_cursor, "Purged");
          final List<WtpHistoryEntry> _result = new ArrayList<WtpHistoryEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WtpHistoryEntry _item;
            final String _tmpMId;
            if (_cursor.isNull(_cursorIndexOfMId)) {
              _tmpMId = null;
            } else {
              _tmpMId = _cursor.getString(_cursorIndexOfMId);
            }
            final String _tmpMUrl;
            if (_cursor.isNull(_cursorIndexOfMUrl)) {
              _tmpMUrl = null;
            } else {
              _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
            }
            final String _tmpMPkgName;
            if (_cursor.isNull(_cursorIndexOfMPkgName)) {
              _tmpMPkgName = null;
            } else {
              _tmpMPkgName = _cursor.getString(_cursorIndexOfMPkgName);
            }
            final int _tmpMType;
            _tmpMType = _cursor.getInt(_cursorIndexOfMType);
            final int _tmpMCategory;
            _tmpMCategory = _cursor.getInt(_cursorIndexOfMCategory);
            final int _tmpMLevel;
            _tmpMLevel = _cursor.getInt(_cursorIndexOfMLevel);
            final long _tmpMDateCreated;
            _tmpMDateCreated = _cursor.getLong(_cursorIndexOfMDateCreated);
            final int _tmpMPurged;
            _tmpMPurged = _cursor.getInt(_cursorIndexOfMPurged);
            _item = new WtpHistoryEntry(_tmpMId,_tmpMUrl,_tmpMPkgName,_tmpMType,_tmpMCategory,_tmpMLevel,_tmpMDateCreated,_tmpMPurged);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<WtpHistoryEntry>> getHistoryIncludePurgedAfterDate(
      final long noEarlierThanDate) {
    final String _sql = "SELECT * FROM WtpHistory WHERE DateCreated >= ? ORDER BY DateCreated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, noEarlierThanDate);
    return __db.getInvalidationTracker().createLiveData(new String[] {"WtpHistory"}, false, new Callable<List<WtpHistoryEntry>>() {
      @Override
      @Nullable
      public List<WtpHistoryEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
          final int _cursorIndexOfMPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "PkgName");
          final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
          final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
          final int _cursorIndexOfMLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
          final int _cursorIndexOfMDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "DateCreated");
          final int _cursorIndexOfMPurged = CursorUtil.getColumnIndexOrThrow(_cursor, "Purged");
          final List<WtpHistoryEntry> _result = new ArrayList<WtpHistoryEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WtpHistoryEntry _item;
            final String _tmpMId;
            if (_cursor.isNull(_cursorIndexOfMId)) {
              _tmpMId = null;
            } else {
              _tmpMId = _cursor.getString(_cursorIndexOfMId);
            }
            final String _tmpMUrl;
            if (_cursor.isNull(_cursorIndexOfMUrl)) {
              _tmpMUrl = null;
            } else {
              _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
            }
            final String _tmpMPkgName;
            if (_cursor.isNull(_cursorIndexOfMPkgName)) {
              _tmpMPkgName = null;
            } else {
              _tmpMPkgName = _cursor.getString(_cursorIndexOfMPkgName);
            }
            final int _tmpMType;
            _tmpMType = _cursor.getInt(_cursorIndexOfMType);
            final int _tmpMCategory;
            _tmpMCategory = _cursor.getInt(_cursorIndexOfMCategory);
            final int _tmpMLevel;
            _tmpMLevel = _cursor.getInt(_cursorIndexOfMLevel);
            final long _tmpMDateCreated;
            _tmpMDateCreated = _cursor.getLong(_cursorIndexOfMDateCreated);
            final int _tmpMPurged;
            _tmpMPurged = _cursor.getInt(_cursorIndexOfMPurged);
            _item = new WtpHistoryEntry(_tmpMId,_tmpMUrl,_tmpMPkgName,_tmpMType,_tmpMCategory,_tmpMLevel,_tmpMDateCreated,_tmpMPurged);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<WtpHistoryEntry> getHistoryIncludePurgedAfterDateSync(final String pkgName,
      final long noEarlierThanDate) {
    final String _sql = "SELECT * FROM WtpHistory WHERE DateCreated >= ? AND PkgName = ? ORDER BY DateCreated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, noEarlierThanDate);
    _argIndex = 2;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
      final int _cursorIndexOfMPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "PkgName");
      final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfMLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfMDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "DateCreated");
      final int _cursorIndexOfMPurged = CursorUtil.getColumnIndexOrThrow(_cursor, "Purged");
      final List<WtpHistoryEntry> _result = new ArrayList<WtpHistoryEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WtpHistoryEntry _item;
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        final String _tmpMUrl;
        if (_cursor.isNull(_cursorIndexOfMUrl)) {
          _tmpMUrl = null;
        } else {
          _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
        }
        final String _tmpMPkgName;
        if (_cursor.isNull(_cursorIndexOfMPkgName)) {
          _tmpMPkgName = null;
        } else {
          _tmpMPkgName = _cursor.getString(_cursorIndexOfMPkgName);
        }
        final int _tmpMType;
        _tmpMType = _cursor.getInt(_cursorIndexOfMType);
        final int _tmpMCategory;
        _tmpMCategory = _cursor.getInt(_cursorIndexOfMCategory);
        final int _tmpMLevel;
        _tmpMLevel = _cursor.getInt(_cursorIndexOfMLevel);
        final long _tmpMDateCreated;
        _tmpMDateCreated = _cursor.getLong(_cursorIndexOfMDateCreated);
        final int _tmpMPurged;
        _tmpMPurged = _cursor.getInt(_cursorIndexOfMPurged);
        _item = new WtpHistoryEntry(_tmpMId,_tmpMUrl,_tmpMPkgName,_tmpMType,_tmpMCategory,_tmpMLevel,_tmpMDateCreated,_tmpMPurged);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WtpHistoryEntry> getHistoryIncludePurgedAfterDateSync(final long noEarlierThanDate) {
    final String _sql = "SELECT * FROM WtpHistory WHERE DateCreated >= ? ORDER BY DateCreated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, noEarlierThanDate);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
      final int _cursorIndexOfMPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "PkgName");
      final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfMLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfMDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "DateCreated");
      final int _cursorIndexOfMPurged = CursorUtil.getColumnIndexOrThrow(_cursor, "Purged");
      final List<WtpHistoryEntry> _result = new ArrayList<WtpHistoryEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WtpHistoryEntry _item;
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        final String _tmpMUrl;
        if (_cursor.isNull(_cursorIndexOfMUrl)) {
          _tmpMUrl = null;
        } else {
          _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
        }
        final String _tmpMPkgName;
        if (_cursor.isNull(_cursorIndexOfMPkgName)) {
          _tmpMPkgName = null;
        } else {
          _tmpMPkgName = _cursor.getString(_cursorIndexOfMPkgName);
        }
        final int _tmpMType;
        _tmpMType = _cursor.getInt(_cursorIndexOfMType);
        final int _tmpMCategory;
        _tmpMCategory = _cursor.getInt(_cursorIndexOfMCategory);
        final int _tmpMLevel;
        _tmpMLevel = _cursor.getInt(_cursorIndexOfMLevel);
        final long _tmpMDateCreated;
        _tmpMDateCreated = _cursor.getLong(_cursorIndexOfMDateCreated);
        final int _tmpMPurged;
        _tmpMPurged = _cursor.getInt(_cursorIndexOfMPurged);
        _item = new WtpHistoryEntry(_tmpMId,_tmpMUrl,_tmpMPkgName,_tmpMType,_tmpMCategory,_tmpMLevel,_tmpMDateCreated,_tmpMPurged);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WtpBWEntry getBWById(final String id) {
    final String _sql = "SELECT * FROM WtpBWList WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
      final int _cursorIndexOfMName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final WtpBWEntry _result;
      if (_cursor.moveToFirst()) {
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        final String _tmpMUrl;
        if (_cursor.isNull(_cursorIndexOfMUrl)) {
          _tmpMUrl = null;
        } else {
          _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
        }
        final String _tmpMName;
        if (_cursor.isNull(_cursorIndexOfMName)) {
          _tmpMName = null;
        } else {
          _tmpMName = _cursor.getString(_cursorIndexOfMName);
        }
        final int _tmpMType;
        _tmpMType = _cursor.getInt(_cursorIndexOfMType);
        _result = new WtpBWEntry(_tmpMId,_tmpMUrl,_tmpMName,_tmpMType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WtpBWEntry getBWByUrl(final String url, final int type) {
    final String _sql = "SELECT * FROM WtpBWList WHERE URL = ? AND Type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
      final int _cursorIndexOfMName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final WtpBWEntry _result;
      if (_cursor.moveToFirst()) {
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        final String _tmpMUrl;
        if (_cursor.isNull(_cursorIndexOfMUrl)) {
          _tmpMUrl = null;
        } else {
          _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
        }
        final String _tmpMName;
        if (_cursor.isNull(_cursorIndexOfMName)) {
          _tmpMName = null;
        } else {
          _tmpMName = _cursor.getString(_cursorIndexOfMName);
        }
        final int _tmpMType;
        _tmpMType = _cursor.getInt(_cursorIndexOfMType);
        _result = new WtpBWEntry(_tmpMId,_tmpMUrl,_tmpMName,_tmpMType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<WtpBWEntry>> getBWAll(final int type) {
    final String _sql = "SELECT * FROM WtpBWList WHERE Type = ? ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    return __db.getInvalidationTracker().createLiveData(new String[] {"WtpBWList"}, false, new Callable<List<WtpBWEntry>>() {
      @Override
      @Nullable
      public List<WtpBWEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
          final int _cursorIndexOfMName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
          final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
          final List<WtpBWEntry> _result = new ArrayList<WtpBWEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WtpBWEntry _item;
            final String _tmpMId;
            if (_cursor.isNull(_cursorIndexOfMId)) {
              _tmpMId = null;
            } else {
              _tmpMId = _cursor.getString(_cursorIndexOfMId);
            }
            final String _tmpMUrl;
            if (_cursor.isNull(_cursorIndexOfMUrl)) {
              _tmpMUrl = null;
            } else {
              _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
            }
            final String _tmpMName;
            if (_cursor.isNull(_cursorIndexOfMName)) {
              _tmpMName = null;
            } else {
              _tmpMName = _cursor.getString(_cursorIndexOfMName);
            }
            final int _tmpMType;
            _tmpMType = _cursor.getInt(_cursorIndexOfMType);
            _item = new WtpBWEntry(_tmpMId,_tmpMUrl,_tmpMName,_tmpMType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<WtpBWEntry> getBWAllSync(final int type) {
    final String _sql = "SELECT * FROM WtpBWList WHERE Type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
      final int _cursorIndexOfMName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfMType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final List<WtpBWEntry> _result = new ArrayList<WtpBWEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WtpBWEntry _item;
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        final String _tmpMUrl;
        if (_cursor.isNull(_cursorIndexOfMUrl)) {
          _tmpMUrl = null;
        } else {
          _tmpMUrl = _cursor.getString(_cursorIndexOfMUrl);
        }
        final String _tmpMName;
        if (_cursor.isNull(_cursorIndexOfMName)) {
          _tmpMName = null;
        } else {
          _tmpMName = _cursor.getString(_cursorIndexOfMName);
        }
        final int _tmpMType;
        _tmpMType = _cursor.getInt(_cursorIndexOfMType);
        _item = new WtpBWEntry(_tmpMId,_tmpMUrl,_tmpMName,_tmpMType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getBWCount(final int type) {
    final String _sql = "SELECT Count(*) FROM WtpBWList WHERE Type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
