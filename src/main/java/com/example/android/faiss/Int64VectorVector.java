/*
 * Java handle to a native vector whose elements are Int64Vector objects. It follows the same
 * ownership pattern as the other wrappers: the public constructor owns the outer storage, and
 * delete or finalization frees it once. Elements go in through push_back by native address. data
 * hands back a borrowed first element, and at hands back an owning wrapper, so the two need
 * different cleanup.
 */
package com.example.android.faiss;

public class Int64VectorVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected Int64VectorVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Int64VectorVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected static long swigRelease(Int64VectorVector obj) {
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
        swigfaissJNI.delete_Int64VectorVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Int64VectorVector() {
    this(swigfaissJNI.new_Int64VectorVector(), true);
  }
  
  public void push_back(Int64Vector arg0) {
    // The element travels as its native address together with its Java reference.
    swigfaissJNI.Int64VectorVector_push_back(swigCPtr, this, Int64Vector.getCPtr(arg0), arg0);
  }
  
  public void clear() {
    swigfaissJNI.Int64VectorVector_clear(swigCPtr, this);
  }
  
  public Int64Vector data() {
    long cPtr = swigfaissJNI.Int64VectorVector_data(swigCPtr, this);
    // Ownership is false here, so deleting the returned wrapper leaves the element in place.
    return (cPtr == 0) ? null : new Int64Vector(cPtr, false);
  }
  
  public long size() {
    return swigfaissJNI.Int64VectorVector_size(swigCPtr, this);
  }
  
  public Int64Vector at(long n) {
    // Marked as owning, so the caller should delete this wrapper to free the native address
    // returned by at.
    return new Int64Vector(swigfaissJNI.Int64VectorVector_at(swigCPtr, this, n), true);
  }
  
  public void resize(long n) {
    // Growing the vector adds elements on the native side. Any pointer taken earlier from data may
    // no longer be valid afterwards.
    swigfaissJNI.Int64VectorVector_resize(swigCPtr, this, n);
  }
  
  public void swap(Int64VectorVector other) {
    swigfaissJNI.Int64VectorVector_swap(swigCPtr, this, Int64VectorVector.getCPtr(other), other);
  }
  
}
