/*
 * Holds a native IVFFastScanStats record of timing counters behind a long handle, and each getter
 * or setter reads or writes one field through a swigfaissJNI call. An object built with the public
 * constructor owns its native memory. delete() frees that memory once, and finalize() calls
 * delete() when the wrapper is collected. reset() and the Mcy accessors act directly on the native
 * record.
 */
package com.example.android.faiss;

public class IVFFastScanStats {
  /**
   * True while this wrapper is responsible for freeing the native record; swigRelease and delete
   * clear it so the memory is freed at most once.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected IVFFastScanStats(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IVFFastScanStats obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands native ownership to the caller: for an owning wrapper with pointer p, it returns p and
   * leaves the wrapper with pointer 0 and no ownership, so a later delete() does not free p. A
   * null argument returns 0, and a non-owning wrapper throws.
   */
  protected static long swigRelease(IVFFastScanStats obj) {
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

  public synchronized void delete() {
    // Zeroing the pointer after the check makes repeated calls, including the one from finalize(),
    // do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IVFFastScanStats(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setTimes(long[] value) {
    swigfaissJNI.IVFFastScanStats_times_set(swigCPtr, this, value);
  }

  public long[] getTimes() {
    return swigfaissJNI.IVFFastScanStats_times_get(swigCPtr, this);
  }

  public void setT_compute_distance_tables(long value) {
    swigfaissJNI.IVFFastScanStats_t_compute_distance_tables_set(swigCPtr, this, value);
  }

  public long getT_compute_distance_tables() {
    return swigfaissJNI.IVFFastScanStats_t_compute_distance_tables_get(swigCPtr, this);
  }

  public void setT_round(long value) {
    swigfaissJNI.IVFFastScanStats_t_round_set(swigCPtr, this, value);
  }

  public long getT_round() {
    return swigfaissJNI.IVFFastScanStats_t_round_get(swigCPtr, this);
  }

  public void setT_copy_pack(long value) {
    swigfaissJNI.IVFFastScanStats_t_copy_pack_set(swigCPtr, this, value);
  }

  public long getT_copy_pack() {
    return swigfaissJNI.IVFFastScanStats_t_copy_pack_get(swigCPtr, this);
  }

  public void setT_scan(long value) {
    swigfaissJNI.IVFFastScanStats_t_scan_set(swigCPtr, this, value);
  }

  public long getT_scan() {
    return swigfaissJNI.IVFFastScanStats_t_scan_get(swigCPtr, this);
  }

  public void setT_to_flat(long value) {
    swigfaissJNI.IVFFastScanStats_t_to_flat_set(swigCPtr, this, value);
  }

  public long getT_to_flat() {
    return swigfaissJNI.IVFFastScanStats_t_to_flat_get(swigCPtr, this);
  }

  public void setReservoir_times(long[] value) {
    swigfaissJNI.IVFFastScanStats_reservoir_times_set(swigCPtr, this, value);
  }

  public long[] getReservoir_times() {
    return swigfaissJNI.IVFFastScanStats_reservoir_times_get(swigCPtr, this);
  }

  public void setT_aq_encode(double value) {
    swigfaissJNI.IVFFastScanStats_t_aq_encode_set(swigCPtr, this, value);
  }

  public double getT_aq_encode() {
    return swigfaissJNI.IVFFastScanStats_t_aq_encode_get(swigCPtr, this);
  }

  public void setT_aq_norm_encode(double value) {
    swigfaissJNI.IVFFastScanStats_t_aq_norm_encode_set(swigCPtr, this, value);
  }

  public double getT_aq_norm_encode() {
    return swigfaissJNI.IVFFastScanStats_t_aq_norm_encode_get(swigCPtr, this);
  }

  public double Mcy_at(int i) {
    return swigfaissJNI.IVFFastScanStats_Mcy_at(swigCPtr, this, i);
  }

  public double Mcy_reservoir_at(int i) {
    return swigfaissJNI.IVFFastScanStats_Mcy_reservoir_at(swigCPtr, this, i);
  }

  /**
   * This no-argument constructor is the only public way to create one, and it always yields an
   * owning wrapper.
   */
  public IVFFastScanStats() {
    this(swigfaissJNI.new_IVFFastScanStats(), true);
  }

  public void reset() {
    swigfaissJNI.IVFFastScanStats_reset(swigCPtr, this);
  }

}
