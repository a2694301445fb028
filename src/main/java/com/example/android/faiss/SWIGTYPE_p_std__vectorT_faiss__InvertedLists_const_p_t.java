/*
 * Keeps one long handle typed as its own class; it is set only in the constructors, and the static
 * accessors return it, or 0 for a null argument.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_std__vectorT_faiss__InvertedLists_const_p_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_faiss__InvertedLists_const_p_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_faiss__InvertedLists_const_p_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_faiss__InvertedLists_const_p_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_faiss__InvertedLists_const_p_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
