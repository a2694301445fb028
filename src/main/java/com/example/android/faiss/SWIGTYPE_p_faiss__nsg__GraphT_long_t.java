/*
 * Holds the address of the native type named by the class as an opaque handle without ownership;
 * getCPtr and swigRelease behave identically.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_faiss__nsg__GraphT_long_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_faiss__nsg__GraphT_long_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_faiss__nsg__GraphT_long_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_faiss__nsg__GraphT_long_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_faiss__nsg__GraphT_long_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
