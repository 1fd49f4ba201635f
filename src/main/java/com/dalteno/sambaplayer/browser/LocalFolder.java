/*
 * Folder for a local file system path, which returns null credentials in place of the base class's
 * empty strings.
 */
package com.dalteno.sambaplayer.browser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalFolder extends Folder {
	private String path;

	public String getPath() {
		return path;
	}

	LocalFolder(String path, String name) {
		super();
		this.path = path;
		this.displayName = name;
	}
	
    /**
     * Java serialization runs Folder's writeObject first, so the name and scroll position are
     * already written. This adds only the path, and readObject reads it back at the same point.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.path);
    }
	
    /**
     * @noinspection unused
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.path = (String)in.readObject();
    }

	@Override
	public String getUser() {
		return null;
	}

	@Override
	public String getPassword() {
		return null;
	}
}
