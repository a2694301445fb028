package com.example.android.faiss;

/**
 * Opaque native random generator (std::mt19937); the Java side only carries its address.
 */
public class SWIGTYPE_p_std__mt19937 {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__mt19937(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__mt19937() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__mt19937 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
