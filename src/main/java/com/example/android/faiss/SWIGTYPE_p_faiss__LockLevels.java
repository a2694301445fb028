/*
 * Opaque handle for a native LockLevels pointer that stores only its address; nothing here
 * allocates or frees the native object, and null maps to address zero.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_faiss__LockLevels {
  private transient long swigCPtr;

  protected SWIGTYPE_p_faiss__LockLevels(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_faiss__LockLevels() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_faiss__LockLevels obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_faiss__LockLevels obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
