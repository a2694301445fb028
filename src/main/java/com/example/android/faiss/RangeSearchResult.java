package com.example.android.faiss;

/**
 * Wraps a native faiss range search result (limits, labels and distances of every query). The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class RangeSearchResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RangeSearchResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RangeSearchResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_RangeSearchResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
