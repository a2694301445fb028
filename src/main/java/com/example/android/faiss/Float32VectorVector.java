/*
 * Wraps a native array whose elements are float vectors. Elements go in through push_back and come
 * out through at or data as Float32Vector wrappers. The outer wrapper frees its native array
 * through delete or finalize only while it owns it. Each element wrapper keeps its own ownership
 * flag, so freeing the outer array and freeing an element are separate steps.
 */
package com.example.android.faiss;

public class Float32VectorVector {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Float32VectorVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Float32VectorVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(Float32VectorVector obj) {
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
        swigfaissJNI.delete_Float32VectorVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Float32VectorVector() {
    this(swigfaissJNI.new_Float32VectorVector(), true);
  }

  /**
   * Sends the element's address, which is 0 for null, along with the wrapper.
   */
  public void push_back(Float32Vector x) {
    swigfaissJNI.Float32VectorVector_push_back(swigCPtr, this, Float32Vector.getCPtr(x), x);
  }

  public void clear() {
    swigfaissJNI.Float32VectorVector_clear(swigCPtr, this);
  }

  /**
   * The first-element wrapper is marked non-owning, so deleting it leaves the array untouched.
   * Address 0 gives null.
   */
  public Float32Vector data() {
    long cPtr = swigfaissJNI.Float32VectorVector_data(swigCPtr, this);
    return (cPtr == 0) ? null : new Float32Vector(cPtr, false);
  }

  public long size() {
    return swigfaissJNI.Float32VectorVector_size(swigCPtr, this);
  }

  /**
   * Unlike data, the returned wrapper is marked as owner. Deleting or finalizing it frees whatever
   * native object the returned address points to. The returned address is not checked for 0.
   */
  public Float32Vector at(long n) {
    return new Float32Vector(swigfaissJNI.Float32VectorVector_at(swigCPtr, this, n), true);
  }

  public void resize(long n) {
    swigfaissJNI.Float32VectorVector_resize(swigCPtr, this, n);
  }

  public void swap(Float32VectorVector other) {
    swigfaissJNI.Float32VectorVector_swap(swigCPtr, this, Float32VectorVector.getCPtr(other), other);
  }

}
