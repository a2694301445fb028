/*
 * Stand-in for the CyberGarage HTTP library (org.cybergarage.http), which no registry serves:
 * header names and the size of the blocks in which a response body is sent.
 */
package org.cybergarage.http;

public class HTTP {
    public static final String RANGE = "Range";

    private static int chunkSize = 512 * 1024;

    public static void setChunkSize(int size) {
        chunkSize = size;
    }

    public static int getChunkSize() {
        return chunkSize;
    }
}
