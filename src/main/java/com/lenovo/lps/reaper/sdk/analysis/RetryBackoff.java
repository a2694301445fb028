/*
 * Singleton step counter for retry intervals: advance cycles the index through 0 to 6, and reset
 * returns it to 0.
 */
package com.lenovo.lps.reaper.sdk.analysis;

public class RetryBackoff
{
  private static final int[] intervals = {};
  private static RetryBackoff instance = new RetryBackoff();

  private int index = 0;

  private RetryBackoff()
  {
  }

  public static RetryBackoff getInstance()
  {
    return instance;
  }

  public void advance()
  {
    this.index += 1;
    this.index %= 7;
  }

  /**
   * An index past the table resets to 0 and yields 0.
   */
  public int current()
  {
    try {
      return intervals[this.index];
    } catch (Exception e) {
      this.index = 0;
    }return 0;
  }

  public void reset()
  {
    this.index = 0;
  }
}
