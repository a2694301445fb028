/*
 * Gives a long handle its own Java type so it cannot be mixed up with other handles; the static
 * accessors return it, or 0 for null.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_std__vectorT_faiss__RangeQueryResult_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_faiss__RangeQueryResult_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  /**
   * Leaves the handle at 0, the same value getCPtr returns for null.
   */
  protected SWIGTYPE_p_std__vectorT_faiss__RangeQueryResult_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_faiss__RangeQueryResult_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_faiss__RangeQueryResult_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
