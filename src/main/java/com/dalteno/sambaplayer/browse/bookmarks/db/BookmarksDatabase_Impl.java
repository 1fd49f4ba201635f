package com.dalteno.sambaplayer.browse.bookmarks.db;

import androidx.room.RoomDatabase;
import androidx.room.f0_2;
import androidx.room.h_2;
import androidx.room.n_2;

import bookmark.BookmarkDao;
import bookmark.BulkBookmarkDao;

import f1.g_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The table, columns and identity hash here must stay consistent across creation, drop and
 * validation.
 */
public final class BookmarksDatabase_Impl extends BookmarksDatabase {
    private volatile BookmarkDao daoInstance;

    /**
     * Double-checked locking on a volatile field. At most one BulkBookmarkDao is created per
     * database instance, even with concurrent callers.
     */
    @Override
    public BookmarkDao bookmarkDao() {
        if (daoInstance != null) {
            return daoInstance;
        }

        synchronized (this) {

            // Checked again under the lock because another thread may have set it after the first
            // check.
            if (daoInstance == null) {
                daoInstance = new BulkBookmarkDao(this);
            }

            return daoInstance;
        }
    }

    @Override
    protected g1.c_2 h(h_2 configuration) {
        f0_2 callback = new f0_2(configuration, new f0_2.a_2(3) {
            @Override
            public void a(g1.b_2 db) {
                // Columns and nullability must match the expected map in g(). Otherwise validation
                // reports a mismatch.
                db.o("CREATE TABLE IF NOT EXISTS `BulkBookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `hostName` TEXT, `hostIp` TEXT, `smbPath` TEXT, `user` TEXT, `pass` TEXT, `localPath` TEXT)");
                db.o("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash string passed to f0_2 below.
                db.o("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6da04a845464c80704dd6499a84b918a')");
            }

            @Override
            public void b(g1.b_2 db) {
                // The drop runs before the callbacks, which then see the table already gone. A
                // null callback list means only the drop happens.
                db.o("DROP TABLE IF EXISTS `BulkBookmark`");

                if (BookmarksDatabase_Impl.this.h != null) {
                    int _size = BookmarksDatabase_Impl.this.h.size();

                    for (int _i = 0; _i < _size; _i ++) {
                        RoomDatabase.b_2 _b = (RoomDatabase.b_2) BookmarksDatabase_Impl.this.h.get(_i);

                        _b.b(db);
                    }
                }
            }

            @Override
            protected void c(g1.b_2 db) {
                if (BookmarksDatabase_Impl.this.h != null) {
                    int _size = BookmarksDatabase_Impl.this.h.size();

                    for (int _i = 0; _i < _size; _i ++) {
                        RoomDatabase.b_2 _b = (RoomDatabase.b_2) BookmarksDatabase_Impl.this.h.get(_i);

                        _b.a(db);
                    }
                }
            }

            @Override
            public void d(g1.b_2 db) {
                // The handle is stored first so it is already set when t and the callbacks run.
                BookmarksDatabase_Impl.this.a = db;
                BookmarksDatabase_Impl.this.t(db);

                if (BookmarksDatabase_Impl.this.h != null) {
                    int _size = BookmarksDatabase_Impl.this.h.size();

                    for (int _i = 0; _i < _size; _i ++) {
                        RoomDatabase.b_2 _b = (RoomDatabase.b_2) BookmarksDatabase_Impl.this.h.get(_i);

                        _b.c(db);
                    }
                }
            }

            @Override
            public void e(g1.b_2 db) {}

            @Override
            public void f(g1.b_2 db) {
                f1.c_2.a(db);
            }

            // Compares the expected BulkBookmark layout with what is in the database. Any
            // difference yields false with both descriptions in the message.
            @Override
            protected f0_2.b_2 g(g1.b_2 db) {
                HashMap<String, g_2.a_2> _columnsBulkBookmark = new HashMap(8);

                // Only id is a primary key and not nullable. Name is the other required column,
                // and the rest accept null.
                _columnsBulkBookmark.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsBulkBookmark.put("name", new g_2.a_2("name", "TEXT", true, 0, null, 1));
                _columnsBulkBookmark.put("hostName", new g_2.a_2("hostName", "TEXT", false, 0, null, 1));
                _columnsBulkBookmark.put("hostIp", new g_2.a_2("hostIp", "TEXT", false, 0, null, 1));
                _columnsBulkBookmark.put("smbPath", new g_2.a_2("smbPath", "TEXT", false, 0, null, 1));
                _columnsBulkBookmark.put("user", new g_2.a_2("user", "TEXT", false, 0, null, 1));
                _columnsBulkBookmark.put("pass", new g_2.a_2("pass", "TEXT", false, 0, null, 1));
                _columnsBulkBookmark.put("localPath", new g_2.a_2("localPath", "TEXT", false, 0, null, 1));

                // No foreign keys or indices are expected. Adding either in the schema means
                // adding it here too.
                HashSet<g_2.b_2> _foreignKeysBulkBookmark = new HashSet(0);
                HashSet<g_2.d_2> _indicesBulkBookmark = new HashSet(0);
                g_2 _infoBulkBookmark = new g_2("BulkBookmark", _columnsBulkBookmark, _foreignKeysBulkBookmark, _indicesBulkBookmark);
                g_2 _existingBulkBookmark = g_2.a(db, "BulkBookmark");

                if (!_infoBulkBookmark.equals(_existingBulkBookmark)) {
                    return new f0_2.b_2(false, "BulkBookmark(com.dalteno.sambaplayer.browse.bookmarks.db.BulkBookmark).\n Expected:\n" + _infoBulkBookmark + "\n Found:\n" + _existingBulkBookmark);
                } else {
                    return new f0_2.b_2(true, null);
                }
            }
        }, "6da04a845464c80704dd6499a84b918a", "d607370acffa2ae77d117cbf675a3604");
        g1.c_2.b_2 _sqLiteConfig = g1.c_2.b_2.a(configuration.b).c(configuration.c).b(callback).a();

        return configuration.a.a(_sqLiteConfig);
    }

    @Override
    protected n_2 g() {
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);

        // BulkBookmark is the only table tracked, with no shadow tables or views.
        return new n_2(this, _shadowTablesMap, _viewTables, "BulkBookmark");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> n() {
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();

        // Converters are listed under BookmarkDao, and BulkBookmarkDao reports which ones it
        // needs.
        _typeConvertersMap.put(BookmarkDao.class, BulkBookmarkDao.getRequiredConverters());

        return _typeConvertersMap;
    }
}
