/*
 * Java handle to a native vector accessed through long pointers. Appends and element reads use int
 * in Java. The public constructor owns the native vector. delete frees the vector only when it is
 * owned, and zeroes the address so later calls to delete do nothing. Raw access goes through data,
 * which returns a borrowed pointer.
 */
package com.example.android.faiss;

public class Int64Vector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected Int64Vector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Int64Vector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected static long swigRelease(Int64Vector obj) {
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
        swigfaissJNI.delete_Int64Vector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Int64Vector() {
    this(swigfaissJNI.new_Int64Vector(), true);
  }
  
  public void push_back(int arg0) {
    swigfaissJNI.Int64Vector_push_back(swigCPtr, this, arg0);
  }
  
  public void clear() {
    swigfaissJNI.Int64Vector_clear(swigCPtr, this);
  }
  
  public SWIGTYPE_p_long data() {
    long cPtr = swigfaissJNI.Int64Vector_data(swigCPtr, this);
    // The pointer does not own the buffer and may dangle after push_back, resize or clear.
    return (cPtr == 0) ? null : new SWIGTYPE_p_long(cPtr, false);
  }
  
  public long size() {
    return swigfaissJNI.Int64Vector_size(swigCPtr, this);
  }
  
  public int at(long n) {
    return swigfaissJNI.Int64Vector_at(swigCPtr, this, n);
  }
  
  public void resize(long n) {
    swigfaissJNI.Int64Vector_resize(swigCPtr, this, n);
  }
  
  public void swap(Int64Vector other) {
    // Passing null sends address 0 as the other vector to native code.
    swigfaissJNI.Int64Vector_swap(swigCPtr, this, Int64Vector.getCPtr(other), other);
  }
  
}
