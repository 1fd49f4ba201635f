/*
 * Folder on a network share that holds host name, host IP, path and credentials. It can build an
 * smb URL from these fields and carries all five through serialization. The credentials can be
 * replaced after construction through the setters.
 */
package com.dalteno.sambaplayer.browser;

import com.dalteno.sambaplayer.scannetwork.CredentialCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ShareFolder extends Folder {
	private String hostName;
	private String hostIP;
	private String path;
	private String user;
	private String pass;

	public String getHostName() {
		return hostName;
	}

	public String getHostIp() {
		return hostIP;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String getUser() {
	    return user;
	}
	    
	@Override
	public String getPassword() {
	    return pass;
	}

	ShareFolder(String server, String ip, String path, String user, String pass, String name) {
	    super();
	    this.hostName = server;
	    this.hostIP = ip;
	    this.path = path;
	    this.user = user;
	    this.pass = pass;
	    this.displayName = name;
	}

	String buildUrl() {
	    String smbUrl = "smb://";
	    if(!user.equals("")) {
	        smbUrl += CredentialCodec.encodeUser(user);
	        if(!pass.equals("")) {
	            smbUrl += ":" + CredentialCodec.encodePassword(pass);
	        }
	        smbUrl += "@";
	    }
	    smbUrl += hostIP + "/";
	    // An empty path leaves the URL ending in the slash after the host.
	    if(this.path.length()>0) {
	        smbUrl += this.path;
	    }
	    return smbUrl;
	}

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.pass = password;
    }
	
    /**
     * The field order here must match readObject. Folder's writeObject has already stored the name
     * and scroll position.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.hostName);
        out.writeObject(this.hostIP);
        out.writeObject(this.path);
        out.writeObject(this.user);
        out.writeObject(this.pass);
    }
	
    /**
     * @noinspection unused
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.hostName = (String)in.readObject();
        this.hostIP = (String)in.readObject();
        this.path = (String)in.readObject();
        this.user = (String)in.readObject();
        this.pass = (String)in.readObject();
    }
}
