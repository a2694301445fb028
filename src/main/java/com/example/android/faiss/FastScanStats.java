/*
 * Wraps a native statistics record with four long counters, t0 to t3, that can be read, written
 * and reset. The no-argument constructor creates it as owned, and it is freed by delete or by
 * finalize. Every access goes through swigfaissJNI with the held address.
 */
package com.example.android.faiss;

public class FastScanStats {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected FastScanStats(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FastScanStats obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws for a wrapper that does not own its record. Otherwise it clears the flag first, so
   * delete only zeroes the address, and returns that address.
   */
  protected static long swigRelease(FastScanStats obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the record only when owned and zeroes the address either way, so repeated calls and a
   * later finalize do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_FastScanStats(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each get and set crosses to the native record, so counter values are never cached on the Java
   * side.
   */
  public void setT0(long value) {
    swigfaissJNI.FastScanStats_t0_set(swigCPtr, this, value);
  }

  public long getT0() {
    return swigfaissJNI.FastScanStats_t0_get(swigCPtr, this);
  }

  public void setT1(long value) {
    swigfaissJNI.FastScanStats_t1_set(swigCPtr, this, value);
  }

  public long getT1() {
    return swigfaissJNI.FastScanStats_t1_get(swigCPtr, this);
  }

  public void setT2(long value) {
    swigfaissJNI.FastScanStats_t2_set(swigCPtr, this, value);
  }

  public long getT2() {
    return swigfaissJNI.FastScanStats_t2_get(swigCPtr, this);
  }

  public void setT3(long value) {
    swigfaissJNI.FastScanStats_t3_set(swigCPtr, this, value);
  }

  public long getT3() {
    return swigfaissJNI.FastScanStats_t3_get(swigCPtr, this);
  }

  /**
   * The record is allocated natively and owned by this wrapper from the start.
   */
  public FastScanStats() {
    this(swigfaissJNI.new_FastScanStats(), true);
  }

  /**
   * Forwarded with no arguments; the values left in t0 to t3 afterwards are set on the native
   * side.
   */
  public void reset() {
    swigfaissJNI.FastScanStats_reset(swigCPtr, this);
  }

}
