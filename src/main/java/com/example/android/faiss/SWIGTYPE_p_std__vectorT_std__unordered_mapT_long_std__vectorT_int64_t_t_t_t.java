/*
 * Gives one long handle a dedicated Java type so it is passed only where that type is accepted;
 * the constructors set it, and both static accessors read it back as 0 for null.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_std__vectorT_std__unordered_mapT_long_std__vectorT_int64_t_t_t_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_std__unordered_mapT_long_std__vectorT_int64_t_t_t_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_std__unordered_mapT_long_std__vectorT_int64_t_t_t_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_std__unordered_mapT_long_std__vectorT_int64_t_t_t_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_std__unordered_mapT_long_std__vectorT_int64_t_t_t_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
