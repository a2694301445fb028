package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.api.Event2;
import com.lenovo.lps.reaper.sdk.storage.base.AbstractEventDao;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader of an event file of the version 14 layout: a StorageHeader, then one region of record
 * slots per priority level, each record laid out as in AbstractEventDao.
 */
public class Db14EventStore {
    private static final String TAG = "Db14EventStore";

    private StorageHeader header;
    private FileStorage storage;
    private final ByteBuffer readBuffer = ByteBuffer.allocate(AbstractEventDao.RECORD_SIZE);

    public void setHeader(StorageHeader header) {
        this.header = header;
    }

    public void setStorage(FileStorage storage) {
        this.storage = storage;
    }

    /**
     * Opens the file and reads its header; a file without a valid header reads as empty.
     */
    public void load() throws IOException {
        synchronized (storage) {
            storage.open();
            ByteBuffer buffer = ByteBuffer.allocate(AbstractEventDao.HEADER_SIZE);
            storage.seek(0L);
            storage.read(buffer);
            header.readFrom(buffer);
        }
    }

    public int countLevel(ConfigRecord level) {
        return header.pendingCount(level);
    }

    /**
     * Takes up to num pending records of the level, oldest first. They stay in the file until
     * markReported writes the header.
     */
    public Event2[] fetchBatch(int num, ConfigRecord level) {
        List<Event2> events = new ArrayList<>();
        try {
            synchronized (storage) {
                for (int i = 0; i < num; i++) {
                    int position = header.takeNextPosition(level);
                    if (position < 0) {
                        break;
                    }
                    storage.seek(AbstractEventDao.HEADER_SIZE + position * (long) AbstractEventDao.RECORD_SIZE);
                    storage.read(readBuffer);
                    events.add(AbstractEventDao.readRecord(readBuffer));
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error when fetch events of " + level + " from storage.", e);
        }
        return events.toArray(new Event2[0]);
    }

    /**
     * With a positive count the taken records are dropped by writing the header back; otherwise
     * the header is read again so they stay pending.
     */
    public void markReported(int count, ConfigRecord level) throws IOException {
        synchronized (storage) {
            if (count <= 0) {
                load();
                return;
            }
            header.setUpdatedTime(System.currentTimeMillis());
            storage.seek(0L);
            storage.write(header.serialize());
            storage.flush();
        }
    }
}
