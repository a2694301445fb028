/*
 * Generic message envelope that pairs an int command code with an optional device id and a payload
 * of type D. Constructors fill one, two or all three fields, and setters can change any of them
 * later.
 */
package com.alvonor.smartconnect.plugin.bean;

public class BaseMsg<D> {
    private int cmd;
    private D data;
    private String deviceId;

    /**
     * Leaves deviceId and data null until they are set.
     */
    public BaseMsg(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return this.cmd;
    }

    public D getData() {
        return this.data;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setData(D data) {
        this.data = data;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public BaseMsg(int cmd, String deviceId) {
        this.cmd = cmd;
        this.deviceId = deviceId;
    }

    public BaseMsg(int cmd, String deviceId, D data) {
        this.cmd = cmd;
        this.deviceId = deviceId;
        this.data = data;
    }
}
