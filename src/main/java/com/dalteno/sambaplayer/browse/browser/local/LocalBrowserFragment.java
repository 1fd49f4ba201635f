/*
 * Connects the generic browse screen to the shared LocalBrowser. A selected LocalFileEntry becomes
 * a LocalTrack carrying its name, size and full path, and a bookmark captures the browser's
 * current folder.
 */
package com.dalteno.sambaplayer.browse.browser.local;

import com.dalteno.sambaplayer.LocalFileEntry;
import com.dalteno.sambaplayer.browse.browser.BrowseFragment;
import com.dalteno.sambaplayer.browse.browser.Browser;

import app.bookmarks.Bookmark;
import app.playlist.LocalTrack;
import app.playlist.Track;

public class LocalBrowserFragment extends BrowseFragment {
    LocalBrowser browser = LocalBrowser.getInstance();

    @Override
    protected Track toPlaylistItem(Object file) {
        // Items on this screen come from LocalBrowser, so the cast expects a LocalFileEntry.
        LocalFileEntry fileEntry = (LocalFileEntry) file;
        return new LocalTrack(fileEntry.getName(), fileEntry.getSize(),
                fileEntry.getFullPath());
    }

    @Override
    public Bookmark currentFolderBookmark() {
        return new Bookmark.Local(browser.getCurrentFolder());
    }

    @Override
    protected Browser getBrowser() {
        return browser;
    }
}
