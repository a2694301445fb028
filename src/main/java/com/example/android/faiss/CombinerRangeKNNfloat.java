/*
 * Wraps a native combiner that is configured by nq, k, r2 and keep_max and holds several array
 * fields by address. Scalar properties are copied through swigfaissJNI on every get and set. The
 * array properties only store or return addresses, so the Java side never holds their contents.
 * compute_sizes and write_result pass the addresses of caller buffers to the native object, using
 * distances of type float.
 */
package com.example.android.faiss;

public class CombinerRangeKNNfloat {
  protected transient boolean swigCMemOwn;
  /**
   * Native address of the combiner; it is zero after delete, and property calls made after that
   * pass 0.
   */
  private transient long swigCPtr;

  protected CombinerRangeKNNfloat(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CombinerRangeKNNfloat obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers ownership out. The flag is cleared before delete so the native combiner is not
   * freed, and its address is returned for the new owner.
   */
  protected static long swigRelease(CombinerRangeKNNfloat obj) {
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
   * Synchronized and idempotent: the first call frees the object only if it is owned, and every
   * later call sees an address of 0 and returns.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_CombinerRangeKNNfloat(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setNq(int value) {
    swigfaissJNI.CombinerRangeKNNfloat_nq_set(swigCPtr, this, value);
  }

  public int getNq() {
    return swigfaissJNI.CombinerRangeKNNfloat_nq_get(swigCPtr, this);
  }

  public void setK(long value) {
    swigfaissJNI.CombinerRangeKNNfloat_k_set(swigCPtr, this, value);
  }

  public long getK() {
    return swigfaissJNI.CombinerRangeKNNfloat_k_get(swigCPtr, this);
  }

  public void setR2(float value) {
    swigfaissJNI.CombinerRangeKNNfloat_r2_set(swigCPtr, this, value);
  }

  public float getR2() {
    return swigfaissJNI.CombinerRangeKNNfloat_r2_get(swigCPtr, this);
  }

  public void setKeep_max(boolean value) {
    swigfaissJNI.CombinerRangeKNNfloat_keep_max_set(swigCPtr, this, value);
  }

  public boolean getKeep_max() {
    return swigfaissJNI.CombinerRangeKNNfloat_keep_max_get(swigCPtr, this);
  }

  /**
   * Creates an owned native combiner from the four scalar settings; the wrapper frees it in delete
   * or, failing that, in finalize.
   */
  public CombinerRangeKNNfloat(int nq, long k, float r2, boolean keep_max) {
    this(swigfaissJNI.new_CombinerRangeKNNfloat(nq, k, r2, keep_max), true);
  }

  /**
   * Only the address of value is stored, and no reference to the wrapper is kept. The memory it
   * points to therefore has to outlive its use by this combiner.
   */
  public void setI(SWIGTYPE_p_long value) {
    swigfaissJNI.CombinerRangeKNNfloat_I_set(swigCPtr, this, SWIGTYPE_p_long.getCPtr(value));
  }

  public SWIGTYPE_p_long getI() {
    long cPtr = swigfaissJNI.CombinerRangeKNNfloat_I_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_long(cPtr, false);
  }

  public void setD(SWIGTYPE_p_float value) {
    swigfaissJNI.CombinerRangeKNNfloat_D_set(swigCPtr, this, SWIGTYPE_p_float.getCPtr(value));
  }

  /**
   * Returns null when the stored address is 0. Otherwise it returns a new non-owning wrapper on
   * each call, so two results compare unequal with == even when they hold the same address.
   */
  public SWIGTYPE_p_float getD() {
    long cPtr = swigfaissJNI.CombinerRangeKNNfloat_D_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_float(cPtr, false);
  }

  public void setMask(SWIGTYPE_p_bool value) {
    swigfaissJNI.CombinerRangeKNNfloat_mask_set(swigCPtr, this, SWIGTYPE_p_bool.getCPtr(value));
  }

  public SWIGTYPE_p_bool getMask() {
    long cPtr = swigfaissJNI.CombinerRangeKNNfloat_mask_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_bool(cPtr, false);
  }

  /**
   * Stores an address exactly as setI does, so the same lifetime rule applies to lim_remain and to
   * the other array setters below.
   */
  public void setLim_remain(SWIGTYPE_p_long value) {
    swigfaissJNI.CombinerRangeKNNfloat_lim_remain_set(swigCPtr, this, SWIGTYPE_p_long.getCPtr(value));
  }

  public SWIGTYPE_p_long getLim_remain() {
    long cPtr = swigfaissJNI.CombinerRangeKNNfloat_lim_remain_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_long(cPtr, false);
  }

  public void setD_remain(SWIGTYPE_p_float value) {
    swigfaissJNI.CombinerRangeKNNfloat_D_remain_set(swigCPtr, this, SWIGTYPE_p_float.getCPtr(value));
  }

  public SWIGTYPE_p_float getD_remain() {
    long cPtr = swigfaissJNI.CombinerRangeKNNfloat_D_remain_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_float(cPtr, false);
  }

  public void setI_remain(SWIGTYPE_p_long value) {
    swigfaissJNI.CombinerRangeKNNfloat_I_remain_set(swigCPtr, this, SWIGTYPE_p_long.getCPtr(value));
  }

  public SWIGTYPE_p_long getI_remain() {
    long cPtr = swigfaissJNI.CombinerRangeKNNfloat_I_remain_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_long(cPtr, false);
  }

  public void setL_res(SWIGTYPE_p_long value) {
    swigfaissJNI.CombinerRangeKNNfloat_L_res_set(swigCPtr, this, SWIGTYPE_p_long.getCPtr(value));
  }

  public SWIGTYPE_p_long getL_res() {
    long cPtr = swigfaissJNI.CombinerRangeKNNfloat_L_res_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_long(cPtr, false);
  }

  /**
   * The caller's L_res buffer is passed by address only, and the wrapper is not retained after the
   * call.
   */
  public void compute_sizes(SWIGTYPE_p_long L_res) {
    swigfaissJNI.CombinerRangeKNNfloat_compute_sizes(swigCPtr, this, SWIGTYPE_p_long.getCPtr(L_res));
  }

  public void write_result(SWIGTYPE_p_float D_res, SWIGTYPE_p_long I_res) {
    swigfaissJNI.CombinerRangeKNNfloat_write_result(swigCPtr, this, SWIGTYPE_p_float.getCPtr(D_res), SWIGTYPE_p_long.getCPtr(I_res));
  }

}
