/*
 * Wraps a native combiner with the same shape as the float one, except that r2, D, D_remain and
 * D_res use short values. The scalar settings nq, k, r2 and keep_max are read and written through
 * swigfaissJNI on every call. The array fields are exchanged only as raw addresses. The object is
 * owned when created through the public constructor and is freed by delete or finalize.
 */
package com.example.android.faiss;

public class CombinerRangeKNNint16 {
  protected transient boolean swigCMemOwn;
  /**
   * Native address; after delete it is 0, and further calls forward that 0.
   */
  private transient long swigCPtr;

  protected CombinerRangeKNNint16(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CombinerRangeKNNint16 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws if the object is not owned. Otherwise it clears ownership so that delete skips the
   * native free, then returns the former address.
   */
  protected static long swigRelease(CombinerRangeKNNint16 obj) {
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
   * Synchronized, so concurrent calls cannot both free the object. The address is zeroed whether
   * or not the object was owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_CombinerRangeKNNint16(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setNq(int value) {
    swigfaissJNI.CombinerRangeKNNint16_nq_set(swigCPtr, this, value);
  }

  public int getNq() {
    return swigfaissJNI.CombinerRangeKNNint16_nq_get(swigCPtr, this);
  }

  public void setK(long value) {
    swigfaissJNI.CombinerRangeKNNint16_k_set(swigCPtr, this, value);
  }

  public long getK() {
    return swigfaissJNI.CombinerRangeKNNint16_k_get(swigCPtr, this);
  }

  /**
   * r2 is a short here, so values outside the range of short cannot be passed from Java.
   */
  public void setR2(short value) {
    swigfaissJNI.CombinerRangeKNNint16_r2_set(swigCPtr, this, value);
  }

  public short getR2() {
    return swigfaissJNI.CombinerRangeKNNint16_r2_get(swigCPtr, this);
  }

  public void setKeep_max(boolean value) {
    swigfaissJNI.CombinerRangeKNNint16_keep_max_set(swigCPtr, this, value);
  }

  public boolean getKeep_max() {
    return swigfaissJNI.CombinerRangeKNNint16_keep_max_get(swigCPtr, this);
  }

  /**
   * Builds and owns a native combiner; nq is an int while k is a long, matching the getters.
   */
  public CombinerRangeKNNint16(int nq, long k, short r2, boolean keep_max) {
    this(swigfaissJNI.new_CombinerRangeKNNint16(nq, k, r2, keep_max), true);
  }

  public void setI(SWIGTYPE_p_long value) {
    swigfaissJNI.CombinerRangeKNNint16_I_set(swigCPtr, this, SWIGTYPE_p_long.getCPtr(value));
  }

  public SWIGTYPE_p_long getI() {
    long cPtr = swigfaissJNI.CombinerRangeKNNint16_I_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_long(cPtr, false);
  }

  /**
   * Stores only the address held by value, without keeping the wrapper reachable, so that memory
   * must stay valid for as long as this combiner may read D.
   */
  public void setD(SWIGTYPE_p_short value) {
    swigfaissJNI.CombinerRangeKNNint16_D_set(swigCPtr, this, SWIGTYPE_p_short.getCPtr(value));
  }

  /**
   * Gives null for an address of 0, otherwise a new wrapper created with ownership false on every
   * call.
   */
  public SWIGTYPE_p_short getD() {
    long cPtr = swigfaissJNI.CombinerRangeKNNint16_D_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_short(cPtr, false);
  }

  public void setMask(SWIGTYPE_p_bool value) {
    swigfaissJNI.CombinerRangeKNNint16_mask_set(swigCPtr, this, SWIGTYPE_p_bool.getCPtr(value));
  }

  public SWIGTYPE_p_bool getMask() {
    long cPtr = swigfaissJNI.CombinerRangeKNNint16_mask_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_bool(cPtr, false);
  }

  /**
   * Like the other array setters, this records only an address; the Java side keeps neither the
   * buffer nor its length.
   */
  public void setLim_remain(SWIGTYPE_p_long value) {
    swigfaissJNI.CombinerRangeKNNint16_lim_remain_set(swigCPtr, this, SWIGTYPE_p_long.getCPtr(value));
  }

  public SWIGTYPE_p_long getLim_remain() {
    long cPtr = swigfaissJNI.CombinerRangeKNNint16_lim_remain_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_long(cPtr, false);
  }

  public void setD_remain(SWIGTYPE_p_short value) {
    swigfaissJNI.CombinerRangeKNNint16_D_remain_set(swigCPtr, this, SWIGTYPE_p_short.getCPtr(value));
  }

  public SWIGTYPE_p_short getD_remain() {
    long cPtr = swigfaissJNI.CombinerRangeKNNint16_D_remain_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_short(cPtr, false);
  }

  public void setI_remain(SWIGTYPE_p_long value) {
    swigfaissJNI.CombinerRangeKNNint16_I_remain_set(swigCPtr, this, SWIGTYPE_p_long.getCPtr(value));
  }

  public SWIGTYPE_p_long getI_remain() {
    long cPtr = swigfaissJNI.CombinerRangeKNNint16_I_remain_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_long(cPtr, false);
  }

  public void setL_res(SWIGTYPE_p_long value) {
    swigfaissJNI.CombinerRangeKNNint16_L_res_set(swigCPtr, this, SWIGTYPE_p_long.getCPtr(value));
  }

  public SWIGTYPE_p_long getL_res() {
    long cPtr = swigfaissJNI.CombinerRangeKNNint16_L_res_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_long(cPtr, false);
  }

  /**
   * Forwards the address of the L_res buffer supplied by the caller; no Java reference to it
   * outlives the call.
   */
  public void compute_sizes(SWIGTYPE_p_long L_res) {
    swigfaissJNI.CombinerRangeKNNint16_compute_sizes(swigCPtr, this, SWIGTYPE_p_long.getCPtr(L_res));
  }

  /**
   * Distances go through a short buffer and ids through a long buffer, each passed by address.
   */
  public void write_result(SWIGTYPE_p_short D_res, SWIGTYPE_p_long I_res) {
    swigfaissJNI.CombinerRangeKNNint16_write_result(swigCPtr, this, SWIGTYPE_p_short.getCPtr(D_res), SWIGTYPE_p_long.getCPtr(I_res));
  }

}
