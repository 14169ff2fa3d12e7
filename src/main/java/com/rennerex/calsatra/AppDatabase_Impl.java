/*
 * Sets up the app's Room database with one table, event_data, and lazy access to its EventDao.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops, validates and opens the
 * schema at version 1, then hands it to the configured SQLite helper factory. onOpen stores the
 * database and starts the invalidation tracker, which watches event_data. Registered callbacks run
 * on create, on open and on destructive migration.
 */
package com.rennerex.calsatra;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * This field is volatile so that the unlocked read in eventDao() sees a fully built instance.
     */
    private volatile EventDao eventDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 passed to Delegate is the schema version. The two strings after the delegate are
        // the identity hash and the legacy hash.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // The primary key is the pair (id, event_time), so one id may repeat with
                // different times. All four columns are NOT NULL.
                database.execSQL("CREATE TABLE IF NOT EXISTS `event_data` (`id` INTEGER NOT NULL, `event_name` TEXT NOT NULL, `event_time` INTEGER NOT NULL, `eventData` TEXT NOT NULL, PRIMARY KEY(`id`, `event_time`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 records the schema's identity hash, which Room compares on later opens to
                // detect a schema change.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6ebcaa090df92762b4c28d182382d9f9')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                // Only event_data is dropped and room_master_table is kept. Callbacks are then
                // told of the destructive migration.
                database.execSQL("DROP TABLE IF EXISTS `event_data`");
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(database);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase database) {
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // The open database is stored before the invalidation tracker is set up on it and
                // before callbacks run.
                mDatabase = database;
                internalInitInvalidationTracker(database);
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(database);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase frameworkSQLiteDatabase) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase database) {
                DBUtil.dropFtsSyncTriggers(database);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                final HashMap<String, TableInfo.Column> _columnsEventData = new HashMap<String, TableInfo.Column>(4);
                // The fourth Column argument is the position in the primary key: id is 1 and
                // event_time is 2, matching PRIMARY KEY(id, event_time), and 0 means the column is
                // not part of the key.
                _columnsEventData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsEventData.put("event_name", new TableInfo.Column("event_name", "TEXT", true, 0, null, 1));
                _columnsEventData.put("event_time", new TableInfo.Column("event_time", "INTEGER", true, 2, null, 1));
                _columnsEventData.put("eventData", new TableInfo.Column("eventData", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEventData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEventData = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEventData = new TableInfo("event_data", _columnsEventData, _foreignKeysEventData, _indicesEventData);
                final TableInfo _existingEventData = TableInfo.read(database, "event_data");
                // Any difference in columns, types, nullability, key positions, foreign keys or
                // indices fails validation. The message shows both the expected and the found
                // table info.
                if (!_infoEventData.equals(_existingEventData)) {
                    return new RoomOpenHelper.ValidationResult(false, "event_data(com.rennerex.calsatra.EventEntity).\n"
                            + " Expected:\n" + _infoEventData + "\n"
                            + " Found:\n" + _existingEventData);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6ebcaa090df92762b4c28d182382d9f9", "8693aad4d0795735b7db7821216040c1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only event_data is tracked. There are no shadow tables or views, so both maps are empty.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "event_data");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Lists the type converter classes EventDao_Impl requires, keyed by the DAO interface.
        _typeConvertersMap.put(EventDao.class, EventDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No automatic migrations are declared, so this list and the spec set above are both
        // empty.
        return Arrays.asList();
    }

    @Override
    public EventDao eventDao() {
        // The fast path skips the lock once the DAO exists. The second check under the lock stops
        // two threads from creating separate instances.
        if (eventDao != null) {
            return eventDao;
        } else {
            synchronized(this) {
                if(eventDao == null) {
                    eventDao = new EventDao_Impl(this);
                }
                return eventDao;
            }
        }
    }
}
