/*
 * Holds one browsed folder's display name, scroll position and listing, and controls what survives
 * Java serialization.
 */
package com.dalteno.sambaplayer.browse.browser;

import com.dalteno.sambaplayer.FileEntry;
import com.dalteno.sambaplayer.SortedArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Folder implements Serializable{

    public String displayName;
    protected boolean listed = false;

    private int mScroll;
    private ArrayList<FileEntry> fileList;

    // Only the display name and scroll position are serialized; the file list is not.
    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        // Fields must be read in the order writeObject writes them; after reading, fileList stays
        // null, so size() is 0 and getEntry returns null until setFileList runs again.
        displayName = (String) ois.readObject();
        mScroll = ois.readInt();
    }

    private void writeObject(ObjectOutputStream oos)
            throws IOException {
        oos.writeObject(displayName);
        oos.writeInt(mScroll);
    }

    FileEntry getEntry(int i){
        // With a list present, an index outside it throws IndexOutOfBoundsException from
        // ArrayList.
        return null != fileList ? fileList.get(i) : null;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public String getPassword(){
        return "";
    }

    public String getUser(){
        return "";
    }

    public int getScroll() {
        return mScroll;
    }

    void releaseEntries(){
        if(null != fileList) {
            for (FileEntry entry : fileList) {
                entry.setCopied(-1);
            }
        }
    }


    public void setFileList(SortedArrayList<FileEntry> rawList) {
        // The given list itself is stored, not a copy, so later changes to it show up through
        // getEntry and size.
        this.fileList = rawList;
    }

    public void setScroll(int scroll) {
        this.mScroll = scroll;
    }

    int size(){
        return null == fileList ? 0 : fileList.size();
    }
}
