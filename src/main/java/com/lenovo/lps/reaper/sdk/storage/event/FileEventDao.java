/*
 * Reads stored Event2 records back from a file laid out as a 4096-byte header followed by fixed
 * 2048-byte slots. fetch starts at the index's read position and steps with index.nextPosition,
 * decoding each slot field by field into an Event2. It tracks that walk in a local variable only.
 * storage, index and readBuffer come from AbstractEventDao.
 */
package com.lenovo.lps.reaper.sdk.storage.event;

import com.lenovo.lps.reaper.sdk.api.Event2;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.storage.base.AbstractEventDao;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * 1. 一次最多读取300条记录。
 * 2. 不排序，只按记录插入的顺序读取。
 */
public class FileEventDao extends AbstractEventDao {

    private static final String TAG = "FileEventDaoImplV3";

    @Override
    public Event2[] fetch(int num) {
        try {
            // Locking storage keeps each seek-and-read pair together against other code
            // synchronizing on the same object.
            synchronized (storage) {
                Logger.debug(TAG, "size: " + index.size());
                // num is capped at the index size. A num of 0 gives an empty array, while a
                // negative num makes the allocation throw, which the catch turns into null.
                if (num > index.size()) {
                    num = index.size();
                }

                Event2[] events = new Event2[num];
                //Storage ReadPosition 指定从哪一个位置开始读数据
                int position = index.getReadPosition();
                int RECORD_SIZE = 2048 ;
                Logger.debug(TAG, "RECORD_SIZE v3: " + RECORD_SIZE);
                for (int i = 0; i < num; i++) {
                    // Example: position 3 sits at 4096 + 3 * 2048 = 10240. The long cast keeps
                    // large slot products from overflowing int.
                    storage.seek(4096L+position * (long)RECORD_SIZE);
                    storage.read(readBuffer);
                    // 版本v3 header 4096 Bytes, 每条记录 2K Bytes
                    // Start: 4K
                    // 开始读一条记录
                    long id = readBuffer.getLong();
                    // The order and widths of these reads define the slot format, so a change on
                    // the writing side has to be mirrored here exactly.
                    int type = readBuffer.getInt();
                    String eventAction = readString(readBuffer);
                    int level = readBuffer.getInt();
                    long beginTime = readBuffer.getLong();
                    long endTime = readBuffer.getLong();
                    long processTime = readBuffer.getLong();
                    long firstInVisitTime = readBuffer.getLong();
                    int accessStatus = readBuffer.getInt();
                    String callingPkg = readString(readBuffer);
                    String callingCls = readString(readBuffer);
                    String callingMtd = readString(readBuffer);
                    int count = readBuffer.getInt();
                    int crashFlag = readBuffer.getInt();
                    ParamMap params = readParams(readBuffer);
                    // The slot holds no data for the arguments after crashFlag, so they get fixed
                    // values here.
                    Event2 event2 = new Event2(id, type, eventAction, level, beginTime,
                            endTime, processTime, firstInVisitTime, accessStatus,
                            callingPkg, callingCls, callingMtd, count, crashFlag,
                            -1, null, null, ConfigRecord.LV0, params, null, -1, null);
                    position = index.nextPosition(position);
                    events[i] = event2;
                } // end-of <一次读取N条记录>
                if (Logger.isDebugEnabled()) {
                    for (int i = 0; i < num; i++) {
                        events[i].logDetails();
                    }
                }
                return events;
            }
        } catch (Exception ex) {
            // Any failure, such as a bad seek or a buffer underflow, drops the whole batch and
            // returns null instead of partial results.
            Logger.error(TAG, "Error when fetch Event object from storage. ", ex);
            return null;
        }
    }

    @Override
    public Event2[] fetchAll() {
        // 300 is the batch cap, so fetchAll can return fewer records than are stored.
        return fetch(300);
    }
}
