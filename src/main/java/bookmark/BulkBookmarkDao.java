/*
 * Stores and reads BulkBookmark rows through Room, flattening each bookmark's id and its three
 * nullable embedded parts (BookmarkName, ServerInfo, LocalPath) into one eight-column table row.
 * The constructor builds three statement adapters against the shared RoomDatabase. insert, delete,
 * update and updateAll each run one adapter inside a transaction. The three query methods return
 * LiveData whose callable reruns its query whenever the BulkBookmark table is reported changed,
 * and rebuilds the embedded objects from the row's columns. A null embedded object and an embedded
 * object whose fields are all null are written identically, so the two cannot be told apart after
 * a round trip.
 */
package bookmark;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the abstract BookmarkDao methods. Every method goes through the single database
 * handed to the constructor, so the instance must be built before any call.
 */
public final class BulkBookmarkDao extends BookmarkDao {

    /**
     * Returns the type converters this DAO requires, which are none.
     */
    public static List<Class<?>> getRequiredConverters() {
        // No converters are needed because every column is written with bindLong or bindString and
        // read back with getLong or getString.
        return Collections.emptyList();
    }

    /**
     * Shared by the three adapters and all queries. Writes use it for the transaction bracket, and
     * reads use it both to run the cursor and to reach the invalidation tracker that drives the
     * LiveData results.
     */
    private final RoomDatabase __db;
    /**
     * Built once in the constructor and reused for every insert. Its bind() fills the eight
     * placeholders of the INSERT statement in column order.
     */
    private final EntityInsertionAdapter<BulkBookmark> __insertionAdapterOfBulkBookmark;
    /**
     * Binds only the id, so a delete matches on the key alone and ignores every other field of the
     * passed bookmark.
     */
    private final EntityDeletionOrUpdateAdapter<BulkBookmark> __deletionAdapterOfBulkBookmark;
    /**
     * Binds nine values: the eight SET columns followed by the id again for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<BulkBookmark> __updateAdapterOfBulkBookmark;

    public BulkBookmarkDao(RoomDatabase __db) {
        this.__db = __db;
        // Passing __db ties the prepared statement to the same database that the transactions in
        // insert() open.
        this.__insertionAdapterOfBulkBookmark = new EntityInsertionAdapter<BulkBookmark>(__db) {
            /**
             * {@inheritDoc}
             */
            @Override
            protected void bind(SupportSQLiteStatement stmt, BulkBookmark value) {
                // Indexes follow the column list in createQuery: id is 1, name is 2, hostName
                // through pass are 3–7, and localPath is 8. Reordering the SQL without renumbering
                // these calls would write values into the wrong columns.
                stmt.bindLong(1, value.getId());
                final BookmarkName _tmpName = value.getName();
                // A null BookmarkName and a BookmarkName whose name is null both bind NULL to
                // column 2. On read both come back as a null BookmarkName.
                if (_tmpName != null) {
                    if (_tmpName.getName() == null) {
                        stmt.bindNull(2);
                    } else {
                        stmt.bindString(2, _tmpName.getName());
                    }
                } else {
                    stmt.bindNull(2);
                }
                final ServerInfo _tmpServerInfo = value.getServerInfo();
                // When ServerInfo is null, all five of its columns get NULL. The readers rebuild a
                // ServerInfo only if at least one of those five columns is non-NULL, so a
                // ServerInfo whose five fields are all null is read back as null.
                if (_tmpServerInfo != null) {
                    if (_tmpServerInfo.getHostName() == null) {
                        stmt.bindNull(3);
                    } else {
                        stmt.bindString(3, _tmpServerInfo.getHostName());
                    }
                    if (_tmpServerInfo.getHostIp() == null) {
                        stmt.bindNull(4);
                    } else {
                        stmt.bindString(4, _tmpServerInfo.getHostIp());
                    }
                    if (_tmpServerInfo.getSmbPath() == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, _tmpServerInfo.getSmbPath());
                    }
                    if (_tmpServerInfo.getUser() == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindString(6, _tmpServerInfo.getUser());
                    }
                    if (_tmpServerInfo.getPass() == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, _tmpServerInfo.getPass());
                    }
                } else {
                    stmt.bindNull(3);
                    stmt.bindNull(4);
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                }
                // LocalPath follows the same pattern as BookmarkName: a missing object and a null
                // path both store NULL in column 8.
                final LocalPath _tmpLocalPath = value.getLocalPath();
                if (_tmpLocalPath != null) {
                    if (_tmpLocalPath.getPath() == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindString(8, _tmpLocalPath.getPath());
                    }
                } else {
                    stmt.bindNull(8);
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL and passes any other id through unchanged.
                // For example, id 0 inserts NULL in the id column, while id 5 inserts 5. OR ABORT
                // makes a constraint conflict, such as a duplicate id, fail the statement with an
                // exception instead of replacing the existing row.
                return "INSERT OR ABORT INTO `BulkBookmark` (`id`,`name`,`hostName`,`hostIp`,`smbPath`,`user`,`pass`,`localPath`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfBulkBookmark = new EntityDeletionOrUpdateAdapter<BulkBookmark>(__db) {
            /**
             * {@inheritDoc}
             */
            @Override
            protected void bind(SupportSQLiteStatement stmt, BulkBookmark value) {
                // Only the key is needed. If no row has this id, the statement affects zero rows
                // and raises no error.
                stmt.bindLong(1, value.getId());
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String createQuery() {
                // Matches exactly one row by id, or none at all.
                return "DELETE FROM `BulkBookmark` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfBulkBookmark = new EntityDeletionOrUpdateAdapter<BulkBookmark>(__db) {
            /**
             * {@inheritDoc}
             */
            @Override
            protected void bind(SupportSQLiteStatement stmt, BulkBookmark value) {
                // Position 1 rewrites id with the value it already has, because position 9 selects
                // the row by that same id. In effect the key never changes through this adapter.
                stmt.bindLong(1, value.getId());
                // The name, server and local-path bindings repeat the insertion adapter's null
                // rules, so an updated row stores the same NULL patterns as an inserted one.
                final BookmarkName _tmpName = value.getName();
                if (_tmpName != null) {
                    if (_tmpName.getName() == null) {
                        stmt.bindNull(2);
                    } else {
                        stmt.bindString(2, _tmpName.getName());
                    }
                } else {
                    stmt.bindNull(2);
                }
                final ServerInfo _tmpServerInfo = value.getServerInfo();
                if (_tmpServerInfo != null) {
                    if (_tmpServerInfo.getHostName() == null) {
                        stmt.bindNull(3);
                    } else {
                        stmt.bindString(3, _tmpServerInfo.getHostName());
                    }
                    if (_tmpServerInfo.getHostIp() == null) {
                        stmt.bindNull(4);
                    } else {
                        stmt.bindString(4, _tmpServerInfo.getHostIp());
                    }
                    if (_tmpServerInfo.getSmbPath() == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, _tmpServerInfo.getSmbPath());
                    }
                    if (_tmpServerInfo.getUser() == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindString(6, _tmpServerInfo.getUser());
                    }
                    if (_tmpServerInfo.getPass() == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, _tmpServerInfo.getPass());
                    }
                } else {
                    stmt.bindNull(3);
                    stmt.bindNull(4);
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                }
                final LocalPath _tmpLocalPath = value.getLocalPath();
                if (_tmpLocalPath != null) {
                    if (_tmpLocalPath.getPath() == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindString(8, _tmpLocalPath.getPath());
                    }
                } else {
                    stmt.bindNull(8);
                }
                // This is the WHERE key. A bookmark whose id matches no row updates nothing.
                stmt.bindLong(9, value.getId());
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure during the update throw and leave the row
                // unchanged.
                return "UPDATE OR ABORT `BulkBookmark` SET `id` = ?,`name` = ?,`hostName` = ?,`hostIp` = ?,`smbPath` = ?,`user` = ?,`pass` = ?,`localPath` = ? WHERE `id` = ?";
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void insert(BulkBookmark bookmark) {
        // assertNotSuspendingTransaction() and beginTransaction() run before the try, so
        // endTransaction() is skipped if either throws. endTransaction() sits in finally and runs
        // even when the adapter throws, and setTransactionSuccessful() is reached only when the
        // adapter returns normally.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The new row's id is not returned here, so a caller that inserts with id 0 has to
            // read the row back to learn the id SQLite assigned.
            __insertionAdapterOfBulkBookmark.insert(bookmark);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(BulkBookmark bookmark) {
        // Same ordering as insert: setTransactionSuccessful() only after a normal return,
        // endTransaction() always.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle() returns the number of rows affected, which is discarded here, so the caller
            // cannot tell whether a row was actually removed.
            __deletionAdapterOfBulkBookmark.handle(bookmark);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(BulkBookmark bookmark) {
        // Same ordering as insert: setTransactionSuccessful() only after a normal return,
        // endTransaction() always.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // As with delete, the count of updated rows is dropped, so an update of a missing id
            // returns normally.
            __updateAdapterOfBulkBookmark.handle(bookmark);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateAll(List<BulkBookmark> bookmarks) {
        // The whole list shares one bracket of calls, so an exception on any element skips
        // setTransactionSuccessful() for every element, not just the failing one.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple binds and executes the update once per element in list order. An
            // empty list runs no statement but still commits an empty transaction.
            __updateAdapterOfBulkBookmark.handleMultiple(bookmarks);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LiveData<BulkBookmark> getByLocalPath(String localPath) {
        // The second argument is the number of placeholders to reserve. The statement is taken
        // from Room's pool and is bound once here, before the LiveData exists.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BulkBookmark WHERE localPath = ?", 1);
        int _argIndex = 1;
        // A null path binds NULL, and in SQL "localPath = NULL" is never true. So passing null
        // yields a LiveData that always emits null, even when rows with a NULL localPath exist.
        if (localPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, localPath);
        }
        // The table array lists which table's changes trigger a rerun of call(). The false flag
        // means the query is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"BulkBookmark"}, false, new Callable<BulkBookmark>() {
            @Override
            public BulkBookmark call() {
                // Each rerun executes the same bound statement again, with no cancellation signal.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name, and the lookup throws if a column is
                    // missing. A renamed column therefore fails here instead of reading the wrong
                    // data.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
                    final int _cursorIndexOfHostIp = CursorUtil.getColumnIndexOrThrow(_cursor, "hostIp");
                    final int _cursorIndexOfSmbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "smbPath");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
                    final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
                    final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
                    final BulkBookmark _result;
                    // Only the first row is mapped. If several rows share the path, the others are
                    // ignored, and an empty result emits null.
                    if(_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final BookmarkName _tmpName;
                        // A NULL name column yields a null BookmarkName rather than a BookmarkName
                        // holding null.
                        if (! (_cursor.isNull(_cursorIndexOfName))) {
                            final String _tmpName_name;
                            if (_cursor.isNull(_cursorIndexOfName)) {
                                _tmpName_name = null;
                            } else {
                                _tmpName_name = _cursor.getString(_cursorIndexOfName);
                            }
                            _tmpName = new BookmarkName(_tmpName_name);
                        }  else  {
                            _tmpName = null;
                        }
                        final ServerInfo _tmpServerInfo;
                        // The negated AND means a ServerInfo is built when any one of the five
                        // columns is non-NULL. For example, a row with only hostIp set gives a
                        // ServerInfo with that hostIp and four null fields.
                        if (! (_cursor.isNull(_cursorIndexOfHostName) && _cursor.isNull(_cursorIndexOfHostIp) && _cursor.isNull(_cursorIndexOfSmbPath) && _cursor.isNull(_cursorIndexOfUser) && _cursor.isNull(_cursorIndexOfPass))) {
                            final String _tmpServerInfo_hostName;
                            if (_cursor.isNull(_cursorIndexOfHostName)) {
                                _tmpServerInfo_hostName = null;
                            } else {
                                _tmpServerInfo_hostName = _cursor.getString(_cursorIndexOfHostName);
                            }
                            final String _tmpServerInfo_hostIp;
                            if (_cursor.isNull(_cursorIndexOfHostIp)) {
                                _tmpServerInfo_hostIp = null;
                            } else {
                                _tmpServerInfo_hostIp = _cursor.getString(_cursorIndexOfHostIp);
                            }
                            final String _tmpServerInfo_smbPath;
                            if (_cursor.isNull(_cursorIndexOfSmbPath)) {
                                _tmpServerInfo_smbPath = null;
                            } else {
                                _tmpServerInfo_smbPath = _cursor.getString(_cursorIndexOfSmbPath);
                            }
                            final String _tmpServerInfo_user;
                            if (_cursor.isNull(_cursorIndexOfUser)) {
                                _tmpServerInfo_user = null;
                            } else {
                                _tmpServerInfo_user = _cursor.getString(_cursorIndexOfUser);
                            }
                            final String _tmpServerInfo_pass;
                            if (_cursor.isNull(_cursorIndexOfPass)) {
                                _tmpServerInfo_pass = null;
                            } else {
                                _tmpServerInfo_pass = _cursor.getString(_cursorIndexOfPass);
                            }
                            _tmpServerInfo = new ServerInfo(_tmpServerInfo_hostName,_tmpServerInfo_hostIp,_tmpServerInfo_smbPath,_tmpServerInfo_user,_tmpServerInfo_pass);
                        }  else  {
                            _tmpServerInfo = null;
                        }
                        final LocalPath _tmpLocalPath;
                        // A NULL localPath yields a null LocalPath object, mirroring how bind()
                        // wrote it.
                        if (! (_cursor.isNull(_cursorIndexOfLocalPath))) {
                            final String _tmpLocalPath_path;
                            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
                                _tmpLocalPath_path = null;
                            } else {
                                _tmpLocalPath_path = _cursor.getString(_cursorIndexOfLocalPath);
                            }
                            _tmpLocalPath = new LocalPath(_tmpLocalPath_path);
                        }  else  {
                            _tmpLocalPath = null;
                        }
                        // The id is read with getLong, so a NULL id column would surface here as
                        // 0.
                        _result = new BulkBookmark(_tmpId,_tmpName,_tmpServerInfo,_tmpLocalPath);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every call, including when a column lookup throws.
                    // The statement itself stays open for the next rerun.
                    _cursor.close();
                }
            }

            // The statement is captured and reused by every call, so release() runs only from
            // finalize, once the callable itself is unreachable.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LiveData<BulkBookmark> getByHostAndPath(String hostName, String hostIp, String smbPath) {
        // Only hostName, hostIp and smbPath take part in the match. name, user, pass and localPath
        // do not affect which row is found.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT *"
                + " FROM BulkBookmark "
                + "WHERE hostName = ? AND hostIp = ? AND smbPath = ? ",3);
        int _argIndex = 1;
        // Each null argument binds NULL, and the equality never matches NULL. So if any of the
        // three arguments is null, no row is found and the LiveData emits null.
        if (hostName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostName);
        }
        _argIndex = 2;
        if (hostIp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostIp);
        }
        _argIndex = 3;
        if (smbPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, smbPath);
        }
        // The query reruns on any change to BulkBookmark, even one that does not touch the
        // matching row.
        return __db.getInvalidationTracker().createLiveData(new String[]{"BulkBookmark"}, false, new Callable<BulkBookmark>() {
            @Override
            public BulkBookmark call() {
                // The three values bound above are reused unchanged on every rerun.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
                    final int _cursorIndexOfHostIp = CursorUtil.getColumnIndexOrThrow(_cursor, "hostIp");
                    final int _cursorIndexOfSmbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "smbPath");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
                    final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
                    final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
                    final BulkBookmark _result;
                    // As in getByLocalPath, the first matching row wins and an empty result emits
                    // null.
                    if(_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final BookmarkName _tmpName;
                        if (! (_cursor.isNull(_cursorIndexOfName))) {
                            final String _tmpName_name;
                            if (_cursor.isNull(_cursorIndexOfName)) {
                                _tmpName_name = null;
                            } else {
                                _tmpName_name = _cursor.getString(_cursorIndexOfName);
                            }
                            _tmpName = new BookmarkName(_tmpName_name);
                        }  else  {
                            _tmpName = null;
                        }
                        final ServerInfo _tmpServerInfo;
                        // A ServerInfo is rebuilt when at least one of its five columns is
                        // non-NULL. In practice hostName, hostIp and smbPath are non-NULL here,
                        // because they just matched non-null arguments.
                        if (! (_cursor.isNull(_cursorIndexOfHostName) && _cursor.isNull(_cursorIndexOfHostIp) && _cursor.isNull(_cursorIndexOfSmbPath) && _cursor.isNull(_cursorIndexOfUser) && _cursor.isNull(_cursorIndexOfPass))) {
                            final String _tmpServerInfo_hostName;
                            if (_cursor.isNull(_cursorIndexOfHostName)) {
                                _tmpServerInfo_hostName = null;
                            } else {
                                _tmpServerInfo_hostName = _cursor.getString(_cursorIndexOfHostName);
                            }
                            final String _tmpServerInfo_hostIp;
                            if (_cursor.isNull(_cursorIndexOfHostIp)) {
                                _tmpServerInfo_hostIp = null;
                            } else {
                                _tmpServerInfo_hostIp = _cursor.getString(_cursorIndexOfHostIp);
                            }
                            final String _tmpServerInfo_smbPath;
                            if (_cursor.isNull(_cursorIndexOfSmbPath)) {
                                _tmpServerInfo_smbPath = null;
                            } else {
                                _tmpServerInfo_smbPath = _cursor.getString(_cursorIndexOfSmbPath);
                            }
                            final String _tmpServerInfo_user;
                            if (_cursor.isNull(_cursorIndexOfUser)) {
                                _tmpServerInfo_user = null;
                            } else {
                                _tmpServerInfo_user = _cursor.getString(_cursorIndexOfUser);
                            }
                            final String _tmpServerInfo_pass;
                            if (_cursor.isNull(_cursorIndexOfPass)) {
                                _tmpServerInfo_pass = null;
                            } else {
                                _tmpServerInfo_pass = _cursor.getString(_cursorIndexOfPass);
                            }
                            _tmpServerInfo = new ServerInfo(_tmpServerInfo_hostName,_tmpServerInfo_hostIp,_tmpServerInfo_smbPath,_tmpServerInfo_user,_tmpServerInfo_pass);
                        }  else  {
                            _tmpServerInfo = null;
                        }
                        final LocalPath _tmpLocalPath;
                        if (! (_cursor.isNull(_cursorIndexOfLocalPath))) {
                            final String _tmpLocalPath_path;
                            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
                                _tmpLocalPath_path = null;
                            } else {
                                _tmpLocalPath_path = _cursor.getString(_cursorIndexOfLocalPath);
                            }
                            _tmpLocalPath = new LocalPath(_tmpLocalPath_path);
                        }  else  {
                            _tmpLocalPath = null;
                        }
                        // The result is rebuilt from the row and does not reuse the arguments
                        // passed in.
                        _result = new BulkBookmark(_tmpId,_tmpName,_tmpServerInfo,_tmpLocalPath);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // As in getByLocalPath, release() runs only from finalize, not after each query.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LiveData<List<BulkBookmark>> getAll() {
        // The columns are named explicitly and id is aliased, so the lookups below still resolve
        // by name. With no ORDER BY, the list order is whatever SQLite returns. The 0 means no
        // placeholders are bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `name`, `hostName`, `hostIp`, `smbPath`, `user`, `pass`, `localPath`, `BulkBookmark`.`id` AS `id` FROM BulkBookmark", 0);
        // Any insert, update or delete on BulkBookmark makes the whole list reload.
        return __db.getInvalidationTracker().createLiveData(new String[]{"BulkBookmark"}, false, new Callable<List<BulkBookmark>>() {
            @Override
            public List<BulkBookmark> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
                    final int _cursorIndexOfHostIp = CursorUtil.getColumnIndexOrThrow(_cursor, "hostIp");
                    final int _cursorIndexOfSmbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "smbPath");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
                    final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
                    final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    // Presizing the list with getCount() avoids regrowing it while rows are added.
                    final List<BulkBookmark> _result = new ArrayList<BulkBookmark>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits every row. An
                    // empty table gives an empty list, not null, unlike the two single-row
                    // queries.
                    while(_cursor.moveToNext()) {
                        final BulkBookmark _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final BookmarkName _tmpName;
                        if (! (_cursor.isNull(_cursorIndexOfName))) {
                            final String _tmpName_name;
                            if (_cursor.isNull(_cursorIndexOfName)) {
                                _tmpName_name = null;
                            } else {
                                _tmpName_name = _cursor.getString(_cursorIndexOfName);
                            }
                            _tmpName = new BookmarkName(_tmpName_name);
                        }  else  {
                            _tmpName = null;
                        }
                        final ServerInfo _tmpServerInfo;
                        // Uses the same any-column-non-NULL rule as the single-row readers, so
                        // every method maps a row to the same object shape.
                        if (! (_cursor.isNull(_cursorIndexOfHostName) && _cursor.isNull(_cursorIndexOfHostIp) && _cursor.isNull(_cursorIndexOfSmbPath) && _cursor.isNull(_cursorIndexOfUser) && _cursor.isNull(_cursorIndexOfPass))) {
                            final String _tmpServerInfo_hostName;
                            if (_cursor.isNull(_cursorIndexOfHostName)) {
                                _tmpServerInfo_hostName = null;
                            } else {
                                _tmpServerInfo_hostName = _cursor.getString(_cursorIndexOfHostName);
                            }
                            final String _tmpServerInfo_hostIp;
                            if (_cursor.isNull(_cursorIndexOfHostIp)) {
                                _tmpServerInfo_hostIp = null;
                            } else {
                                _tmpServerInfo_hostIp = _cursor.getString(_cursorIndexOfHostIp);
                            }
                            final String _tmpServerInfo_smbPath;
                            if (_cursor.isNull(_cursorIndexOfSmbPath)) {
                                _tmpServerInfo_smbPath = null;
                            } else {
                                _tmpServerInfo_smbPath = _cursor.getString(_cursorIndexOfSmbPath);
                            }
                            final String _tmpServerInfo_user;
                            if (_cursor.isNull(_cursorIndexOfUser)) {
                                _tmpServerInfo_user = null;
                            } else {
                                _tmpServerInfo_user = _cursor.getString(_cursorIndexOfUser);
                            }
                            final String _tmpServerInfo_pass;
                            if (_cursor.isNull(_cursorIndexOfPass)) {
                                _tmpServerInfo_pass = null;
                            } else {
                                _tmpServerInfo_pass = _cursor.getString(_cursorIndexOfPass);
                            }
                            _tmpServerInfo = new ServerInfo(_tmpServerInfo_hostName,_tmpServerInfo_hostIp,_tmpServerInfo_smbPath,_tmpServerInfo_user,_tmpServerInfo_pass);
                        }  else  {
                            _tmpServerInfo = null;
                        }
                        final LocalPath _tmpLocalPath;
                        if (! (_cursor.isNull(_cursorIndexOfLocalPath))) {
                            final String _tmpLocalPath_path;
                            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
                                _tmpLocalPath_path = null;
                            } else {
                                _tmpLocalPath_path = _cursor.getString(_cursorIndexOfLocalPath);
                            }
                            _tmpLocalPath = new LocalPath(_tmpLocalPath_path);
                        }  else  {
                            _tmpLocalPath = null;
                        }
                        // Each row produces a new BulkBookmark with its own embedded objects, so
                        // no instances are shared between list entries.
                        _item = new BulkBookmark(_tmpId,_tmpName,_tmpServerInfo,_tmpLocalPath);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement is reused by every call and released only when the callable is
            // finalized.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
