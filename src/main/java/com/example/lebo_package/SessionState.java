/*
 * Holds a mutable connected flag and device name for one session. The field initializer sets
 * connected to false, but the constructor always overwrites it with its argument.
 */
package com.example.lebo_package;

public class SessionState {
    private String deviceName;
    private boolean connected = false;

    public SessionState(boolean connected, String device) {
        this.connected = connected;
        this.deviceName = device;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
