/*
 * Wraps a native NSG variant configured by a scalar quantizer type; its ownership and release
 * handling mirror IndexNSG.
 */
package com.example.android.faiss;

public class IndexNSGSQ extends IndexNSG {
  private transient long swigCPtr;

  protected IndexNSGSQ(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexNSGSQ_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexNSGSQ obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexNSGSQ obj) {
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
      // The inherited flag is cleared before super.delete(), so the base levels do not free the
      // same object again.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexNSGSQ(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public IndexNSGSQ() {
    this(swigfaissJNI.new_IndexNSGSQ__SWIG_0(), true);
  }

  /**
   * Enums cross JNI as their swigValue() integers; the three-argument overload omits metric and
   * calls a separate native constructor.
   */
  public IndexNSGSQ(int d, ScalarQuantizer.QuantizerType qtype, int M, MetricType metric) {
    this(swigfaissJNI.new_IndexNSGSQ__SWIG_1(d, qtype.swigValue(), M, metric.swigValue()), true);
  }

  public IndexNSGSQ(int d, ScalarQuantizer.QuantizerType qtype, int M) {
    this(swigfaissJNI.new_IndexNSGSQ__SWIG_2(d, qtype.swigValue(), M), true);
  }

}
