/*
 * Wraps one file path as a RandomAccessFile channel for positioned reads and writes. open must
 * succeed before seek, read, write or flush. Until then, or after a failed open, those calls throw
 * IOException through requireChannel. Reopening closes the old channel and file first.
 */
package com.lenovo.lps.reaper.sdk.storage;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileStorage {
  private String path;
  private RandomAccessFile file;
  private FileChannel channel;
  private boolean opened;
  
  public FileStorage(String path) {
    this.path = path;
  }
  
  public void flush() throws IOException {
    // force(true) writes file metadata to the device as well as content.
    requireChannel().force(true);
  }
  
  public int write(ByteBuffer buffer) throws IOException {
    return requireChannel().write(buffer);
  }
  
  public void seek(Long offset) throws IOException  {
    requireChannel().position(offset);
  }
  
  /**
   * Single guard for all I/O: channel is null before open and after a failed open.
   */
  private FileChannel requireChannel() throws IOException {
    if (channel == null) {
      throw new IOException("DataFile is not opened: " + path);
    }
    return channel;
  }
  
  /**
   * Failures are logged instead of thrown, so callers learn of them through opened or through
   * later IOExceptions.
   */
  public void open() {
    try {
    if (channel != null) {
      try {
        channel.close();
        SystemClock.sleep(20);
      } catch (IOException e1) {
      }
    }
    if (file != null) {
      try {
        file.close();
        SystemClock.sleep(20);
      } catch (IOException e1) {
      }
    }
    
    
      
        // Mode "rw" creates the file when it does not exist yet.
        file = new RandomAccessFile(new File(path), "rw");
        channel = file.getChannel();
    } catch (IOException e) {
      Log.e("FileStorage", "Error to Close or Create DataFile. "+e.getMessage());
      file = null;
      channel = null;
    }

    // Set only when creating the file succeeded, so it shows whether channel is usable.
    opened = channel != null;
  }
  
  public void read(ByteBuffer buffer) throws IOException {
    // Clearing before and flipping after leaves the buffer holding exactly the bytes just read,
    // starting at index 0 and ready for get calls. At end of file nothing is read and the buffer
    // comes back empty.
    buffer.clear();
    requireChannel().read(buffer);
    buffer.flip();
  }
  
}
