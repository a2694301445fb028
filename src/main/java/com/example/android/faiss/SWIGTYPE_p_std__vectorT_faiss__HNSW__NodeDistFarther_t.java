/*
 * Wraps one long handle in its own Java type, so it can only be passed where this type is
 * expected; both static accessors read it back, giving 0 for null.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_std__vectorT_faiss__HNSW__NodeDistFarther_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_faiss__HNSW__NodeDistFarther_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_faiss__HNSW__NodeDistFarther_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_faiss__HNSW__NodeDistFarther_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_faiss__HNSW__NodeDistFarther_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
