/*
 * Holds an owning Java handle for a native ProgressiveDimIndexFactory, created only through the
 * no-argument constructor. This class declares the swigCMemOwn flag itself and has no parent
 * delete() to chain to.
 */
package com.example.android.faiss;

public class ProgressiveDimIndexFactory {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected ProgressiveDimIndexFactory(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ProgressiveDimIndexFactory obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(ProgressiveDimIndexFactory obj) {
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
   * Garbage-collection fallback that frees the native object if delete() was never called; after
   * an explicit delete() it does nothing because the pointer is already 0.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_ProgressiveDimIndexFactory(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ProgressiveDimIndexFactory() {
    this(swigfaissJNI.new_ProgressiveDimIndexFactory(), true);
  }

}
