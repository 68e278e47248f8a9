package com.pelsavio.vpn_test.database;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class TMBSDao_Impl implements TMBSDao {
  private final RoomDatabase __db;

  public TMBSDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<TMBSEntity> getAll() {
    final String _sql = "select * from pattern";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "Rule_id");
      final int _cursorIndexOfMPattern = CursorUtil.getColumnIndexOrThrow(_cursor, "Pattern");
      final int _cursorIndexOfMPatternType = CursorUtil.getColumnIndexOrThrow(_cursor, "Pattern_type");
      final int _cursorIndexOfMOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "Owner");
      final int _cursorIndexOfMWrsCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "WRS_category");
      final int _cursorIndexOfMTmbsCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "TMBS_category");
      final List<TMBSEntity> _result = new ArrayList<TMBSEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TMBSEntity _item;
        final int _tmpMRule_id;
        _tmpMRule_id = _cursor.getInt(_cursorIndexOfMRuleId);
        final String _tmpMPattern;
        if (_cursor.isNull(_cursorIndexOfMPattern)) {
          _tmpMPattern = null;
        } else {
          _tmpMPattern = _cursor.getString(_cursorIndexOfMPattern);
        }
        final String _tmpMPattern_type;
        if (_cursor.isNull(_cursorIndexOfMPatternType)) {
          _tmpMPattern_type = null;
        } else {
          _tmpMPattern_type = _cursor.getString(_cursorIndexOfMPatternType);
        }
        final String _tmpMOwner;
        if (_cursor.isNull(_cursorIndexOfMOwner)) {
          _tmpMOwner = null;
        } else {
          _tmpMOwner = _cursor.getString(_cursorIndexOfMOwner);
        }
        final String _tmpMWrs_category;
        if (_cursor.isNull(_cursorIndexOfMWrsCategory)) {
          _tmpMWrs_category = null;
        } else {
          _tmpMWrs_category = _cursor.getString(_cursorIndexOfMWrsCategory);
        }
        final String _tmpMTmbs_category;
        if (_cursor.isNull(_cursorIndexOfMTmbsCategory)) {
          _tmpMTmbs_category = null;
        } else {
          _tmpMTmbs_category = _cursor.getString(_cursorIndexOfMTmbsCategory);
        }
        _item = new TMBSEntity(_tmpMRule_id,_tmpMPattern,_tmpMPattern_type,_tmpMOwner,_tmpMWrs_category,_tmpMTmbs_category);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TMBSEntity getTMBSEntityByPattern(final String pattern) {
    final String _sql = "select * from pattern where Pattern = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "Rule_id");
      final int _cursorIndexOfMPattern = CursorUtil.getColumnIndexOrThrow(_cursor, "Pattern");
      final int _cursorIndexOfMPatternType = CursorUtil.getColumnIndexOrThrow(_cursor, "Pattern_type");
      final int _cursorIndexOfMOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "Owner");
      final int _cursorIndexOfMWrsCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "WRS_category");
      final int _cursorIndexOfMTmbsCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "TMBS_category");
      final TMBSEntity _result;
      if (_cursor.moveToFirst()) {
        final int _tmpMRule_id;
        _tmpMRule_id = _cursor.getInt(_cursorIndexOfMRuleId);
        final String _tmpMPattern;
        if (_cursor.isNull(_cursorIndexOfMPattern)) {
          _tmpMPattern = null;
        } else {
          _tmpMPattern = _cursor.getString(_cursorIndexOfMPattern);
        }
        final String _tmpMPattern_type;
        if (_cursor.isNull(_cursorIndexOfMPatternType)) {
          _tmpMPattern_type = null;
        } else {
          _tmpMPattern_type = _cursor.getString(_cursorIndexOfMPatternType);
        }
        final String _tmpMOwner;
        if (_cursor.isNull(_cursorIndexOfMOwner)) {
          _tmpMOwner = null;
        } else {
          _tmpMOwner = _cursor.getString(_cursorIndexOfMOwner);
        }
        final String _tmpMWrs_category;
        if (_cursor.isNull(_cursorIndexOfMWrsCategory)) {
          _tmpMWrs_category = null;
        } else {
          _tmpMWrs_category = _cursor.getString(_cursorIndexOfMWrsCategory);
        }
        final String _tmpMTmbs_category;
        if (_cursor.isNull(_cursorIndexOfMTmbsCategory)) {
          _tmpMTmbs_category = null;
        } else {
          _tmpMTmbs_category = _cursor.getString(_cursorIndexOfMTmbsCategory);
        }
        _result = new TMBSEntity(_tmpMRule_id,_tmpMPattern,_tmpMPattern_type,_tmpMOwner,_tmpMWrs_category,_tmpMTmbs_category);
      } else {
        _result = null;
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
