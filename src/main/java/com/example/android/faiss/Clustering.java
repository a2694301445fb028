package com.example.android.faiss;

/**
 * Wraps a native faiss k-means clustering. The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class Clustering {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Clustering(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Clustering obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_Clustering(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
