/*
 * Holds a single long handle in a typed wrapper, set only by the constructors and read back by
 * getCPtr and swigRelease, which return 0 for null.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_std__vectorT_faiss__nndescent__Neighbor_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_faiss__nndescent__Neighbor_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_faiss__nndescent__Neighbor_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_faiss__nndescent__Neighbor_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_faiss__nndescent__Neighbor_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
