/*
 * Java handle for the fast-scan index variant built on a product residual quantizer; methods
 * forward to swigfaissJNI using swigCPtr. The constructors choose among five native entry points
 * by how many trailing arguments are given, and all of them own the result. swigRelease hands the
 * pointer to a caller, and delete() frees the native object only while it is still owned.
 */
package com.example.android.faiss;

/**
 * Fast scan version of IndexProductResidualQuantizer.
 */
public class IndexProductResidualQuantizerFastScan extends IndexAdditiveQuantizerFastScan {
  private transient long swigCPtr;

  protected IndexProductResidualQuantizerFastScan(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexProductResidualQuantizerFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexProductResidualQuantizerFastScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws if this handle does not own the native object. Otherwise it clears ownership first, so
   * delete() only detaches the handle, and returns the pointer. A null handle gives 0.
   */
  protected static long swigRelease(IndexProductResidualQuantizerFastScan obj) {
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
        swigfaissJNI.delete_IndexProductResidualQuantizerFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setPrq(ProductResidualQuantizer value) {
    // Passes value's pointer, or 0 when value is null, together with the Java object itself to the
    // native setter.
    swigfaissJNI.IndexProductResidualQuantizerFastScan_prq_set(swigCPtr, this, ProductResidualQuantizer.getCPtr(value), value);
  }

  public ProductResidualQuantizer getPrq() {
    long cPtr = swigfaissJNI.IndexProductResidualQuantizerFastScan_prq_get(swigCPtr, this);
    return (cPtr == 0) ? null : new ProductResidualQuantizer(cPtr, false);
  }

  /**
   * bbs goes to native code unchanged. The shorter overloads omit bbs, then search_type, then
   * metric.
   */
  public IndexProductResidualQuantizerFastScan(int d, long nsplits, long Msub, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type, int bbs) {
    this(swigfaissJNI.new_IndexProductResidualQuantizerFastScan__SWIG_0(d, nsplits, Msub, nbits, metric.swigValue(), search_type.swigValue(), bbs), true);
  }

  public IndexProductResidualQuantizerFastScan(int d, long nsplits, long Msub, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexProductResidualQuantizerFastScan__SWIG_1(d, nsplits, Msub, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexProductResidualQuantizerFastScan(int d, long nsplits, long Msub, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexProductResidualQuantizerFastScan__SWIG_2(d, nsplits, Msub, nbits, metric.swigValue()), true);
  }

  public IndexProductResidualQuantizerFastScan(int d, long nsplits, long Msub, long nbits) {
    this(swigfaissJNI.new_IndexProductResidualQuantizerFastScan__SWIG_3(d, nsplits, Msub, nbits), true);
  }

  /**
   * No-argument form; the native object is still created and owned by this handle.
   */
  public IndexProductResidualQuantizerFastScan() {
    this(swigfaissJNI.new_IndexProductResidualQuantizerFastScan__SWIG_4(), true);
  }

}
