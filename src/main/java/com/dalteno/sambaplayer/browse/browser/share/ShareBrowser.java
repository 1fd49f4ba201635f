/*
 * Lists folders on an SMB host or share for the shared Browser machinery. openHost or openShare
 * installs a root ShareFolder. loadInBackground opens the folder through SmbFileFactory, keeps
 * directory and file entries, tags each with an SmbSource built from the folder's host and
 * credentials, and sorts and stores them. An authentication failure yields Result.AUTH, after
 * which connect sets new credentials on the current folder and reloads.
 */
package com.dalteno.sambaplayer.browse.browser.share;

import com.dalteno.sambaplayer.FileEntry;
import com.dalteno.sambaplayer.SMBFileEntry;
import com.dalteno.sambaplayer.SortedArrayList;
import com.dalteno.sambaplayer.browse.browser.Browser;
import com.dalteno.sambaplayer.browse.network.SmbFileFactory;

import logging.AppLog;
import source.SmbSource;

import java.net.MalformedURLException;
import java.util.Collections;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class ShareBrowser extends Browser<ShareFolder> {

    public static ShareBrowser getInstance() {
        if (instance == null) {
            instance = new ShareBrowser();
        }
        return instance;
    }

    /**
     * Requires a current folder; the new credentials replace its own, so child folders made
     * afterwards by createFolder inherit them.
     */
    @Override
    public void connect(String user, String password, boolean saveCredentials) {
        currentFolder.setUser(user);
        currentFolder.setPassword(password);
        this.saveCredentials = saveCredentials;
        this.startLoad();
    }

    static ShareBrowser instance;

    protected Result loadInBackground(LoadTask loadtask) {
        Result result = Result.OK;
        SortedArrayList<FileEntry> list = new SortedArrayList();
        // One SmbSource is shared by every entry of this listing; it carries the connection data
        // ShareBrowserFragment reads back when building a track.
        SmbSource source = new SmbSource(loadtask.folder.getHostName(),
                loadtask.folder.getHostIP(),
                loadtask.folder.getPath(),
                loadtask.folder.getUser(),
                loadtask.folder.getPassword());
        // try our best to read the list of files
        try {
            SmbFile file = SmbFileFactory.INSTANCE.createFromFolder(loadtask.folder);
            AppLog.log("listing...");
            SmbFile[] files = file.listFiles();
            AppLog.log("listed " + files.length + " files");
            for (int i = 0; i < files.length; i++) {
                // Logs every 1024th index (0, 1024, 2048, ...) to trace long listings without a
                // line per file.
                if ((i & 0x3FF) == 0) {
                    AppLog.log("inserting file: " + i);
                }
                SmbFile f = files[i];
                if (loadtask.isCancelled()) {
                    return Result.CANCELLED;
                }
                SMBFileEntry entry = new SMBFileEntry(f);
                if (entry.getType() == FileEntry.TYPE_DIR || entry.getType() == FileEntry.TYPE_FILE) {
                    entry.setSource(source);
                    list.add(entry);
                }
            }
            AppLog.log("Sorting " + list.size() + " files...");
            Collections.sort(list);
            AppLog.log("Sorting done.");
        } catch (SmbAuthException e) {
            // In jCIFS SmbAuthException is a subclass of SmbException, so it must be caught first
            // to be reported as AUTH rather than ERROR.
            AppLog.logError(e);
            result = Result.AUTH;
        }
        catch (MalformedURLException|SmbException e) {
            AppLog.logError(e);
            result = Result.ERROR;
        }
        // After either error the list, empty or partly filled, is still stored on the folder.
        loadtask.folder.setFileList(list);
        if (loadtask.isCancelled()) {
            return Result.CANCELLED;
        }
        return result;
    }

    @Override
    protected ShareFolder createFolder(FileEntry entry) {
        // The child path is the current path with the raw entry name appended, e.g. "music/" and
        // "rock/" give "music/rock/"; user and password are copied from the current folder.
        return new ShareFolder(currentFolder.getHostName(),
                currentFolder.getHostIP(),
                currentFolder.getPath() + entry.getName(),
                currentFolder.getUser(),
                currentFolder.getPassword(),
                Browser.stripTrailingSlash(entry.getName()));
    }

    public void openHost(String hostName, String hostIP, String displayName) {
        // A host-level root has an empty path and empty credentials, so getUrl yields only the
        // host root.
        setRootFolder(new ShareFolder(hostName, hostIP, "", "", "", displayName));
    }

    public void openShare(String hostName, String hostIP, String sharePath, String user, String password, String displayName) {
        if (user == null) {
            user = "";
        }
        if (password == null) {
            password = "";
        }
        setRootFolder(new ShareFolder(hostName, hostIP, sharePath, user, password, displayName));
    }

}
