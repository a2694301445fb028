package com.example.android.faiss;

/**
 * Wraps a native faiss inverted lists of an IVF index. The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class InvertedLists {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected InvertedLists(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(InvertedLists obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_InvertedLists(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
