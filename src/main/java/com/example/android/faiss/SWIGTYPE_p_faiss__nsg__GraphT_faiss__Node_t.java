/*
 * Opaque address holder for the native type named in the class; it offers no access beyond getCPtr
 * and swigRelease, which both return the stored address or zero.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_faiss__nsg__GraphT_faiss__Node_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_faiss__nsg__GraphT_faiss__Node_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_faiss__nsg__GraphT_faiss__Node_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_faiss__nsg__GraphT_faiss__Node_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_faiss__nsg__GraphT_faiss__Node_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
