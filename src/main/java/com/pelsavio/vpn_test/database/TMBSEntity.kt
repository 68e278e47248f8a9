/*
 * Room entity for one row of the pattern table, keyed by the integer Rule_id; every other column
 * is a nullable string.
 */
package com.pelsavio.vpn_test.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Table and column names must match the bundled asset's schema, which Room checks when it opens
 * the copied file.
 */
@Entity(tableName = "pattern")
data class TMBSEntity(@PrimaryKey @ColumnInfo(name = "Rule_id") val mRule_id: Int,
                      @ColumnInfo(name = "Pattern") val mPattern: String?,
                      @ColumnInfo(name = "Pattern_type") val mPattern_type: String?,
                      @ColumnInfo(name = "Owner") val mOwner: String?,
                      @ColumnInfo(name = "WRS_category") val mWrs_category: String?,
                      @ColumnInfo(name = "TMBS_category") val mTmbs_category: String?)
