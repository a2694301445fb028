package com.example.android.faiss;

/**
 * Wraps a native faiss vector transform applied before an index. The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class VectorTransform {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VectorTransform(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VectorTransform obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_VectorTransform(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
