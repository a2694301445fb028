/*
 * Wraps a native growable array of floats. Java holds only its address and forwards each operation
 * through swigfaissJNI. Memory is freed once, by whichever of delete or finalize runs first while
 * the wrapper still owns it. A wrapper built as non-owning only zeroes its address.
 */
package com.example.android.faiss;

public class Float32Vector {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Float32Vector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Float32Vector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(Float32Vector obj) {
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

  /**
   * Runs at garbage collection. If delete was already called, the zeroed address makes this call
   * do nothing.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native free, and the address is zeroed afterwards, so a
        // repeated delete skips the free.
        swigCMemOwn = false;
        swigfaissJNI.delete_Float32Vector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Float32Vector() {
    this(swigfaissJNI.new_Float32Vector(), true);
  }

  public void push_back(float x) {
    swigfaissJNI.Float32Vector_push_back(swigCPtr, this, x);
  }

  public void clear() {
    swigfaissJNI.Float32Vector_clear(swigCPtr, this);
  }

  /**
   * The pointer wrapper does not own the storage. It is null when the native call returns address
   * 0.
   */
  public SWIGTYPE_p_float data() {
    long cPtr = swigfaissJNI.Float32Vector_data(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_float(cPtr, false);
  }

  public long size() {
    return swigfaissJNI.Float32Vector_size(swigCPtr, this);
  }

  public float at(long n) {
    return swigfaissJNI.Float32Vector_at(swigCPtr, this, n);
  }

  public void resize(long n) {
    swigfaissJNI.Float32Vector_resize(swigCPtr, this, n);
  }

  /**
   * Passes the other vector's address, which is 0 when other is null, together with the object
   * itself.
   */
  public void swap(Float32Vector other) {
    swigfaissJNI.Float32Vector_swap(swigCPtr, this, Float32Vector.getCPtr(other), other);
  }

}
