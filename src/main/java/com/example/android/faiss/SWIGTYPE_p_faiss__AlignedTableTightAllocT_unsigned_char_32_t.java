/*
 * Holds one native address as an opaque handle: the constructor with an address stores it as
 * given, the protected no-argument form stores zero, and getCPtr maps null to zero.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_faiss__AlignedTableTightAllocT_unsigned_char_32_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_faiss__AlignedTableTightAllocT_unsigned_char_32_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_faiss__AlignedTableTightAllocT_unsigned_char_32_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_faiss__AlignedTableTightAllocT_unsigned_char_32_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Unlike the owning wrappers, release neither throws nor clears anything.
   */
  protected static long swigRelease(SWIGTYPE_p_faiss__AlignedTableTightAllocT_unsigned_char_32_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
