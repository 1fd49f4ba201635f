/*
 * Represents a host found on the network, ordered case-insensitively by name. result starts at -1,
 * and DeviceScanner keeps only devices whose result is 0.
 */
package com.dalteno.sambaplayer.browse.network;

import java.io.Serializable;

public class Device implements Comparable<Device>, Serializable
{
    private static final long serialVersionUID = 5013467138716919217L;

    String ipAddr;
    int result = -1;
    public String name = new String();

    Device (String ipAddr) {
        this.ipAddr = ipAddr;
    }


    @Override
    public int compareTo(Device other) {
        return name.compareToIgnoreCase(other.name);
    }
}
