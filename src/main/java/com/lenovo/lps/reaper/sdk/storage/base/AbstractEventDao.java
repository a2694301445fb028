package com.lenovo.lps.reaper.sdk.storage.base;

import com.lenovo.lps.reaper.sdk.api.Event2;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.storage.FileStorage;
import com.lenovo.lps.reaper.sdk.storage.v6.EventBatch;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reader of an event file of the version 6 layout, and base of the readers of other layouts: a
 * 4096-byte header that starts with the index (read position, count), then 2048-byte record
 * slots. Strings are stored as a length (-1 for null) and UTF-8 bytes.
 */
public class AbstractEventDao {
    public static final int HEADER_SIZE = 4096;
    public static final int RECORD_SIZE = 2048;

    private static final String TAG = "EventDaoV6";

    protected FileStorage storage;
    protected EventBatch index;
    protected final ByteBuffer readBuffer = ByteBuffer.allocate(RECORD_SIZE);

    public void setBatch(EventBatch batch) {
        this.index = batch;
    }

    public void setStorage(FileStorage storage) {
        this.storage = storage;
    }

    /**
     * Opens the file and reads the index from its header.
     */
    public void load() throws IOException {
        synchronized (storage) {
            storage.open();
            ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE);
            storage.seek(0L);
            storage.read(header);
            index.readFrom(header);
        }
    }

    public int count() {
        return index.size();
    }

    /**
     * Reads up to num records, oldest first, without removing them; null when the file cannot be
     * read.
     */
    public Event2[] fetch(int num) {
        try {
            synchronized (storage) {
                if (num > index.size()) {
                    num = index.size();
                }
                Event2[] events = new Event2[num];
                int position = index.getReadPosition();
                for (int i = 0; i < num; i++) {
                    storage.seek(HEADER_SIZE + position * (long) RECORD_SIZE);
                    storage.read(readBuffer);
                    events[i] = readRecord(readBuffer);
                    position = index.nextPosition(position);
                }
                return events;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error when fetch Event object from storage. ", ex);
            return null;
        }
    }

    public Event2[] fetchAll() {
        return fetch(300);
    }

    /**
     * Drops the count oldest records and writes the index back to the header.
     */
    public void markReported(int count) throws IOException {
        if (count <= 0) {
            return;
        }
        synchronized (storage) {
            index.advance(count);
            ByteBuffer header = ByteBuffer.allocate(8);
            index.writeTo(header);
            header.flip();
            storage.seek(0L);
            storage.write(header);
            storage.flush();
        }
    }

    /**
     * One record of the version 6 layout: id, type, action, level, start, end, process and first
     * visit times, access status, category, name, key, session id, flag, parameters, version
     * code, app version, sdk version, value, user id and extra info.
     */
    public static Event2 readRecord(ByteBuffer buffer) {
        long id = buffer.getLong();
        int type = buffer.getInt();
        String action = readString(buffer);
        int level = buffer.getInt();
        long beginTime = buffer.getLong();
        long endTime = buffer.getLong();
        long processTime = buffer.getLong();
        long firstVisitTime = buffer.getLong();
        int accessStatus = buffer.getInt();
        String category = readString(buffer);
        String name = readString(buffer);
        String key = readString(buffer);
        int sessionId = buffer.getInt();
        int flag = buffer.getInt();
        ParamMap params = readParams(buffer);
        int versionCode = buffer.getInt();
        String appVersion = readString(buffer);
        String sdkVersion = readString(buffer);
        String value = readString(buffer);
        int userId = buffer.getInt();
        String extraInfo = readString(buffer);
        return new Event2(id, type, action, level, beginTime, endTime, processTime, firstVisitTime,
                accessStatus, category, name, key, sessionId, flag, versionCode, appVersion, sdkVersion,
                ConfigRecord.LV0, params, value, userId, extraInfo);
    }

    public static String readString(ByteBuffer buffer) {
        int length = buffer.getInt();
        if (length < 0) {
            return null;
        }
        if (length > buffer.remaining()) {
            throw new IllegalStateException("string length " + length + " beyond record");
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * A count of numbered slots with slot number, name and value each, then a count of extra
     * pairs; null when both counts are zero.
     */
    public static ParamMap readParams(ByteBuffer buffer) {
        int slots = buffer.getInt();
        ParamMap params = new ParamMap();
        boolean any = false;
        for (int i = 0; i < slots; i++) {
            int slot = buffer.getInt();
            String name = readString(buffer);
            String value = readString(buffer);
            any |= params.put(slot, name, value);
        }
        int extras = buffer.getInt();
        for (int i = 0; i < extras; i++) {
            String key = readString(buffer);
            String value = readString(buffer);
            params.putExtra(key, value);
            any = true;
        }
        return any ? params : null;
    }
}
