/*
 * Java handle to a native vector whose elements are Int32Vector objects. Elements are appended by
 * passing their native addresses through push_back. Elements are read back either through data,
 * which borrows the first element, or through at, which returns an owning wrapper. The outer
 * object owns its native storage when made by the public constructor, and frees it on delete or
 * finalization.
 */
package com.example.android.faiss;

public class Int32VectorVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected Int32VectorVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Int32VectorVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected static long swigRelease(Int32VectorVector obj) {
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
  
  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_Int32VectorVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Int32VectorVector() {
    this(swigfaissJNI.new_Int32VectorVector(), true);
  }
  
  public void push_back(Int32Vector arg0) {
    // Both the element's native address and its Java reference are passed to native code.
    swigfaissJNI.Int32VectorVector_push_back(swigCPtr, this, Int32Vector.getCPtr(arg0), arg0);
  }
  
  public void clear() {
    swigfaissJNI.Int32VectorVector_clear(swigCPtr, this);
  }
  
  public Int32Vector data() {
    long cPtr = swigfaissJNI.Int32VectorVector_data(swigCPtr, this);
    // The result borrows the first element's storage and is never freed through this wrapper. It
    // is null when the native side returns address 0.
    return (cPtr == 0) ? null : new Int32Vector(cPtr, false);
  }
  
  public long size() {
    return swigfaissJNI.Int32VectorVector_size(swigCPtr, this);
  }
  
  public Int32Vector at(long n) {
    // Unlike data, this wrapper is marked as owning. Deleting or finalizing it frees the native
    // address that at returned.
    return new Int32Vector(swigfaissJNI.Int32VectorVector_at(swigCPtr, this, n), true);
  }
  
  public void resize(long n) {
    swigfaissJNI.Int32VectorVector_resize(swigCPtr, this, n);
  }
  
  public void swap(Int32VectorVector other) {
    swigfaissJNI.Int32VectorVector_swap(swigCPtr, this, Int32VectorVector.getCPtr(other), other);
  }
  
}
