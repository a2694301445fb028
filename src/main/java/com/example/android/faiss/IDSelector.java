package com.example.android.faiss;

/**
 * Base of the id selectors handed to Index.removeIds. Wraps a native faiss::IDSelector; an owning
 * wrapper frees it on delete.
 */
public class IDSelector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IDSelector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDSelector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IDSelector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
