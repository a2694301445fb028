package com.example.android.faiss;

/**
 * Wraps a native faiss NSG graph. The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class NSG {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NSG(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NSG obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_NSG(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
