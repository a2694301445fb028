/*
 * Carries a single long handle in a distinct Java type; the protected constructors set it, and
 * getCPtr and swigRelease return it, or 0 when given null.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_std__vectorT_faiss__Index_p_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_faiss__Index_p_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_faiss__Index_p_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_faiss__Index_p_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_faiss__Index_p_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
