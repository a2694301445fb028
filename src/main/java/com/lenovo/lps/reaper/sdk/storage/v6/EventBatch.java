package com.lenovo.lps.reaper.sdk.storage.v6;

import java.nio.ByteBuffer;

/**
 * Index of a ring of record slots in an event file: where the oldest unreported record is and
 * how many follow it.
 */
public class EventBatch {
    private final int capacity;
    private int readPosition;
    private int size;

    public EventBatch(int capacity) {
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getReadPosition() {
        return readPosition;
    }

    public int size() {
        return size;
    }

    /**
     * The slot after position, wrapping at the capacity.
     */
    public int nextPosition(int position) {
        return (position + 1) % capacity;
    }

    /**
     * Drops the count oldest records.
     */
    public void advance(int count) {
        int n = Math.max(0, Math.min(count, size));
        readPosition = (readPosition + n) % capacity;
        size -= n;
    }

    /**
     * Reads the read position and the count from the start of the header; values out of range
     * leave an empty index.
     */
    public void readFrom(ByteBuffer header) {
        if (header.remaining() < 8) {
            readPosition = 0;
            size = 0;
            return;
        }
        int position = header.getInt();
        int count = header.getInt();
        if (position < 0 || position >= capacity || count < 0 || count > capacity) {
            readPosition = 0;
            size = 0;
        } else {
            readPosition = position;
            size = count;
        }
    }

    public void writeTo(ByteBuffer header) {
        header.putInt(readPosition);
        header.putInt(size);
    }
}
