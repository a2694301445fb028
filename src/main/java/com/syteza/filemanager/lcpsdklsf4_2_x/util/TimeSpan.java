/*
 * Measures elapsed wall-clock milliseconds. start() stamps the start, record(tag) stamps named
 * points and stop() stamps the end. Both span methods return -1 when a tag was never recorded.
 * wholeSpan gives a meaningful value only after stop(), because endTime stays 0 until then.
 */
package com.syteza.filemanager.lcpsdklsf4_2_x.util;

import java.util.HashMap;
import java.util.Map;

public class TimeSpan {

  long startTime = 0;
  Map<String, Long> records = new HashMap<>();
  long endTime = 0;

  TimeSpan() {
    startTime = System.currentTimeMillis();
  }

  public static TimeSpan start() {
    return new TimeSpan();
  }

  public TimeSpan stop() {
    endTime = System.currentTimeMillis();
    return this;
  }

  public long wholeSpan() {
    return endTime - startTime;
  }

  public long span(String tag) {
    Long result = records.get(tag);
    if (result != null) {
      return result - startTime;
    }
    return -1;
  }

  public long span(String fromTag, String toTag) {
    Long result1 = records.get(fromTag);
    Long result2 = records.get(toTag);
    if (result1 != null && result2 != null) {
      return result2 - result1;
    }
    return -1;
  }

  public TimeSpan record(String tag) {
    // Recording the same tag again overwrites its earlier time.
    records.put(tag, System.currentTimeMillis());
    return this;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }
}
