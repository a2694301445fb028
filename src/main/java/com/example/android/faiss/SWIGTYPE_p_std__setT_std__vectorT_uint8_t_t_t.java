package com.example.android.faiss;

/**
 * Opaque native set of byte codes; the Java side only carries its address.
 */
public class SWIGTYPE_p_std__setT_std__vectorT_uint8_t_t_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__setT_std__vectorT_uint8_t_t_t(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__setT_std__vectorT_uint8_t_t_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__setT_std__vectorT_uint8_t_t_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
