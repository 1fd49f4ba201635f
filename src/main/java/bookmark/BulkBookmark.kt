/*
 * Value holders for one bookmark row; @get:JvmName lets Java read bookmarkId as getId(), and the
 * name and the local path each sit in a one-field wrapper class.
 */
package bookmark

/**
 * One row of the BulkBookmark table: an SMB bookmark has serverInfo, a local one localPath.
 */
class BulkBookmark(
    @get:JvmName("getId") val bookmarkId: Long,
    val name: BookmarkName,
    val serverInfo: ServerInfo?,
    val localPath: LocalPath?
)

class BookmarkName(val name: String)

/**
 * user and pass are the SMB credentials (Bookmark.Smb's user and password).
 */
class ServerInfo(val hostName: String, val hostIp: String, val smbPath: String, val user: String?, val pass: String?)

class LocalPath(val path: String)
