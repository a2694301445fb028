/*
 * Keeps the header of a slot-based record file. Each record type has a read and a write slot index
 * inside its own contiguous region, whose size comes from ConfigManager's getEventNums, plus a
 * counter, flags, timestamps and a record count. serialize writes this into a reused 4096-byte
 * buffer, and readFrom restores it, resetting when the "ReaperSDK" marker is absent. advance,
 * pendingCount and takeNextPosition do the wrapping slot arithmetic inside one region. A
 * ConfigRecord ordinal selects the entry, so enum order must match the getEventNums array.
 */
package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;

import java.nio.ByteBuffer;

public final class StorageHeader {
  
  /**
   * Written as 9 two-byte chars, 18 bytes, at the very start of the header.
   */
  private static final char[] magic = "ReaperSDK".toCharArray();
  
  private int[] readPositions;
  private int[] writePositions;
  private int[] baseOffsets;
  
  private long counter = 0;
  
  private int flags;
  
  private long createdTime;
  private long updatedTime;
  private long checkpointTime;
  private int recordCount;
  
  /**
   * Reused by every serialize call, so a returned buffer is overwritten by the next call.
   */
  private ByteBuffer buffer = ByteBuffer.allocate(4096);
  
  public StorageHeader() {
    reset();
  }
  
  // Moves to the next slot of the type's region, wrapping around to its start.
  public int advance(ConfigRecord type, int position) {
    // Example: base 100 and region size 50 give slots 100 to 149. Position 149 becomes 150,
    // reaches the bound and wraps to 100.
    int newPosition = position + 1;
    int k = type.ordinal();
    int[] x = ConfigManager.getInstance().getEventNums();
    int upper = baseOffsets[k] + x[k];
    if (newPosition >= upper) {
      newPosition = baseOffsets[k];
    }
    return newPosition;
  }
  
  /**
   * Returns read minus write, adding the region size when read is below write. For example, size
   * 50, read 10 and write 30 give 60 - 30 = 30, while equal positions give 0.
   */
  public int pendingCount(ConfigRecord type) {
    int k = type.ordinal();
    int[] x = ConfigManager.getInstance().getEventNums();
    int readPosition = readPositions[k];
    int writePosition = writePositions[k];
    if (readPosition < writePosition) {
      readPosition = readPosition  + x[k];
    }
    return readPosition - writePosition;
  }
  
  public int getRecordCount() {
    return recordCount;
  }
  
  public int getFlags() {
    return flags;
  }
  
  public void reset() {
    counter = 0;

    int[] x = ConfigManager.getInstance().getEventNums();
    // One read and one write position per entry of getEventNums, laid end to end as contiguous
    // regions.
    readPositions = new int[x.length];
    writePositions= new int[x.length];
    
    // Example: sizes {100, 50, 20} give region starts 0, 100 and 150, with read equal to write in
    // each region.
    readPositions[0] = 0;
    writePositions[0] = 0;
    
    for (int i = 1, n = x.length; i < n; i++) {
      readPositions[i] = readPositions[i-1] + x[i-1];
      writePositions[i] = readPositions[i];
    }
    
    // Computed only on the first reset, so later resets keep the first region layout even if
    // getEventNums has changed.
    if (baseOffsets == null) {
      baseOffsets = new int[x.length];
      baseOffsets[0] = 0;
      
      for (int i = 1, n = x.length; i < n; i++) {
        baseOffsets[i] = baseOffsets[i-1] + x[i-1];
      }
    }
  }
  
  public ByteBuffer serialize() {
    buffer.clear();
    for (Character c : magic) {
      buffer.putChar(c);
    }
    // Version tag; readFrom parses the rest only when it reads back 1.
    buffer.putInt(1);
    // Positions are written for as many types as getEventNums currently reports, so the header size
    // depends on that length.
    for (int i = 0; i < ConfigManager.getInstance().getEventNums().length; i++) {
      buffer.putInt(readPositions[i]);
      buffer.putInt(writePositions[i]);
    }
    // With three types the header spans 18 + 4 + 24 + 40 = 86 bytes, well inside the 4096-byte
    // buffer.
    buffer.putLong(counter);
    buffer.putInt(flags);
    buffer.putLong(createdTime);
    buffer.putLong(updatedTime);
    buffer.putLong(checkpointTime);
    buffer.putInt(recordCount);
    buffer.flip();
    return buffer;
  }
  
  public long getCheckpointTime() {
    return checkpointTime;
  }
  
  public int getWritePosition(ConfigRecord type) {
    return writePositions[type.ordinal()];
  }

  public void setRecordCount(int recordCount) {
    this.recordCount = recordCount;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public void setUpdatedTime(long updatedTime) {
    this.updatedTime = updatedTime;
  }
  
  public void setCheckpointTime(long checkpointTime) {
    this.checkpointTime = checkpointTime;
  }

  public void setCreatedTime(long createdTime) {
    this.createdTime = createdTime;
  }
  
  /**
   * Reads fields back in the order serialize writes them. A missing marker calls reset and returns
   * false. If fewer than 18 bytes remain, unread chars stay '\0' and the marker check fails. A
   * matching marker with a version other than 1 leaves every field as it was but still returns
   * true.
   */
  public boolean readFrom(ByteBuffer buffer) {
    char[] chars = new char[magic.length];
    for (int i = 0, n = magic.length; i < n; i++) {
      if (buffer.hasRemaining()) {
        chars[i] = buffer.getChar();
      }
    }
    String str = new String(chars);
    boolean b = "ReaperSDK".equals(str);
    if (b) {
      int version = buffer.getInt();
      if (version == 1) {
        for (int i = 0; i < ConfigManager.getInstance().getEventNums().length; i++) {
          readPositions[i] = buffer.getInt();
          writePositions[i] = buffer.getInt();
        }
        counter = buffer.getLong();
        flags = buffer.getInt();
        createdTime = buffer.getLong();
        updatedTime = buffer.getLong();
        checkpointTime = buffer.getLong();
        recordCount = buffer.getInt();
      }
    } else {
      reset();
    }
    return b;
  }

  /**
   * Returns -1 when read and write match; otherwise returns the current write slot and moves write
   * one slot on, wrapping through advance.
   */
  public int takeNextPosition(ConfigRecord type) {
    int ordinal = type.ordinal();
    int index = -1;
    if (readPositions[ordinal] != writePositions[ordinal]) {
      index = writePositions[ordinal];
      writePositions[ordinal] = advance(type, index);
    }
    return index;
  }
  
}
