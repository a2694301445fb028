/*
 * Opaque handle for the native float pointers taken by search and the quantizer methods; it never
 * frees memory and maps null to zero.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_float {
  private transient long swigCPtr;

  protected SWIGTYPE_p_float(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_float() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_float obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_float obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
