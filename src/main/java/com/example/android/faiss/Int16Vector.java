/*
 * Java handle to a native growable vector of 16-bit values. Every method forwards to swigfaissJNI
 * along with the stored native address. Instances made by the public constructor own their native
 * storage and free it on delete or finalization. Instances built with ownership false only borrow
 * it. delete can run more than once, because it zeroes swigCPtr after the first call.
 */
package com.example.android.faiss;

public class Int16Vector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected Int16Vector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Int16Vector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected static long swigRelease(Int16Vector obj) {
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
    // This is a fallback only, because the garbage collector decides when it runs. Calling delete
    // explicitly releases native memory at a known time.
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_Int16Vector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Int16Vector() {
    this(swigfaissJNI.new_Int16Vector(), true);
  }
  
  public void push_back(short arg0) {
    swigfaissJNI.Int16Vector_push_back(swigCPtr, this, arg0);
  }
  
  public void clear() {
    swigfaissJNI.Int16Vector_clear(swigCPtr, this);
  }
  
  public SWIGTYPE_p_short data() {
    long cPtr = swigfaissJNI.Int16Vector_data(swigCPtr, this);
    // The returned pointer does not own the buffer. As with a C++ vector, push_back, resize or
    // clear may reallocate it and leave the pointer dangling.
    return (cPtr == 0) ? null : new SWIGTYPE_p_short(cPtr, false);
  }
  
  public long size() {
    return swigfaissJNI.Int16Vector_size(swigCPtr, this);
  }
  
  public short at(long n) {
    return swigfaissJNI.Int16Vector_at(swigCPtr, this, n);
  }
  
  public void resize(long n) {
    swigfaissJNI.Int16Vector_resize(swigCPtr, this, n);
  }
  
  public void swap(Int16Vector other) {
    // Exchanges native contents. Each Java wrapper keeps its own address and ownership flag.
    swigfaissJNI.Int16Vector_swap(swigCPtr, this, Int16Vector.getCPtr(other), other);
  }
  
}
