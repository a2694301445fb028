package com.example.android.faiss;

/**
 * Wraps a native faiss aligned float table. The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class AlignedTableFloat32 {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AlignedTableFloat32(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AlignedTableFloat32 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_AlignedTableFloat32(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
