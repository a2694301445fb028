package com.example.android.faiss;

/**
 * Wraps a native faiss one list of the on-disk inverted lists. The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class OnDiskOneList {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected OnDiskOneList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OnDiskOneList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_OnDiskOneList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
