/*
 * Room DAO that lists, looks up, adds and removes user_configs rows.
 */
package com.fenvivel.cityevents.models.localdatabase

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.fenvivel.cityevents.models.UserConfigPair

@Dao
interface UserConfigDao {
    @Query("SELECT * FROM user_configs")
    fun getAll(): List<UserConfigPair>

    /**
     * LIKE treats % and _ in the key as wildcards and ignores ASCII case, and the list holds at
     * most one row.
     */
    @Query("SELECT * FROM user_configs WHERE `key` LIKE :key LIMIT 1")
    fun findConfig(key:String):List<UserConfigPair>

    @Insert
    fun insert(configPair:UserConfigPair): Unit

    @Delete
    fun delete(configPair:UserConfigPair): Unit
}
