/*
 * Stores one long handle in a typed wrapper; the constructors set it, and getCPtr and swigRelease
 * both return it unchanged, or 0 for a null wrapper.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_std__vectorT_std__vectorT_uint64_t_t_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_std__vectorT_uint64_t_t_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_std__vectorT_uint64_t_t_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_std__vectorT_uint64_t_t_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_std__vectorT_uint64_t_t_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
