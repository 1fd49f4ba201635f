/*
 * Represents a browsable local directory identified by its filesystem path; it reports null
 * credentials and serializes its path by hand.
 */
package com.dalteno.sambaplayer.browse.browser.local;

import com.dalteno.sambaplayer.browse.browser.Folder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * User and password are always null for local folders.
 */
public class LocalFolder extends Folder {

    private String path;

    LocalFolder(String path, String displayName) {
        this.path = path;
        this.displayName = displayName;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public String getUser() {
        return null;
    }

    /**
     * From this class only path goes into the stream, so readObject must read exactly the one
     * object writeObject wrote.
     */
    private void readObject(ObjectInputStream in)  throws IOException,  ClassNotFoundException {
        path = (String)in.readObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException{
        out.writeObject(path);
    }

    public String getPath() { return path; }
}
