package com.example.android.faiss;

/**
 * Opaque native vector of additive quantizer pointers; the Java side only carries its address.
 */
public class SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
