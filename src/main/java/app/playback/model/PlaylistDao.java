/*
 * Stores playlists, their play items, the tracks behind each item and each track's local-file or
 * SMB details in SQLite through Room. The constructor builds one prepared-statement adapter per
 * table and operation. Each single-entry write runs one adapter call inside its own transaction,
 * while the list writes wrap the superclass's logic in one shared transaction. The two reads run
 * fixed SQL and map cursor rows back into entry objects. Booleans are stored as 1 or 0, and dates
 * are converted to and from long timestamps by the shared dateConverter.
 */
package app.playback.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalteno.sambaplayer.play.model.TrackType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.playlist.PlayItem;

/** Room implementation of {@link PlayItemDao}. */
public final class PlaylistDao extends PlayItemDao {
  /**
   * Used by the playlist insert and update binds to turn a Date into a long, and by
   * getActivePlaylist to turn that long back into a Date. Both directions must match, or a
   * playlist read back will carry a different date than the one written.
   */
  private final DateConverter dateConverter = new DateConverter();
  private final RoomDatabase database;
  /**
   * The insertion adapters are built once in the constructor and reused on every insert call, so
   * each INSERT text is prepared from its createQuery() string.
   */
  private final EntityInsertionAdapter<PlayItemEntry> playItemInsertAdapter;
  private final EntityInsertionAdapter<TrackEntry> trackInsertAdapter;
  private final EntityInsertionAdapter<SmbTrackEntry> smbTrackInsertAdapter;
  private final EntityInsertionAdapter<LocalTrackEntry> localTrackInsertAdapter;
  private final EntityInsertionAdapter<PlaylistEntry> playlistInsertAdapter;
  /**
   * The delete adapter binds only the key, while both update adapters bind the full row and then
   * bind the key a second time for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<PlayItemEntry> playItemDeleteAdapter;
  private final EntityDeletionOrUpdateAdapter<PlayItemEntry> playItemUpdateAdapter;
  private final EntityDeletionOrUpdateAdapter<PlaylistEntry> playlistUpdateAdapter;

  /**
   * Each adapter pairs the SQL from createQuery() with bind(), which binds fields by 1-based
   * position in that SQL's column order. Changing a column list means renumbering the matching
   * bind().
   */
  public PlaylistDao(RoomDatabase database) {
    this.database = database;
    playItemInsertAdapter = new EntityInsertionAdapter<PlayItemEntry>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, PlayItemEntry item) {
        statement.bindLong(1, item.getPlayItemId());
        statement.bindLong(2, item.getPlaylistId());
        statement.bindDouble(3, item.getPosition());
        statement.bindDouble(4, item.getRandomPosition());
        // Booleans are written as 1 or 0, and the readers in this class turn any nonzero value
        // back into true.
        statement.bindLong(5, item.getInRandom() ? 1 : 0);
        statement.bindDouble(6, item.getHistoryPosition());
        statement.bindLong(7, item.getInHistory() ? 1 : 0);
      }

      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entry whose id is still 0 is
        // inserted without an explicit key, while a nonzero id is written as given. OR ABORT makes
        // a constraint violation throw, which skips setTransactionSuccessful() in the calling
        // method.
        return "INSERT OR ABORT INTO `PlayItems` (`playItemId`,`playlistId`,`position`,`randomPosition`,`inRandom`,`historyPosition`,`inHistory`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    trackInsertAdapter = new EntityInsertionAdapter<TrackEntry>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, TrackEntry track) {
        statement.bindLong(1, track.getTrackId());
        statement.bindLong(2, track.getPlayItemId());
        // Nullable strings go through bindNull, and bindString is called only with a non-null
        // value. Every String column in these adapters follows this check.
        if (track.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, track.getName());
        }
        // The type is stored as the int from TrackType.toInt and read back in getAllBulkPlayItems
        // through TrackType.fromInt, so those two mappings must agree for a type to survive a
        // round trip.
        statement.bindLong(4, TrackType.toInt(track.getType()));
        statement.bindLong(5, track.getSize());
      }

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Tracks` (`trackId`,`playItemId`,`name`,`type`,`size`) VALUES (nullif(?, 0),?,?,?,?)";
      }
    };
    smbTrackInsertAdapter = new EntityInsertionAdapter<SmbTrackEntry>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, SmbTrackEntry smbTrack) {
        statement.bindLong(1, smbTrack.getSmbTrackId());
        // trackId links this row to its Tracks row, and getAllBulkPlayItems joins SmbTracks on
        // this column.
        statement.bindLong(2, smbTrack.getTrackId());
        if (smbTrack.getUser() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, smbTrack.getUser());
        }
        if (smbTrack.getPass() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, smbTrack.getPass());
        }
        if (smbTrack.getPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, smbTrack.getPath());
        }
        if (smbTrack.getHostName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, smbTrack.getHostName());
        }
        if (smbTrack.getIp() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, smbTrack.getIp());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `SmbTracks` (`smbTrackId`,`trackId`,`user`,`pass`,`path`,`hostName`,`ip`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    localTrackInsertAdapter = new EntityInsertionAdapter<LocalTrackEntry>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, LocalTrackEntry localTrack) {
        statement.bindLong(1, localTrack.getLocalTrackId());
        // As with SMB rows, trackId is the join column that getAllBulkPlayItems uses to attach
        // this row to its track.
        statement.bindLong(2, localTrack.getTrackId());
        if (localTrack.getFilePath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, localTrack.getFilePath());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `LocalTracks` (`localTrackId`,`trackId`,`filePath`) VALUES (nullif(?, 0),?,?)";
      }
    };
    playlistInsertAdapter = new EntityInsertionAdapter<PlaylistEntry>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, PlaylistEntry playlist) {
        statement.bindLong(1, playlist.getPlaylistId());
        statement.bindLong(2, playlist.getActive() ? 1 : 0);
        // The date is converted through dateConverter.toTimestamp and bound as a long. The update
        // adapter uses the same conversion at the same position.
        statement.bindLong(3, PlaylistDao.this.dateConverter.toTimestamp(playlist.getDate()));
        if (playlist.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, playlist.getName());
        }
        statement.bindLong(5, playlist.getPlayingItemId());
        statement.bindLong(6, playlist.getHistoryPointerId());
      }

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Playlists` (`playlistId`,`active`,`date`,`name`,`playingItemId`,`historyPointerId`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }
    };
    playItemDeleteAdapter = new EntityDeletionOrUpdateAdapter<PlayItemEntry>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, PlayItemEntry item) {
        // Only the key is bound, so the row whose playItemId matches is deleted whatever the
        // entry's other fields hold.
        statement.bindLong(1, item.getPlayItemId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `PlayItems` WHERE `playItemId` = ?";
      }
    };
    playItemUpdateAdapter = new EntityDeletionOrUpdateAdapter<PlayItemEntry>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, PlayItemEntry item) {
        statement.bindLong(1, item.getPlayItemId());
        statement.bindLong(2, item.getPlaylistId());
        statement.bindDouble(3, item.getPosition());
        statement.bindDouble(4, item.getRandomPosition());
        statement.bindLong(5, item.getInRandom() ? 1 : 0);
        statement.bindDouble(6, item.getHistoryPosition());
        statement.bindLong(7, item.getInHistory() ? 1 : 0);
        // The key is bound twice: position 1 sets playItemId and position 8 selects the row. For
        // an entry with playItemId 5 the statement becomes SET playItemId = 5 … WHERE playItemId =
        // 5, so the key stays the same and only the other columns change.
        statement.bindLong(8, item.getPlayItemId());
      }

      @Override
      public String createQuery() {
        // If no row has that key, nothing changes. handle() then reports zero affected rows, and
        // the void callers below do not look at that count.
        return "UPDATE OR ABORT `PlayItems` SET `playItemId` = ?,`playlistId` = ?,`position` = ?,`randomPosition` = ?,`inRandom` = ?,`historyPosition` = ?,`inHistory` = ? WHERE `playItemId` = ?";
      }
    };
    playlistUpdateAdapter = new EntityDeletionOrUpdateAdapter<PlaylistEntry>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, PlaylistEntry playlist) {
        statement.bindLong(1, playlist.getPlaylistId());
        statement.bindLong(2, playlist.getActive() ? 1 : 0);
        statement.bindLong(3, PlaylistDao.this.dateConverter.toTimestamp(playlist.getDate()));
        if (playlist.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, playlist.getName());
        }
        statement.bindLong(5, playlist.getPlayingItemId());
        statement.bindLong(6, playlist.getHistoryPointerId());
        // The key is bound twice here as well: once at 1 for the SET list and again at 7 for the
        // WHERE clause.
        statement.bindLong(7, playlist.getPlaylistId());
      }

      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Playlists` SET `playlistId` = ?,`active` = ?,`date` = ?,`name` = ?,`playingItemId` = ?,`historyPointerId` = ? WHERE `playlistId` = ?";
      }
    };
  }

  /**
   * Returns an empty list, because this DAO names no required converter classes. Its date
   * conversion goes through the dateConverter field it owns.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deletePlayItem(PlayItemEntry playItemEntry) {
    // Every single-entry write has this shape: setTransactionSuccessful() is reached only when the
    // adapter call returns without throwing, and endTransaction() runs in either case.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      playItemDeleteAdapter.handle(playItemEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long insertLocalTrack(LocalTrackEntry localTrackEntry) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    long id;
    try {
      // id is assigned only inside the try. If the insert throws, the exception passes through
      // finally and the return is never reached.
      id = localTrackInsertAdapter.insertAndReturnId(localTrackEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return id;
  }

  @Override
  public long insertPlayItem(PlayItemEntry playItemEntry) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    long id;
    try {
      // The returned value is the row id reported for the new PlayItems row.
      id = playItemInsertAdapter.insertAndReturnId(playItemEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return id;
  }

  @Override
  public void insertPlayItems(List<PlayItem> list) {
    // There is no assertNotSuspendingTransaction() call first, unlike the single-entry writes. All
    // the writes made by super.insertPlayItems sit between beginTransaction() and
    // endTransaction(), and setTransactionSuccessful() is reached only if super returns normally.
    database.beginTransaction();
    try {
      super.insertPlayItems(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Inserting a playlist with active set leaves other rows untouched, so several rows can hold
   * active = 1 at once.
   */
  @Override
  public long insertPlaylist(PlaylistEntry playlistEntry) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    long id;
    try {
      id = playlistInsertAdapter.insertAndReturnId(playlistEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return id;
  }

  @Override
  public long insertSmbTrack(SmbTrackEntry smbTrackEntry) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    long id;
    try {
      id = smbTrackInsertAdapter.insertAndReturnId(smbTrackEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return id;
  }

  @Override
  public long insertTrack(TrackEntry trackEntry) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    long id;
    try {
      id = trackInsertAdapter.insertAndReturnId(trackEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return id;
  }

  @Override
  public PlaylistEntry getActivePlaylist() {
    // There are no ? placeholders, so the argument count is 0. LIMIT 1 with no ORDER BY means that
    // when several playlists have active = 1, the query does not define which one is returned.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `Playlists`.`playlistId` AS `playlistId`, `Playlists`.`active` AS `active`, `Playlists`.`date` AS `date`, `Playlists`.`name` AS `name`, `Playlists`.`playingItemId` AS `playingItemId`, `Playlists`.`historyPointerId` AS `historyPointerId` FROM Playlists WHERE active = 1 LIMIT 1",
        0);
    database.assertNotSuspendingTransaction();
    PlaylistEntry playlist = null;
    // false means the cursor is used directly rather than copied into memory, and null means no
    // cancellation signal is passed.
    Cursor cursor = DBUtil.query(database, query, false, null);
    try {
      // Indexes are looked up by the aliases in the SELECT. getColumnIndexOrThrow throws if an
      // alias is renamed without updating the matching lookup.
      int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
      int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active");
      int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
      int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      int playingItemIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playingItemId");
      int historyPointerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "historyPointerId");
      // Only the first row is read. With no active playlist the cursor is empty, and the method
      // returns null.
      if (cursor.moveToFirst()) {
        long playlistId = cursor.getLong(playlistIdIndex);
        boolean active = cursor.getInt(activeIndex) != 0;
        long timestamp = cursor.getLong(dateIndex);
        Date date = dateConverter.fromTimestamp(timestamp);
        // name is the only column checked for NULL here; the long columns are read directly.
        String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
        long playingItemId = cursor.getLong(playingItemIdIndex);
        long historyPointerId = cursor.getLong(historyPointerIdIndex);
        playlist = new PlaylistEntry(playlistId, active, date, name, playingItemId, historyPointerId);
      }
    } finally {
      // The cursor is closed and query.release() runs even when reading a column throws.
      cursor.close();
      query.release();
    }
    return playlist;
  }

  @Override
  public List<BulkPlayItem> getAllBulkPlayItems(long playlistId) {
    // INNER JOIN Tracks drops play items that have no track and yields one row per track when an
    // item has several. The LEFT JOINs keep tracks that lack an SmbTracks or LocalTracks row, with
    // those columns NULL. Items from every playlist with active = 1 are returned, ordered by
    // position.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT PlayItems.playItemId, PlayItems.position, PlayItems.randomPosition, PlayItems.inRandom, PlayItems.historyPosition, PlayItems.inHistory, Tracks.trackId, Tracks.name, Tracks.type, Tracks.size, LocalTracks.localTrackId, LocalTracks.filePath, SmbTracks.smbTrackId, SmbTracks.user, SmbTracks.pass, SmbTracks.path, SmbTracks.hostName, SmbTracks.ip FROM Playlists INNER JOIN PlayItems ON PlayItems.playlistId = Playlists.playlistId INNER JOIN Tracks ON Tracks.playItemId = PlayItems.playItemId LEFT JOIN SmbTracks ON SmbTracks.trackId = Tracks.trackId LEFT JOIN LocalTracks ON LocalTracks.trackId = Tracks.trackId WHERE active = 1 ORDER BY PlayItems.position",
        0);
    database.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(database, query, false, null);
    List<BulkPlayItem> list;
    try {
      // The lookups use bare column names, matching the labels SQLite gives to the unaliased
      // table.column expressions in the SELECT.
      int playItemIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playItemId");
      int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
      int randomPositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "randomPosition");
      int inRandomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "inRandom");
      int historyPositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "historyPosition");
      int inHistoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "inHistory");
      int trackIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trackId");
      int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
      int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
      int localTrackIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localTrackId");
      int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "filePath");
      int smbTrackIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "smbTrackId");
      int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user");
      int passIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pass");
      int pathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "path");
      int hostNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hostName");
      int ipIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ip");
      // The capacity is taken from the row count, and one BulkPlayItem is added for each joined
      // row.
      list = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        long playItemId = cursor.getLong(playItemIdIndex);
        double position = cursor.getDouble(positionIndex);
        double randomPosition = cursor.getDouble(randomPositionIndex);
        boolean inRandom = cursor.getInt(inRandomIndex) != 0;
        double historyPosition = cursor.getDouble(historyPositionIndex);
        boolean inHistory = cursor.getInt(inHistoryIndex) != 0;
        long trackId = cursor.getLong(trackIdIndex);
        String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
        TrackType type = TrackType.fromInt(cursor.getInt(typeIndex));
        long size = cursor.getLong(sizeIndex);
        // For a track without a LocalTracks or SmbTracks row, the columns from that table are
        // NULL. The strings below map NULL to null through isNull, while these ids go straight
        // through getLong.
        long localTrackId = cursor.getLong(localTrackIdIndex);
        String filePath = cursor.isNull(filePathIndex) ? null : cursor.getString(filePathIndex);
        long smbTrackId = cursor.getLong(smbTrackIdIndex);
        String user = cursor.isNull(userIndex) ? null : cursor.getString(userIndex);
        String pass = cursor.isNull(passIndex) ? null : cursor.getString(passIndex);
        String path = cursor.isNull(pathIndex) ? null : cursor.getString(pathIndex);
        String hostName = cursor.isNull(hostNameIndex) ? null : cursor.getString(hostNameIndex);
        String ip;
        if (cursor.isNull(ipIndex)) {
          ip = null;
        } else {
          ip = cursor.getString(ipIndex);
        }
        // The constructor takes the local, SMB, track and play item fields in that order, which is
        // the reverse of the SELECT's table order. A new column must go in at the matching
        // argument position.
        list.add(new BulkPlayItem(localTrackId, filePath, smbTrackId, user, pass, path, hostName, ip,
            trackId, name, type, size, playItemId, position, randomPosition, inRandom,
            historyPosition, inHistory));
      }
    } finally {
      // As in getActivePlaylist, the cursor is closed and the query released even if building a
      // row throws.
      cursor.close();
      query.release();
    }
    return list;
  }

  @Override
  public void updatePlayItems(List<PlayItem> list) {
    // The super call is wrapped the same way as in insertPlayItems.
    database.beginTransaction();
    try {
      super.updatePlayItems(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updatePlayItem(PlayItemEntry playItemEntry) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs the update adapter once, so the entry's playItemId both selects the row and is
      // written back into it.
      playItemUpdateAdapter.handle(playItemEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deletePlayItems(Collection<PlayItem> collection) {
    // The super call is wrapped the same way as in insertPlayItems.
    database.beginTransaction();
    try {
      // Because the whole super call sits in one transaction, an exception partway through leaves
      // none of the deletes it made through this database committed.
      super.deletePlayItems(collection);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updatePlaylist(PlaylistEntry playlistEntry) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Every playlist column is written from the entry, including active and date, so the row
      // ends up holding exactly the entry's values.
      playlistUpdateAdapter.handle(playlistEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
