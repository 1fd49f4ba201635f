/*
 * Folder model holding a display name, a remembered scroll position and an optional entry list,
 * with empty credentials that subclasses override.
 */
package com.dalteno.sambaplayer.browser;

import com.dalteno.sambaplayer.FileEntry;
import com.dalteno.sambaplayer.SortedArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Folder implements Serializable {
    /**
     * Browser.startLoad sets this before loading. It is not serialized, so a restored folder reads
     * false.
     */
    protected boolean valid = false;
	String displayName;
	private ArrayList<FileEntry> fileList;
	private int mScroll;

	@SuppressWarnings("SameReturnValue")
	String getUser() {
		return "";
	}

	@SuppressWarnings("SameReturnValue")
	String getPassword() {
		return "";
	}

	int getEntryCount() {
		// A folder whose entries were never set, or were dropped by serialization, counts as
		// empty.
		return this.fileList !=null ? this.fileList.size() : 0;
	}
	
	public final String getDisplayName() {
	    return displayName;
	}

	FileEntry getEntry(int index) {
	    // A null list gives null for any index. With a list, an index outside 0..size-1 throws.
	    return this.fileList !=null ? this.fileList.get(index) : null;
	}
	
	public void setScroll(int pos) {
	    this.mScroll = pos;
	}
	
	public int getScroll() {
	    return this.mScroll;
	}
	
	public void setEntries(SortedArrayList<FileEntry> sl) {
		this.fileList = sl;
	}

    /**
     * Keeps the entries but marks each cached size unknown. Browser.clearCaches calls this for the
     * current folder and every folder in its history.
     */
    void resetEntries() {
        if(this.fileList!=null) {
            for(FileEntry f: this.fileList) {
                // -1 marks the cached value as unknown
                f.setCachedSize(-1);
            }   
        }
    }

	/**
	 * Only the name and scroll position are written, so after deserialization the entry list is
	 * null.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(this.displayName);
		out.writeInt(this.mScroll);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.displayName = (String)in.readObject();
		this.mScroll = in.readInt();
	}
}
