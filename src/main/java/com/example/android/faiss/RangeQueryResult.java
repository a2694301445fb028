package com.example.android.faiss;

/**
 * Wraps a native faiss result of one range query. The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class RangeQueryResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RangeQueryResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RangeQueryResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_RangeQueryResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
