/*
 * Stores a single long handle behind a distinct type that the protected constructors fill in and
 * the static accessors read back.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_std__vectorT_faiss__MatrixStats__PerDimStats_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_faiss__MatrixStats__PerDimStats_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_faiss__MatrixStats__PerDimStats_t() {
    swigCPtr = 0;
  }

  /**
   * A null argument yields 0 rather than a NullPointerException.
   */
  protected static long getCPtr(SWIGTYPE_p_std__vectorT_faiss__MatrixStats__PerDimStats_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_faiss__MatrixStats__PerDimStats_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
