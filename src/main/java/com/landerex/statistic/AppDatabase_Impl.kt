/*
 * Provides the concrete Room database, which creates, drops and checks the event_data table,
 * watches it for changes and hands out one lazily built EventDao. When the file is opened, Room
 * uses the delegate from createOpenDelegate. createAllTables builds a fresh file, onValidateSchema
 * compares the live table with the expected columns, and onOpen starts invalidation tracking. No
 * auto-migrations or migration specs are declared.
 */
package com.landerex.statistic

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.calsatra.android.db.EventDao
import com.calsatra.android.db.EventDao_Impl
import kotlin.reflect.KClass

public class AppDatabase_Impl : AppDatabase() {
    /**
     * Built on the first eventDao() call; the default synchronized lazy keeps one EventDao_Impl
     * for all callers.
     */
    private val eventDao: Lazy<EventDao>

    init {
        this.eventDao = lazy { EventDao_Impl(this) }
    }

    override fun createOpenDelegate(): RoomOpenDelegate {
        // The first hash is the same string stored in room_master_table below, which lets a later
        // open recognise this schema.
        return object : RoomOpenDelegate(1, "6ebcaa090df92762b4c28d182382d9f9", "86c1b9a05c3715d8fa48793cd5f3cfe3") {
            public override fun createAllTables(connection: SQLiteConnection) {
                // The primary key spans id and event_time, so two rows may both have id 5 if their
                // event_time values differ.
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS `event_data` (`id` INTEGER NOT NULL, `event_name` TEXT NOT NULL, `event_time` INTEGER NOT NULL, `eventData` TEXT NOT NULL, PRIMARY KEY(`id`, `event_time`))"
                )
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
                )
                // INSERT OR REPLACE keeps a single row with id 42 rather than failing when it runs
                // again.
                connection.execSQL(
                    "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6ebcaa090df92762b4c28d182382d9f9')"
                )
            }

            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `event_data`")
            }

            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val columnsEventData = LinkedHashMap<String, TableInfo.Column>()
                // The fourth argument is the primary-key position: id is 1 and event_time is 2,
                // matching PRIMARY KEY(id, event_time); 0 marks a non-key column.
                columnsEventData.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.Companion.CREATED_FROM_ENTITY))
                columnsEventData.put("event_name", TableInfo.Column("event_name", "TEXT", true, 0, null, TableInfo.Companion.CREATED_FROM_ENTITY))
                columnsEventData.put("event_time", TableInfo.Column("event_time", "INTEGER", true, 2, null, TableInfo.Companion.CREATED_FROM_ENTITY))
                columnsEventData.put("eventData", TableInfo.Column("eventData", "TEXT", true, 0, null, TableInfo.Companion.CREATED_FROM_ENTITY))
                val foreignKeysEventData = LinkedHashSet<TableInfo.ForeignKey>()
                val indicesEventData = LinkedHashSet<TableInfo.Index>()
                val _info_EventData = TableInfo("event_data", columnsEventData, foreignKeysEventData, indicesEventData)
                // Reads the table as it exists on disk. Any difference in columns, types,
                // nullability, key order, foreign keys or indices fails the equals check and
                // reports the open as invalid, with both descriptions.
                val _existing_EventData = TableInfo.Companion.read(connection, "event_data")
                if (!_info_EventData.equals(_existing_EventData)) {
                    return RoomOpenDelegate.ValidationResult(false, (("event_data(com.rennerex.calsatra.EventEntity).\n Expected:\n" + _info_EventData) + "\n Found:\n") + _existing_EventData)
                }
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = LinkedHashMap<String, String>()
        val viewTables = LinkedHashMap<String, Set<String>>()
        // Only event_data is observed, with no shadow or view tables.
        return InvalidationTracker(this, shadowTablesMap, viewTables, "event_data")
    }

    override fun clearAllTables() {
        // false matches the empty foreign-key set checked in validation.
        super.performClear(false, "event_data")
    }

    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val result = LinkedHashMap<KClass<*>, List<KClass<*>>>()
        result.put(EventDao::class, EventDao_Impl.getRequiredConverters())
        return result
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        return LinkedHashSet()
    }

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // Empty because this version 1 schema declares no auto-migrations.
        return ArrayList<Migration>()
    }

    override fun eventDao(): EventDao {
        return this.eventDao.value
    }
}
