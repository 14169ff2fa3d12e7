/*
 * Room database at schema version 1 with one event entity, Converters for column types, and
 * eventDao as its only access.
 */
package com.landerex.statistic

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.calsatra.android.db.EventDao
import com.calsatra.android.db.EventEntity
import com.rennerex.calsatra.Converters

@Database(entities = [EventEntity::class], version = 1)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDao
}
