/*
 * Opaque holder for the address of the native type named in the class, with nothing beyond address
 * access; nothing here frees that object, and release returns the address unchanged.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_faiss__AlignedTableTightAllocT_float_32_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_faiss__AlignedTableTightAllocT_float_32_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_faiss__AlignedTableTightAllocT_float_32_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_faiss__AlignedTableTightAllocT_float_32_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_faiss__AlignedTableTightAllocT_float_32_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
