/*
 * Wraps a native set of codes that is built from d and exposes d, the set field s and a batch
 * insert. Each of these is forwarded to swigfaissJNI together with the held address, and the
 * object is freed by delete or, if that never runs, by finalize.
 */
package com.example.android.faiss;

public class CodeSet {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected CodeSet(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CodeSet obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Follows the same release rule as the other wrappers: it throws if the object is not owned, and
   * otherwise returns the address after delete has only zeroed it.
   */
  protected static long swigRelease(CodeSet obj) {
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
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_CodeSet(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setD(long value) {
    swigfaissJNI.CodeSet_d_set(swigCPtr, this, value);
  }

  public long getD() {
    return swigfaissJNI.CodeSet_d_get(swigCPtr, this);
  }

  public void setS(SWIGTYPE_p_std__setT_std__vectorT_uint8_t_t_t value) {
    swigfaissJNI.CodeSet_s_set(swigCPtr, this, SWIGTYPE_p_std__setT_std__vectorT_uint8_t_t_t.getCPtr(value));
  }

  /**
   * Returns null for an address of 0. Otherwise it builds a fresh wrapper with ownership false, so
   * each call yields a new object that points at the same native field.
   */
  public SWIGTYPE_p_std__setT_std__vectorT_uint8_t_t_t getS() {
    long cPtr = swigfaissJNI.CodeSet_s_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__setT_std__vectorT_uint8_t_t_t(cPtr, false);
  }

  public CodeSet(long d) {
    this(swigfaissJNI.new_CodeSet(d), true);
  }

  /**
   * The codes and inserted buffers reach the native side only as addresses, and no Java reference
   * to either wrapper is kept after the call.
   */
  public void insert(long n, SWIGTYPE_p_unsigned_char codes, SWIGTYPE_p_bool inserted) {
    swigfaissJNI.CodeSet_insert(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(codes), SWIGTYPE_p_bool.getCPtr(inserted));
  }

}
