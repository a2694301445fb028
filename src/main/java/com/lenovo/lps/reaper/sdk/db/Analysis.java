package com.lenovo.lps.reaper.sdk.db;

/**
 * One report attempt measured for the statistics upload: when it ran, how many events it carried,
 * the network, the bytes moved and the HTTP status (or 600-605 for a failure before one).
 */
public class Analysis {
    private String id;
    private long startTime;
    private long endTime;
    private int count;
    private int networkType;
    private String rssi;
    private long bytes;
    private int status;

    public Analysis() {
    }

    public Analysis(String id) {
        this.id = id;
    }

    public Analysis(String id, long startTime, long endTime, int count, int networkType, String rssi, long bytes, int status) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
        this.networkType = networkType;
        this.rssi = rssi;
        this.bytes = bytes;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
