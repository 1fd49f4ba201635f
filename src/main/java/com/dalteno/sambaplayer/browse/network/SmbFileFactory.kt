/*
 * Builds jcifs SmbFile handles for a playlist track, a browsed share folder or a bare host. Each
 * public factory turns its source into an smb URL plus optional credentials and hands them to one
 * private builder. The builder picks a guest or NTLM context from the SmbBrowser singleton.
 * MalformedURLException from the SmbFile constructor reaches the caller unchanged.
 */
package com.dalteno.sambaplayer.browse.network

import jcifs.CIFSContext
import com.dalteno.sambaplayer.browse.browser.share.ShareFolder
import jcifs.smb.NtlmPasswordAuthenticator
import jcifs.smb.SmbFile
import logging.AppLog
import app.playlist.SmbTrack
import smb.SmbBrowser
import java.net.MalformedURLException

object SmbFileFactory {

    /**
     * Only used to tag the debug log line with the chosen authentication kind.
     */
    enum class AuthMode {
        GUEST, NTLM
    }

    @Throws(MalformedURLException::class)
    private fun createSmbFile(url: String, user: String?, password: String?): SmbFile {
        val mode: AuthMode
        val context: CIFSContext
        // Guest access needs both values null or empty, so a user name with an empty password
        // still goes through NTLM.
        if (user.isNullOrEmpty() && password.isNullOrEmpty()) {
            mode = AuthMode.GUEST
            context = SmbBrowser.getInstance().guestContext()
        } else {
            mode = AuthMode.NTLM
            val auth = NtlmPasswordAuthenticator(user, password)
            context = SmbBrowser.getInstance().credentialsContext(auth)
        }

        val smbFile = SmbFile(url, context)
        AppLog.debug("Created: " + mode + " " + smbFile.path)
        return smbFile
    }

    @Throws(MalformedURLException::class)
    fun createFromTrack(smbTrack: SmbTrack): SmbFile {
        return createSmbFile("smb://" + smbTrack.ip + "/" + smbTrack.path, smbTrack.username, smbTrack.password)
    }

    @Throws(MalformedURLException::class)
    fun createFromFolder(smbFolder: ShareFolder): SmbFile {
        return createSmbFile(smbFolder.url, smbFolder.user, smbFolder.password)
    }

    @Throws(MalformedURLException::class)
    fun createFromIp(ip: String): SmbFile {
        // The trailing slash points at the host root, opened without credentials.
        return createSmbFile("smb://$ip/", null, null)
    }
}
