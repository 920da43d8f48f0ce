/*
 * Room database for the user_configs table, kept as one cached instance per process until
 * destroyInstance clears it.
 */
package com.fenvivel.cityevents.models.localdatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.fenvivel.cityevents.models.UserConfigPair

@Database(entities = arrayOf(UserConfigPair::class),version = 1)
abstract class LocalDatabase : RoomDatabase() {
    abstract fun userConfigDao(): UserConfigDao

    companion object {

        /**
         * Holds the cached database; destroyInstance closes and clears it so the next getInstance builds a
         * new one.
         */
        private var INSTANCE: LocalDatabase? = null

        fun getInstance(context: Context): LocalDatabase {
            if (INSTANCE == null) {
                synchronized(LocalDatabase::class) {
                    // Using the application context keeps the cached instance from holding an
                    // activity, and the database file is named weather.db.
                    INSTANCE = Room.databaseBuilder(context.applicationContext,
                        LocalDatabase::class.java, "weather.db")
                        .allowMainThreadQueries()
                        .build()
                }
            }
            return INSTANCE!!
        }

        fun destroyInstance() {
            // After closing, the next getInstance builds a new database.
            INSTANCE?.close()
            INSTANCE = null
        }
    }

}
