/*
 * Java handle for the fast-scan index variant built on a residual quantizer; methods forward to
 * swigfaissJNI with swigCPtr. The five constructors differ only in how many trailing arguments
 * they pass, and each one marks the new native object as owned. delete() frees that object once
 * and then calls the superclass, while swigRelease hands the pointer over without freeing it.
 */
package com.example.android.faiss;

/**
 * Fast scan version of IndexResidualQuantizer.
 */
public class IndexResidualQuantizerFastScan extends IndexAdditiveQuantizerFastScan {
  private transient long swigCPtr;

  protected IndexResidualQuantizerFastScan(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexResidualQuantizerFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexResidualQuantizerFastScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws if this handle does not own the native object. Otherwise ownership is dropped before
   * delete(), so the native object survives and its pointer is returned. A null handle returns 0.
   */
  protected static long swigRelease(IndexResidualQuantizerFastScan obj) {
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
        swigfaissJNI.delete_IndexResidualQuantizerFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setRq(ResidualQuantizer value) {
    swigfaissJNI.IndexResidualQuantizerFastScan_rq_set(swigCPtr, this, ResidualQuantizer.getCPtr(value), value);
  }

  public ResidualQuantizer getRq() {
    long cPtr = swigfaissJNI.IndexResidualQuantizerFastScan_rq_get(swigCPtr, this);
    // A native pointer of 0 gives null; otherwise the wrapper is created with ownership false.
    return (cPtr == 0) ? null : new ResidualQuantizer(cPtr, false);
  }

  /**
   * bbs is passed straight to native code as an int. The shorter overloads leave out bbs, then
   * search_type, then metric.
   */
  public IndexResidualQuantizerFastScan(int d, long M, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type, int bbs) {
    this(swigfaissJNI.new_IndexResidualQuantizerFastScan__SWIG_0(d, M, nbits, metric.swigValue(), search_type.swigValue(), bbs), true);
  }

  public IndexResidualQuantizerFastScan(int d, long M, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexResidualQuantizerFastScan__SWIG_1(d, M, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexResidualQuantizerFastScan(int d, long M, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexResidualQuantizerFastScan__SWIG_2(d, M, nbits, metric.swigValue()), true);
  }

  public IndexResidualQuantizerFastScan(int d, long M, long nbits) {
    this(swigfaissJNI.new_IndexResidualQuantizerFastScan__SWIG_3(d, M, nbits), true);
  }

  public IndexResidualQuantizerFastScan() {
    this(swigfaissJNI.new_IndexResidualQuantizerFastScan__SWIG_4(), true);
  }

}
