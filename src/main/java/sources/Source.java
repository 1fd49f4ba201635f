package sources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * An SMB folder that files come from: a row of the "sources" table, or the folder being browsed.
 * The fields carry what SMBFileEntry hands to an SmbTrack: the login (user, password),
 * uri = folder path on the host, title = host name, host = host IP.
 */
public class Source {

    public String user;
    public String title;
    public String host;
    public String password;
    public String uri;

    public Source(String hostName, String hostIP, String path, String user, String password) {
        this.title = hostName;
        this.host = hostIP;
        this.uri = path;
        this.user = user;
        this.password = password;
    }

    /**
     * Null when no row has this id.
     */
    public static Source load(SQLiteDatabase db, long id) {
        Cursor c = db.query("sources", new String[]{"hostname", "ip", "path", "user", "pass"},
                "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst()
                    ? new Source(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4))
                    : null;
        } finally {
            c.close();
        }
    }

    /**
     * Host name and folder path (without its trailing slash): the folder's place in the cache, as
     * SmbTrack lays it out (host name + "/" + path).
     */
    public String getBasePath() {
        String folder = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
        return title + "/" + folder;
    }
}
