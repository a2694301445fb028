/*
 * Java handle to a native vector of 32-bit ints, with the same ownership rules as the other vector
 * wrappers. The public constructor owns the new native vector. Wrappers built with ownership false
 * borrow it, and delete frees the vector only when it is owned, then zeroes the address. Each
 * access, append or resize runs natively through swigfaissJNI using the stored address.
 */
package com.example.android.faiss;

public class Int32Vector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected Int32Vector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Int32Vector obj) {
    // A null wrapper maps to address 0, so native code receives a null pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected static long swigRelease(Int32Vector obj) {
    // Fails when ownership is not held. Otherwise it clears ownership so the following delete does
    // not free the memory, and returns the address for the caller to manage.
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
        swigfaissJNI.delete_Int32Vector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Int32Vector() {
    this(swigfaissJNI.new_Int32Vector(), true);
  }
  
  public void push_back(int arg0) {
    swigfaissJNI.Int32Vector_push_back(swigCPtr, this, arg0);
  }
  
  public void clear() {
    swigfaissJNI.Int32Vector_clear(swigCPtr, this);
  }
  
  public SWIGTYPE_p_int data() {
    long cPtr = swigfaissJNI.Int32Vector_data(swigCPtr, this);
    // The pointer wrapper borrows the buffer, which can move when the vector grows or shrinks.
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }
  
  public long size() {
    return swigfaissJNI.Int32Vector_size(swigCPtr, this);
  }
  
  public int at(long n) {
    return swigfaissJNI.Int32Vector_at(swigCPtr, this, n);
  }
  
  public void resize(long n) {
    swigfaissJNI.Int32Vector_resize(swigCPtr, this, n);
  }
  
  public void swap(Int32Vector other) {
    swigfaissJNI.Int32Vector_swap(swigCPtr, this, Int32Vector.getCPtr(other), other);
  }
  
}
