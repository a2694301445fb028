/*
 * Wraps a single long handle in a typed object that the protected constructors fill in and the
 * static accessors read back.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_std__vectorT_faiss__RangeSearchPartialResult_p_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_faiss__RangeSearchPartialResult_p_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_faiss__RangeSearchPartialResult_p_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_faiss__RangeSearchPartialResult_p_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Unlike the owning wrappers, release changes nothing here: it returns the same value as
   * getCPtr, and the object keeps its handle.
   */
  protected static long swigRelease(SWIGTYPE_p_std__vectorT_faiss__RangeSearchPartialResult_p_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
