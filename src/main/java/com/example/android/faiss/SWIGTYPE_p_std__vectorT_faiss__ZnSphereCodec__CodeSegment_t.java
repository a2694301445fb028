/*
 * Stores one long handle under a distinct type; both static accessors return it unchanged, or 0
 * when passed null.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_std__vectorT_faiss__ZnSphereCodec__CodeSegment_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_faiss__ZnSphereCodec__CodeSegment_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  /**
   * With no argument the handle is 0, so getCPtr on this object matches getCPtr on null.
   */
  protected SWIGTYPE_p_std__vectorT_faiss__ZnSphereCodec__CodeSegment_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_faiss__ZnSphereCodec__CodeSegment_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_faiss__ZnSphereCodec__CodeSegment_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
