/*
 * Computes a 64-bit CRC through the java.util.zip.Checksum interface, using a 256-entry lookup
 * table built once at class load. Every byte goes through updateByte, which complements the stored
 * value before and after the table step. So checksum always holds a finished value that getValue
 * can return directly.
 */
package app.network2;

import java.util.zip.Checksum;

/**
 * Used to calculate CRC-64 checksums.
 *
 */
public class Crc64Checksum implements Checksum {
    private final static long[] CRC_TABLE = new long[256];
    private long checksum = 0;

    static {
        // Entry i is byte i run through eight right-shift steps, XORing in the constant whenever
        // the low bit was set; entry 0 stays 0.
        for (int i = 0; i < 256; i++) {
            long crc = i;
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) == 1) {
                    crc = (crc >>> 1) ^ 0xC96C5795D7870F42L;
                } else {
                    crc = crc >>> 1;
                }
            }
            CRC_TABLE[i] = crc;
        }
    }

    @Override
    public long getValue() {
        return this.checksum;
    }

    @Override
    public void reset() {
        this.checksum = 0;
    }

    @Override
    public void update(int b) {
        updateByte((byte) (b & 0xff));
    }

    @Override
    public void update(byte[] b, int off, int len) {
        // Processes len bytes starting at off; a zero or negative len changes nothing.
        for (; len > 0; len--, off++) {
            updateByte(b[off]);
        }
    }

    public void updateByte(byte inb) {
        // The complement of 0 is all-ones.
        long crc = ~this.checksum;
        crc = (crc >>> 8) ^ CRC_TABLE[(int) (inb ^ crc) & 0xff];

        this.checksum = ~crc;
    }
}
