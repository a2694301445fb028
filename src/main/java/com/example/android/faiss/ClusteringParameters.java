package com.example.android.faiss;

/**
 * Wraps a native faiss clustering parameters. The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class ClusteringParameters {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ClusteringParameters(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ClusteringParameters obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_ClusteringParameters(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
