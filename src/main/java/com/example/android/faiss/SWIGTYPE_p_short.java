package com.example.android.faiss;

/**
 * Opaque native 16-bit int array; the Java side only carries its address.
 */
public class SWIGTYPE_p_short {
  private transient long swigCPtr;

  protected SWIGTYPE_p_short(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_short() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_short obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
