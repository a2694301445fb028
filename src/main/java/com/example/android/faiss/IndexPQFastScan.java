/*
 * Wraps a native fast-scan product-quantizer index below IndexFastScan. Its constructors either
 * build from dimensions and quantizer sizes or convert an existing IndexPQ. The pq accessors
 * expose the quantizer through a non-owning wrapper. delete() releases this level before
 * IndexFastScan.delete().
 */
package com.example.android.faiss;

public class IndexPQFastScan extends IndexFastScan {
  private transient long swigCPtr;

  protected IndexPQFastScan(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexPQFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexPQFastScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexPQFastScan obj) {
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
        swigfaissJNI.delete_IndexPQFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setPq(ProductQuantizer value) {
    swigfaissJNI.IndexPQFastScan_pq_set(swigCPtr, this, ProductQuantizer.getCPtr(value), value);
  }

  public ProductQuantizer getPq() {
    // The ProductQuantizer wrapper is built with ownership false, so deleting it frees nothing; a
    // 0 address maps to null.
    long cPtr = swigfaissJNI.IndexPQFastScan_pq_get(swigCPtr, this);
    return (cPtr == 0) ? null : new ProductQuantizer(cPtr, false);
  }

  /**
   * M and nbits cross JNI as long while d stays int; each shorter overload drops the trailing
   * arguments and calls its own native entry point.
   */
  public IndexPQFastScan(int d, long M, long nbits, MetricType metric, int bbs) {
    this(swigfaissJNI.new_IndexPQFastScan__SWIG_0(d, M, nbits, metric.swigValue(), bbs), true);
  }

  public IndexPQFastScan(int d, long M, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexPQFastScan__SWIG_1(d, M, nbits, metric.swigValue()), true);
  }

  public IndexPQFastScan(int d, long M, long nbits) {
    this(swigfaissJNI.new_IndexPQFastScan__SWIG_2(d, M, nbits), true);
  }

  public IndexPQFastScan() {
    this(swigfaissJNI.new_IndexPQFastScan__SWIG_3(), true);
  }

  /**
   * orig is passed as both address and Java reference; the new object is owned by this wrapper,
   * separate from orig's ownership.
   */
  public IndexPQFastScan(IndexPQ orig, int bbs) {
    this(swigfaissJNI.new_IndexPQFastScan__SWIG_4(IndexPQ.getCPtr(orig), orig, bbs), true);
  }

  public IndexPQFastScan(IndexPQ orig) {
    this(swigfaissJNI.new_IndexPQFastScan__SWIG_5(IndexPQ.getCPtr(orig), orig), true);
  }

}
