package com.example.android.faiss;

/**
 * Opaque native map from id to id; the Java side only carries its address.
 */
public class SWIGTYPE_p_std__unordered_mapT_long_long_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__unordered_mapT_long_long_t(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__unordered_mapT_long_long_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__unordered_mapT_long_long_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
