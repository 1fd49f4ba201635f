/*
 * Connects the generic browse screen to the shared ShareBrowser. A selected SMBFileEntry becomes
 * an SmbTrack carrying its name and size plus the connection data of the SmbSource attached during
 * listing. Bookmarks capture the browser's current folder.
 */
package com.dalteno.sambaplayer.browse.browser.share;

import com.dalteno.sambaplayer.SMBFileEntry;
import com.dalteno.sambaplayer.browse.browser.BrowseFragment;
import com.dalteno.sambaplayer.browse.browser.Browser;

import app.bookmarks.Bookmark;
import app.playlist.SmbTrack;
import app.playlist.Track;

public class ShareBrowserFragment extends BrowseFragment {
    ShareBrowser browser = ShareBrowser.getInstance();

    @Override
    protected Track toPlaylistItem(Object file) {
        // The cast expects an SMBFileEntry, the only entry type ShareBrowser lists.
        SMBFileEntry fileEntry = (SMBFileEntry) file;

        return new SmbTrack(fileEntry.getName(), fileEntry.getSize(),
                fileEntry.getSourceUser(), fileEntry.getSourcePassword(), fileEntry.getSourceUri(), fileEntry.getSourceTitle(), fileEntry.getSourceHost());
    }

    @Override
    public Bookmark currentFolderBookmark() {
        return new Bookmark.Smb(browser.getCurrentFolder());
    }

    @Override
    protected Browser getBrowser() {
        return browser;
    }
}
