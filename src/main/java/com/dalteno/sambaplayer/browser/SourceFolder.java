/*
 * Folder identified by a numeric id within a numbered source, with optional credentials.
 */
package com.dalteno.sambaplayer.browser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SourceFolder extends Folder {
	private String user;
	private String pass;
	private long id;
	private long sourceId;

	@Override
	public String getUser() {
		return user;
	}

	@Override
	public String getPassword() {
		return pass;
	}

	public long getId() {
		return id;
	}

	/**
	 * Leaves user and pass null; within this class, only readObject assigns them.
	 */
	SourceFolder(long sourceId, long id, String name) {
		super();
		this.sourceId = sourceId;
		this.id = id;
		this.displayName = name;
	}

	public long getSourceId() {
		return sourceId;
	}

	/**
	 * Writes the two strings and then the two longs, so readObject has to read them in the same
	 * order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(this.user);
		out.writeObject(this.pass);
		out.writeLong(this.id);
		out.writeLong(this.sourceId);
	}
	
    /**
     * @noinspection unused
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	this.user = (String)in.readObject();
    	this.pass = (String)in.readObject();
    	this.id = in.readLong();
    	this.sourceId = in.readLong();
    }

}
