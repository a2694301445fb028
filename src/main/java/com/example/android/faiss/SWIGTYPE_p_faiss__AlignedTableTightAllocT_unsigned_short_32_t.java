/*
 * Wraps only an address for the native type named by the class; callers can pass it back into
 * native calls but cannot read or free it from Java.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_faiss__AlignedTableTightAllocT_unsigned_short_32_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_faiss__AlignedTableTightAllocT_unsigned_short_32_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_faiss__AlignedTableTightAllocT_unsigned_short_32_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_faiss__AlignedTableTightAllocT_unsigned_short_32_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_faiss__AlignedTableTightAllocT_unsigned_short_32_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
