/*
 * Room queries over the pattern table, returning every row or the row matching one pattern.
 */
package com.pelsavio.vpn_test.database

import androidx.room.Dao
import androidx.room.Query

@Dao
interface TMBSDao {
    @Query("select * from pattern")
    abstract fun getAll(): List<TMBSEntity>

    /**
     * Returns null when no row has that exact Pattern value.
     */
    @Query("select * from pattern where Pattern = :pattern")
    abstract fun getTMBSEntityByPattern(pattern: String): TMBSEntity?
}
