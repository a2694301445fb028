/*
 * Wraps a native NSG index variant with the same ownership scheme as IndexNSG; delete() frees this
 * level first, then defers to IndexNSG.delete().
 */
package com.example.android.faiss;

public class IndexNSGFlat extends IndexNSG {
  private transient long swigCPtr;

  protected IndexNSGFlat(long cPtr, boolean cMemoryOwn) {
    // The base receives the address converted by the native upcast, while the raw address stays
    // here for this class's own calls.
    super(swigfaissJNI.IndexNSGFlat_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexNSGFlat obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexNSGFlat obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexNSGFlat(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Each constructor picks a distinct native overload and takes ownership by passing true.
   */
  public IndexNSGFlat() {
    this(swigfaissJNI.new_IndexNSGFlat__SWIG_0(), true);
  }

  public IndexNSGFlat(int d, int R, MetricType metric) {
    this(swigfaissJNI.new_IndexNSGFlat__SWIG_1(d, R, metric.swigValue()), true);
  }

  public IndexNSGFlat(int d, int R) {
    this(swigfaissJNI.new_IndexNSGFlat__SWIG_2(d, R), true);
  }

}
