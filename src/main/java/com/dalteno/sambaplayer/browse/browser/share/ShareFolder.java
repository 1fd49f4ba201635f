/*
 * Represents one folder on an SMB host, holding host name, IP, path below the host and
 * credentials. ShareBrowser reads these to connect, copies them into child folders and replaces
 * credentials through the setters. The fields are written to and read from a serialized stream by
 * hand.
 */
package com.dalteno.sambaplayer.browse.browser.share;

import com.dalteno.sambaplayer.browse.browser.Folder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ShareFolder extends Folder {

    private String hostName;
    private String hostIP;
    private String path;
    private String user;
    private String password;

    ShareFolder(String hostName, String hostIP, String path, String user, String password, String displayName) {
        this.hostName = hostName;
        this.hostIP = hostIP;
        this.path = path;
        this.user = user;
        this.password = password;
        this.displayName = displayName;
    }

    /**
     * ShareBrowser reads the credentials through getPassword and getUser.
     */
    public String getPassword() {
        return password;
    }

    public String getUser() {
        return user;
    }


    /**
     * Reads the five fields in the same order writeObject writes them; changing one order without
     * the other swaps the values.
     */
    private void readObject(ObjectInputStream in)  throws IOException,  ClassNotFoundException {
        hostName = (String)in.readObject();
        hostIP = (String)in.readObject();
        path = (String)in.readObject();
        user = (String)in.readObject();
        password = (String)in.readObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException{
        out.writeObject(hostName);
        out.writeObject(hostIP);
        out.writeObject(path);
        out.writeObject(user);
        out.writeObject(password);
    }

    public String getHostIP() {
        return hostIP;
    }

    public String getHostName() {
        return hostName;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        String url = "smb://" + hostIP + "/";
        if (path.length()>0){
            url += path;
        }
        return url;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUser(String user) {
        this.user = user;
    }

}
