/*
 * Holds a single long handle behind its own type; getCPtr and swigRelease both return it, or 0
 * when the wrapper is null.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_std__vectorT_std__mutex_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_std__mutex_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_std__mutex_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_std__mutex_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_std__mutex_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
