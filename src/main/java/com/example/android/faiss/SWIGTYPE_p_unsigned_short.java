/*
 * Stores a single long handle behind a distinct type, set in the constructors and read back by
 * both static accessors as 0 for null.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_unsigned_short {
  private transient long swigCPtr;

  protected SWIGTYPE_p_unsigned_short(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_unsigned_short() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_unsigned_short obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_unsigned_short obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
