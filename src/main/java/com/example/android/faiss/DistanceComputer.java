package com.example.android.faiss;

/**
 * Wraps a native faiss distance computer handed to graph builders and searches. The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class DistanceComputer {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DistanceComputer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DistanceComputer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_DistanceComputer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
