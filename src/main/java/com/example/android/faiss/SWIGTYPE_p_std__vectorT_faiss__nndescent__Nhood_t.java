/*
 * Keeps one long handle as its own Java type; the protected constructors set it, and both static
 * accessors return it, or 0 for a null argument.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_std__vectorT_faiss__nndescent__Nhood_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_faiss__nndescent__Nhood_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_faiss__nndescent__Nhood_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_faiss__nndescent__Nhood_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_faiss__nndescent__Nhood_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
