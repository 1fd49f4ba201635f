/*
 * Holds one network host by its IP address, with a display name and a result code starting at -1,
 * and orders hosts by name ignoring case.
 */
package com.dalteno.sambaplayer.scannetwork;

import java.io.Serializable;

public class Device implements Serializable, Comparable {
    private static final long serialVersionUID = 5013467138716919217L;
    int result = -1;
    public String name = "";
    String ipAddr;

    @Override
    public int compareTo(Object obj) {
        return compareByName((Device) obj);
    }


    Device(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public int compareByName(Device d) {
        return name.compareToIgnoreCase(d.name);
    }
}
