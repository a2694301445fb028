package com.example.android.faiss;

/**
 * Wraps a native faiss aligned 16-bit table. The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class AlignedTableUint16 {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AlignedTableUint16(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AlignedTableUint16 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_AlignedTableUint16(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
