/*
 * Wraps a native growable array of doubles and follows the same pattern as the float wrapper. Each
 * call forwards the held address to swigfaissJNI. The wrapper frees the native array through
 * delete or finalize only while swigCMemOwn is set.
 */
package com.example.android.faiss;

public class Float64Vector {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Float64Vector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Float64Vector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Example: an owning wrapper at address p returns p and ends with address 0, and the native
   * array stays alive for the caller. A non-owning wrapper throws instead.
   */
  protected static long swigRelease(Float64Vector obj) {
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
        swigfaissJNI.delete_Float64Vector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Float64Vector() {
    this(swigfaissJNI.new_Float64Vector(), true);
  }

  public void push_back(double x) {
    swigfaissJNI.Float64Vector_push_back(swigCPtr, this, x);
  }

  public void clear() {
    swigfaissJNI.Float64Vector_clear(swigCPtr, this);
  }

  /**
   * Returns a non-owning view of the element storage, or null if the native call returns address
   * 0.
   */
  public SWIGTYPE_p_double data() {
    long cPtr = swigfaissJNI.Float64Vector_data(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_double(cPtr, false);
  }

  public long size() {
    return swigfaissJNI.Float64Vector_size(swigCPtr, this);
  }

  public double at(long n) {
    return swigfaissJNI.Float64Vector_at(swigCPtr, this, n);
  }

  public void resize(long n) {
    swigfaissJNI.Float64Vector_resize(swigCPtr, this, n);
  }

  public void swap(Float64Vector other) {
    swigfaissJNI.Float64Vector_swap(swigCPtr, this, Float64Vector.getCPtr(other), other);
  }

}
