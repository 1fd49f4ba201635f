/*
 * Models a saved location as one of two bookmark kinds: an SMB share with host name, IP, path and
 * optional credentials, or a local folder path. Each kind can be built from explicit values or
 * from a browsed folder, and the browsed-folder constructors start with bookmarkId 0. Equality and
 * hashing chain through the base class, so two bookmarks match only when class, bookmarkId, name
 * and every subclass field all agree.
 */
package app.bookmarks

import com.dalteno.sambaplayer.browse.browser.local.LocalFolder
import com.dalteno.sambaplayer.browse.browser.share.ShareFolder

// Represents a single bookmark, either to an SMB share or to a local folder
sealed class Bookmark(var bookmarkId: Long, val name: String) {
    /**
     * Subclasses decide how credentials are held; Local returns null for both and ignores writes.
     */
    abstract var password: String?
    abstract var user: String?
    class Smb : Bookmark {
        constructor(
            bookmarkId: Long,
            name: String,
            hostName: String,
            hostIp: String,
            smbPath: String,
            user: String?,
            password: String?
        ) : super(bookmarkId, name) {
            this.hostName = hostName
            this.hostIp = hostIp
            this.smbPath = smbPath
            this.user = user
            this.password = password
        }

        // Builds from a browsed share with bookmarkId 0, using the folder's display name as the
        // name.
        constructor(shareFolder: ShareFolder) : super(0, shareFolder.getDisplayName()) {
            hostName = shareFolder.hostName
            hostIp = shareFolder.hostIP
            smbPath = shareFolder.path
            user = shareFolder.user
            password = shareFolder.password
        }

        val hostName: String
        val hostIp: String
        val smbPath: String
        override var user: String?
        override var password: String?


        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            // The base check compares bookmarkId and name; the class check above has already run,
            // so the cast below cannot fail.
            if (!super.equals(other)) return false

            other as Smb

            if (hostName != other.hostName) return false
            if (hostIp != other.hostIp) return false
            if (smbPath != other.smbPath) return false
            // Credentials count too, so the same share saved with a different user or password is
            // a different bookmark.
            if (user != other.user) return false
            if (password != other.password) return false

            return true
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            result = 31 * result + hostName.hashCode()
            result = 31 * result + hostIp.hashCode()
            result = 31 * result + smbPath.hashCode()
            result = 31 * result + (user?.hashCode() ?: 0)
            result = 31 * result + (password?.hashCode() ?: 0)
            return result
        }
    }

    class Local : Bookmark {
        constructor(bookmarkId: Long, name: String, localPath: String) : super(bookmarkId, name) {
            this.localPath = localPath
        }

        /**
         * Like the Smb folder constructor, this starts with bookmarkId 0.
         */
        constructor(localFolder: LocalFolder) : super(0, localFolder.getDisplayName()) {
            localPath = localFolder.path
        }

        val localPath: String
        // null, since no user is available for this type
        override var user: String?
            get() = null
            set(value) {}
        // null, since no password is available for this type
        override var password: String?
            get() = null
            set(value) {}


        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            if (!super.equals(other)) return false

            other as Local

            if (localPath != other.localPath) return false

            return true
        }

        override fun hashCode(): Int {
            // Example: 31 * (base hash) + localPath.hashCode(), the same field order equals uses.
            return 31 * super.hashCode() + localPath.hashCode()
        }
    }


    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        // Comparing javaClass keeps an Smb from ever equalling a Local that has the same id and
        // name.
        if (javaClass != obj?.javaClass) return false

        val that = obj as Bookmark

        if (bookmarkId != that.bookmarkId) return false
        if (!(name == that.name)) return false

        return true


    }

    override fun hashCode(): Int {
        // Example: bookmarkId 0 hashes to 0, so the result is just name.hashCode(). Because
        // bookmarkId is a var, changing it alters the hash of a bookmark already stored in a
        // hash-based collection.
        var result = bookmarkId.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }
}
