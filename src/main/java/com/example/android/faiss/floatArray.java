/*
 * Owns a fixed-length native float buffer, accessed by index, and exposes it as a non-owning
 * FloatArrayView for native calls that take a raw pointer.
 */
package com.example.android.faiss;

public class floatArray {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected floatArray(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * The view holds only the address, so keep this array alive while the view is in use.
   */
  public FloatArrayView cast() {
    long cPtr = swigfaissJNI.floatArray_cast(swigCPtr, this);
    return (cPtr == 0) ? null : new FloatArrayView(cPtr, false);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_floatArray(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public float getItem(int index) {
    return swigfaissJNI.floatArray_getitem(swigCPtr, this, index);
  }

  public void setItem(int index, float value) {
    swigfaissJNI.floatArray_setitem(swigCPtr, this, index, value);
  }

  @Override
  protected void finalize() {
    // Frees the buffer on collection unless delete already ran.
    delete();
  }

  public floatArray(int nelements) {
    this(swigfaissJNI.new_floatArray(nelements), true);
  }

}
