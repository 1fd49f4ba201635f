/*
 * Lists a local directory for the shared Browser machinery. loadInBackground collects the
 * directory and file entries of the LocalFolder being loaded, sorts them by FileEntry's natural
 * order and stores them on that folder. createFolder turns a listed entry into a child
 * LocalFolder, and openPath installs a new root folder.
 */
package com.dalteno.sambaplayer.browse.browser.local;

import com.dalteno.sambaplayer.FileEntry;
import com.dalteno.sambaplayer.LocalFileEntry;
import com.dalteno.sambaplayer.SortedArrayList;
import com.dalteno.sambaplayer.browse.browser.Browser;

import java.io.File;
import java.util.Collections;

public class LocalBrowser extends Browser<LocalFolder> {

    /**
     * Created on the first call and reused afterwards, so every caller shares the same browser and
     * its current folder.
     */
    public static LocalBrowser getInstance() {
        if (instance == null) {
            instance = new LocalBrowser();
        }
        return instance;
    }

    // Local folders need no credentials, so connecting does nothing.
    @Override
    public void connect(String user, String password, boolean saveCredentials) {}

    static LocalBrowser instance;

    @Override
    protected Browser.Result loadInBackground(LoadTask loadtask) {
        SortedArrayList<FileEntry> list = new SortedArrayList();
        File folder = new File(loadtask.folder.getPath());
        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty, is still stored, and the load reports OK.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (loadtask.isCancelled()) {
                    return Result.CANCELLED;
                }
                FileEntry entry = new LocalFileEntry(f);
                // Only folders and audio files are listed; all others are dropped.
                if (entry.getType() == FileEntry.TYPE_DIR || entry.getType() == FileEntry.TYPE_FILE)
                    list.add(entry);
            }
        }
        Collections.sort(list);
        loadtask.folder.setFileList(list);
        // The list is already stored even when cancellation arrives after the loop; only the
        // returned result says CANCELLED.
        if (loadtask.isCancelled()) {
            return Result.CANCELLED;
        }
        return Result.OK;
    }

    @Override
    protected LocalFolder createFolder(FileEntry entry) {
        // Expects the entry to be a LocalFileEntry, as produced by loadInBackground, for its full
        // path.
        LocalFileEntry localEntry = (LocalFileEntry) entry;
        return new LocalFolder(localEntry.getFullPath(), localEntry.getName());
    }

    public void openPath(String path, String displayName) {
        setRootFolder(new LocalFolder(path, displayName));
    }
}
