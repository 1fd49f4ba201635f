/*
 * Room database implementation holding playlists, their play items, the tracks in each item, and
 * the SmbTracks or LocalTracks row of each track. These are linked by foreign keys that cascade
 * deletes from Playlists down to SmbTracks and LocalTracks. createOpenHelper supplies a delegate
 * that creates, drops, opens and validates these five tables at schema version 4. onOpen turns on
 * foreign keys and starts the invalidation tracker, which watches the same five table names.
 * trackDao lazily builds one shared DAO over this database, and clearAllTables empties the tables
 * child-first.
 */
package com.dalteno.sambaplayer.play.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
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

import app.playback.model.PlayItemDao;
import app.playback.model.PlaylistDao;

public final class MusicDatabase_Impl extends MusicDatabase {
    /**
     * Lazily set by trackDao; volatile so a thread reading it without the lock sees a fully built
     * DAO.
     */
    private volatile PlayItemDao playlistDao;

    @Override // com.dalteno.sambaplayer.play.db.MusicDatabase
    public PlayItemDao trackDao() {
        // Fast path without locking once the DAO exists; the second null check inside the lock
        // keeps two racing threads from each building a DAO.
        if (this.playlistDao != null) {
            return this.playlistDao;
        }
        synchronized (this) {
            if (this.playlistDao == null) {
                this.playlistDao = new PlaylistDao(this);
            }
            return this.playlistDao;
        }
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because no table here has a shadow table and no view is declared; a
        // table left out of the name list below would not have its changes reported to observers.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "Playlists", "PlayItems", "Tracks", "SmbTracks", "LocalTracks");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is built for schema version 4; the identity hash passed after it is the
        // same string createAllTables writes into room_master_table, so a schema change means
        // updating both together.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase db) {
                // Tables are created parent before child (Playlists, PlayItems, Tracks, then
                // SmbTracks and LocalTracks), and every column, index and foreign key written here
                // must match what onValidateSchema expects, or validation reports a mismatch.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Playlists` (`playlistId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `active` INTEGER NOT NULL, `date` INTEGER NOT NULL, `name` TEXT, `playingItemId` INTEGER NOT NULL, `historyPointerId` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `PlayItems` (`playItemId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `position` REAL NOT NULL, `randomPosition` REAL NOT NULL, `inRandom` INTEGER NOT NULL, `historyPosition` REAL NOT NULL, `inHistory` INTEGER NOT NULL, FOREIGN KEY(`playlistId`) REFERENCES `Playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_PlayItems_playlistId` ON `PlayItems` (`playlistId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_PlayItems_position` ON `PlayItems` (`position`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_PlayItems_randomPosition` ON `PlayItems` (`randomPosition`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_PlayItems_historyPosition` ON `PlayItems` (`historyPosition`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Tracks` (`trackId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playItemId` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `size` INTEGER NOT NULL, FOREIGN KEY(`playItemId`) REFERENCES `PlayItems`(`playItemId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_Tracks_playItemId` ON `Tracks` (`playItemId`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `SmbTracks` (`smbTrackId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trackId` INTEGER NOT NULL, `user` TEXT, `pass` TEXT, `path` TEXT NOT NULL, `hostName` TEXT NOT NULL, `ip` TEXT NOT NULL, FOREIGN KEY(`trackId`) REFERENCES `Tracks`(`trackId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_SmbTracks_trackId` ON `SmbTracks` (`trackId`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `LocalTracks` (`localTrackId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trackId` INTEGER NOT NULL, `filePath` TEXT NOT NULL, FOREIGN KEY(`trackId`) REFERENCES `Tracks`(`trackId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_LocalTracks_trackId` ON `LocalTracks` (`trackId`)");
                // The master table records the identity hash that Room compares on later opens to
                // detect a changed schema.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c6f03ff09b530fed7cb593294135622f')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Every table of this schema is dropped, then each registered callback is told the
                // migration was destructive; a null callback list is skipped.
                db.execSQL("DROP TABLE IF EXISTS `Playlists`");
                db.execSQL("DROP TABLE IF EXISTS `PlayItems`");
                db.execSQL("DROP TABLE IF EXISTS `Tracks`");
                db.execSQL("DROP TABLE IF EXISTS `SmbTracks`");
                db.execSQL("DROP TABLE IF EXISTS `LocalTracks`");
                if (MusicDatabase_Impl.this.mCallbacks != null) {
                    int size = MusicDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        MusicDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs after createAllTables on a brand-new database, handing it to each
                // registered callback.
                if (MusicDatabase_Impl.this.mCallbacks != null) {
                    int size = MusicDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        MusicDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase db) {
                MusicDatabase_Impl.this.mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                // Starts the invalidation tracker on this connection before the registered onOpen
                // callbacks run.
                MusicDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (MusicDatabase_Impl.this.mCallbacks != null) {
                    int size = MusicDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        MusicDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes Room's full-text-search sync triggers before migrations; this schema
                // declares no FTS tables, as the empty shadow table map above also shows.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each table's expected columns, foreign keys and indices are compared with what
                // is found in the file, one table after another; the first mismatch returns an
                // invalid result naming the table with its expected and found layouts, and only
                // when all five match is the result valid.
                HashMap<String, TableInfo.Column> playlistsColumns = new HashMap<>(6);
                // Column arguments are name, SQL type, not-null flag and primary-key position; for
                // example playlistId is INTEGER, not null, key position 1, while name is TEXT with
                // not-null false because its CREATE statement omits NOT NULL.
                playlistsColumns.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 1, null, 1));
                playlistsColumns.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
                playlistsColumns.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
                playlistsColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                playlistsColumns.put("playingItemId", new TableInfo.Column("playingItemId", "INTEGER", true, 0, null, 1));
                playlistsColumns.put("historyPointerId", new TableInfo.Column("historyPointerId", "INTEGER", true, 0, null, 1));
                // Playlists has no foreign keys or indices, so both sets are empty and an index
                // present on the table in the file would show up as a mismatch.
                HashSet playlistsForeignKeys = new HashSet(0);
                HashSet playlistsIndices = new HashSet(0);
                TableInfo playlistsInfo = new TableInfo("Playlists", playlistsColumns, playlistsForeignKeys, playlistsIndices);
                // TableInfo.read takes the live layout of the named table from the open file for
                // the comparison.
                TableInfo playlistsExisting = TableInfo.read(db, "Playlists");
                if (!playlistsInfo.equals(playlistsExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "Playlists(app.playback.model.PlaylistEntry).\n Expected:\n" + playlistsInfo + "\n Found:\n" + playlistsExisting);
                }
                HashMap<String, TableInfo.Column> playItemsColumns = new HashMap<>(7);
                playItemsColumns.put("playItemId", new TableInfo.Column("playItemId", "INTEGER", true, 1, null, 1));
                playItemsColumns.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, 1));
                playItemsColumns.put("position", new TableInfo.Column("position", "REAL", true, 0, null, 1));
                playItemsColumns.put("randomPosition", new TableInfo.Column("randomPosition", "REAL", true, 0, null, 1));
                playItemsColumns.put("inRandom", new TableInfo.Column("inRandom", "INTEGER", true, 0, null, 1));
                playItemsColumns.put("historyPosition", new TableInfo.Column("historyPosition", "REAL", true, 0, null, 1));
                playItemsColumns.put("inHistory", new TableInfo.Column("inHistory", "INTEGER", true, 0, null, 1));
                HashSet playItemsForeignKeys = new HashSet(1);
                // Foreign key arguments are referenced table, on-delete action, on-update action,
                // local columns and referenced columns, so CASCADE here mirrors ON DELETE CASCADE
                // in the PlayItems CREATE statement.
                playItemsForeignKeys.add(new TableInfo.ForeignKey("Playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
                HashSet playItemsIndices = new HashSet(4);
                // Index arguments are name, unique flag and columns; all four PlayItems indices
                // are non-unique, matching the plain CREATE INDEX statements.
                playItemsIndices.add(new TableInfo.Index("index_PlayItems_playlistId", false, Arrays.asList("playlistId")));
                playItemsIndices.add(new TableInfo.Index("index_PlayItems_position", false, Arrays.asList("position")));
                playItemsIndices.add(new TableInfo.Index("index_PlayItems_randomPosition", false, Arrays.asList("randomPosition")));
                playItemsIndices.add(new TableInfo.Index("index_PlayItems_historyPosition", false, Arrays.asList("historyPosition")));
                TableInfo playItemsInfo = new TableInfo("PlayItems", playItemsColumns, playItemsForeignKeys, playItemsIndices);
                TableInfo playItemsExisting = TableInfo.read(db, "PlayItems");
                if (!playItemsInfo.equals(playItemsExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "PlayItems(app.playback.model.PlayItemEntry).\n Expected:\n" + playItemsInfo + "\n Found:\n" + playItemsExisting);
                }
                // Every Tracks column is expected non-null, matching the NOT NULL on each column
                // in its CREATE statement.
                HashMap<String, TableInfo.Column> tracksColumns = new HashMap<>(5);
                tracksColumns.put("trackId", new TableInfo.Column("trackId", "INTEGER", true, 1, null, 1));
                tracksColumns.put("playItemId", new TableInfo.Column("playItemId", "INTEGER", true, 0, null, 1));
                tracksColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                tracksColumns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                tracksColumns.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                HashSet tracksForeignKeys = new HashSet(1);
                tracksForeignKeys.add(new TableInfo.ForeignKey("PlayItems", "CASCADE", "NO ACTION", Arrays.asList("playItemId"), Arrays.asList("playItemId")));
                HashSet tracksIndices = new HashSet(1);
                tracksIndices.add(new TableInfo.Index("index_Tracks_playItemId", false, Arrays.asList("playItemId")));
                TableInfo tracksInfo = new TableInfo("Tracks", tracksColumns, tracksForeignKeys, tracksIndices);
                TableInfo tracksExisting = TableInfo.read(db, "Tracks");
                if (!tracksInfo.equals(tracksExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "Tracks(app.playback.model.TrackEntry).\n Expected:\n" + tracksInfo + "\n Found:\n" + tracksExisting);
                }
                HashMap<String, TableInfo.Column> smbTracksColumns = new HashMap<>(7);
                smbTracksColumns.put("smbTrackId", new TableInfo.Column("smbTrackId", "INTEGER", true, 1, null, 1));
                smbTracksColumns.put("trackId", new TableInfo.Column("trackId", "INTEGER", true, 0, null, 1));
                // user and pass are the only nullable SmbTracks columns, since their CREATE
                // statement gives them no NOT NULL.
                smbTracksColumns.put("user", new TableInfo.Column("user", "TEXT", false, 0, null, 1));
                smbTracksColumns.put("pass", new TableInfo.Column("pass", "TEXT", false, 0, null, 1));
                smbTracksColumns.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                smbTracksColumns.put("hostName", new TableInfo.Column("hostName", "TEXT", true, 0, null, 1));
                smbTracksColumns.put("ip", new TableInfo.Column("ip", "TEXT", true, 0, null, 1));
                HashSet smbTracksForeignKeys = new HashSet(1);
                smbTracksForeignKeys.add(new TableInfo.ForeignKey("Tracks", "CASCADE", "NO ACTION", Arrays.asList("trackId"), Arrays.asList("trackId")));
                HashSet smbTracksIndices = new HashSet(1);
                smbTracksIndices.add(new TableInfo.Index("index_SmbTracks_trackId", false, Arrays.asList("trackId")));
                TableInfo smbTracksInfo = new TableInfo("SmbTracks", smbTracksColumns, smbTracksForeignKeys, smbTracksIndices);
                TableInfo smbTracksExisting = TableInfo.read(db, "SmbTracks");
                if (!smbTracksInfo.equals(smbTracksExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "SmbTracks(app.playback.model.SmbTrackEntry).\n Expected:\n" + smbTracksInfo + "\n Found:\n" + smbTracksExisting);
                }
                // LocalTracks hangs off Tracks like SmbTracks, with the same cascading foreign key
                // on trackId and an index over it.
                HashMap<String, TableInfo.Column> localTracksColumns = new HashMap<>(3);
                localTracksColumns.put("localTrackId", new TableInfo.Column("localTrackId", "INTEGER", true, 1, null, 1));
                localTracksColumns.put("trackId", new TableInfo.Column("trackId", "INTEGER", true, 0, null, 1));
                localTracksColumns.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, 1));
                HashSet localTracksForeignKeys = new HashSet(1);
                localTracksForeignKeys.add(new TableInfo.ForeignKey("Tracks", "CASCADE", "NO ACTION", Arrays.asList("trackId"), Arrays.asList("trackId")));
                HashSet localTracksIndices = new HashSet(1);
                localTracksIndices.add(new TableInfo.Index("index_LocalTracks_trackId", false, Arrays.asList("trackId")));
                TableInfo localTracksInfo = new TableInfo("LocalTracks", localTracksColumns, localTracksForeignKeys, localTracksIndices);
                TableInfo localTracksExisting = TableInfo.read(db, "LocalTracks");
                if (!localTracksInfo.equals(localTracksExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "LocalTracks(app.playback.model.LocalTrackEntry).\n Expected:\n" + localTracksInfo + "\n Found:\n" + localTracksExisting);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c6f03ff09b530fed7cb593294135622f", "0500c46cb486ce36c3559f30ebe5846b");
        // The RoomOpenHelper is installed as the callback of a helper made by the configured
        // factory, under the configured database name and context.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build());
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Deletes run from leaf tables up to Playlists, so each DELETE finds no child rows left
        // for its cascade to remove; the tables, their indices and the master table stay in place.
        for (String table : new String[] {"LocalTracks", "SmbTracks", "Tracks", "PlayItems", "Playlists"}) {
            db.execSQL("DELETE FROM `" + table + "`");
        }
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps the DAO type to the converter classes PlaylistDao reports, so Room can check those
        // converters were supplied when the database was built.
        HashMap typeConvertersMap = new HashMap();
        typeConvertersMap.put(PlayItemDao.class, PlaylistDao.getRequiredConverters());
        return typeConvertersMap;
    }
}
