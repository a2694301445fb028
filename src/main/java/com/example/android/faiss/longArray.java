/*
 * Owns a fixed-length native long buffer, read by index, and lends its address through a
 * non-owning LongArrayView.
 */
package com.example.android.faiss;

public class longArray {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected longArray(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Keep this array alive while the view is used, because collection frees the buffer.
   */
  public LongArrayView cast() {
    long cPtr = swigfaissJNI.longArray_cast(swigCPtr, this);
    return (cPtr == 0) ? null : new LongArrayView(cPtr, false);
  }

  public synchronized void delete() {
    // A zero pointer means the buffer was already deleted, so repeat calls do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_longArray(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getItem(int index) {
    return swigfaissJNI.longArray_getitem(swigCPtr, this, index);
  }

  @Override
  protected void finalize() {
    delete();
  }

  public longArray(int nelements) {
    this(swigfaissJNI.new_longArray(nelements), true);
  }

}
