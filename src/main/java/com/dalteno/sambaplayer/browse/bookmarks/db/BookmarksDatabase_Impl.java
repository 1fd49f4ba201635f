/*
 * Implements the Room database for bookmarks, backed by the single table BulkBookmark.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens and validates that
 * table and forwards each lifecycle event to the callbacks in mCallbacks. onOpen stores the live
 * handle and starts the invalidation tracker, which watches only BulkBookmark. bookmarkDao hands
 * out one lazily built BulkBookmarkDao bound to this database.
 */
package com.dalteno.sambaplayer.browse.bookmarks.db;

import androidx.room.RoomDatabase;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import bookmark.BookmarkDao;
import bookmark.BulkBookmarkDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BookmarksDatabase_Impl extends BookmarksDatabase {
    /**
     * Volatile so a DAO published inside the synchronized block is fully visible to another thread
     * taking the unlocked fast path in bookmarkDao.
     */
    private volatile BookmarkDao daoInstance;

    @Override
    public BookmarkDao bookmarkDao() {
        if (daoInstance != null) {
            return daoInstance;
        }

        // Double-checked locking: the second null test inside the lock stops two threads that both
        // passed the first test from each creating a DAO, so at most one BulkBookmarkDao is built
        // per database.
        synchronized (this) {

            if (daoInstance == null) {
                daoInstance = new BulkBookmarkDao(this);
            }

            return daoInstance;
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Columns and nullability must match the expected map in onValidateSchema.
                // Otherwise validation reports a mismatch.
                db.execSQL("CREATE TABLE IF NOT EXISTS `BulkBookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `hostName` TEXT, `hostIp` TEXT, `smbPath` TEXT, `user` TEXT, `pass` TEXT, `localPath` TEXT)");
                // room_master_table holds the schema identity that RoomOpenHelper reads back on
                // later opens to detect a schema change.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash string passed to RoomOpenHelper below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6da04a845464c80704dd6499a84b918a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only BulkBookmark is dropped and room_master_table stays; registered callbacks
                // are then told about the destructive migration.
                db.execSQL("DROP TABLE IF EXISTS `BulkBookmark`");

                if (BookmarksDatabase_Impl.this.mCallbacks != null) {
                    int _size = BookmarksDatabase_Impl.this.mCallbacks.size();

                    for (int _i = 0; _i < _size; _i ++) {
                        RoomDatabase.Callback _callback = BookmarksDatabase_Impl.this.mCallbacks.get(_i);

                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (BookmarksDatabase_Impl.this.mCallbacks != null) {
                    int _size = BookmarksDatabase_Impl.this.mCallbacks.size();

                    for (int _i = 0; _i < _size; _i ++) {
                        RoomDatabase.Callback _callback = BookmarksDatabase_Impl.this.mCallbacks.get(_i);

                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored first so it is already set when internalInitInvalidationTracker
                // and the callbacks run.
                BookmarksDatabase_Impl.this.mDatabase = db;
                BookmarksDatabase_Impl.this.internalInitInvalidationTracker(db);

                // Callbacks run only after the tracker is initialized, so it is ready before any
                // callback sees the open database.
                if (BookmarksDatabase_Impl.this.mCallbacks != null) {
                    int _size = BookmarksDatabase_Impl.this.mCallbacks.size();

                    for (int _i = 0; _i < _size; _i ++) {
                        RoomDatabase.Callback _callback = BookmarksDatabase_Impl.this.mCallbacks.get(_i);

                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {}

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Room's FTS sync triggers are removed before any migration step runs; this schema
                // defines no FTS table of its own.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected shape of BulkBookmark: in each Column the boolean means NOT NULL and
                // the next number is the primary-key position, so id is (true, 1), name is (true,
                // 0) and the rest are nullable with position 0.
                HashMap<String, TableInfo.Column> _columnsBulkBookmark = new HashMap(8);

                _columnsBulkBookmark.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsBulkBookmark.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsBulkBookmark.put("hostName", new TableInfo.Column("hostName", "TEXT", false, 0, null, 1));
                _columnsBulkBookmark.put("hostIp", new TableInfo.Column("hostIp", "TEXT", false, 0, null, 1));
                _columnsBulkBookmark.put("smbPath", new TableInfo.Column("smbPath", "TEXT", false, 0, null, 1));
                _columnsBulkBookmark.put("user", new TableInfo.Column("user", "TEXT", false, 0, null, 1));
                _columnsBulkBookmark.put("pass", new TableInfo.Column("pass", "TEXT", false, 0, null, 1));
                _columnsBulkBookmark.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));

                // Empty sets mean the table must have no foreign keys and no indices; adding
                // either to the CREATE statement without listing it here makes validation fail.
                HashSet<TableInfo.ForeignKey> _foreignKeysBulkBookmark = new HashSet(0);
                HashSet<TableInfo.Index> _indicesBulkBookmark = new HashSet(0);
                TableInfo _infoBulkBookmark = new TableInfo("BulkBookmark", _columnsBulkBookmark, _foreignKeysBulkBookmark, _indicesBulkBookmark);
                TableInfo _existingBulkBookmark = TableInfo.read(db, "BulkBookmark");

                // TableInfo.equals compares the expected and on-disk definitions; a mismatch
                // returns a failed result carrying both dumps so the difference can be read from
                // the message.
                if (!_infoBulkBookmark.equals(_existingBulkBookmark)) {
                    return new RoomOpenHelper.ValidationResult(false, "BulkBookmark(com.dalteno.sambaplayer.browse.bookmarks.db.BulkBookmark).\n Expected:\n" + _infoBulkBookmark + "\n Found:\n" + _existingBulkBookmark);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
            }
        }, "6da04a845464c80704dd6499a84b918a", "d607370acffa2ae77d117cbf675a3604");
        SupportSQLiteOpenHelper.Configuration _sqLiteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(callback).build();

        return configuration.sqliteOpenHelperFactory.create(_sqLiteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no FTS shadow tables and no views;
        // BulkBookmark is the only table whose changes are tracked.
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);

        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BulkBookmark");
    }

    @Override
    public void clearAllTables() {
        // Removes every row but keeps the table; with AUTOINCREMENT, SQLite does not reuse ids, so
        // new rows continue after the old highest id.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `BulkBookmark`");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();

        // BulkBookmarkDao reports which type converters it depends on, so Room can match them
        // against the converters supplied to the database builder.
        _typeConvertersMap.put(BookmarkDao.class, BulkBookmarkDao.getRequiredConverters());

        return _typeConvertersMap;
    }
}
