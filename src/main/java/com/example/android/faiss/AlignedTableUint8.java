package com.example.android.faiss;

/**
 * Wraps a native faiss aligned byte table. The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class AlignedTableUint8 {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AlignedTableUint8(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AlignedTableUint8 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_AlignedTableUint8(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
