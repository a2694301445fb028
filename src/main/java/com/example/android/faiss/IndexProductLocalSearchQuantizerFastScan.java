/*
 * Java handle for the fast-scan index variant built on a product local search quantizer; every
 * method forwards to swigfaissJNI with the native pointer in swigCPtr. The five public
 * constructors each call a different native entry point, and each one drops one more trailing
 * argument than the one before. All of them mark the new object as owned, so delete() frees it.
 * getPlsq and setPlsq reach the quantizer held inside the native index.
 */
package com.example.android.faiss;

/**
 * Fast scan version of IndexProductLocalSearchQuantizer.
 */
public class IndexProductLocalSearchQuantizerFastScan extends IndexAdditiveQuantizerFastScan {
  private transient long swigCPtr;

  protected IndexProductLocalSearchQuantizerFastScan(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexProductLocalSearchQuantizerFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexProductLocalSearchQuantizerFastScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexProductLocalSearchQuantizerFastScan obj) {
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
      // The ownership check means a handle made with cMemoryOwn false, or one already released,
      // never frees native memory. swigCPtr is zeroed either way, so a second call to delete()
      // does nothing on the native side.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexProductLocalSearchQuantizerFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setPlsq(ProductLocalSearchQuantizer value) {
    swigfaissJNI.IndexProductLocalSearchQuantizerFastScan_plsq_set(swigCPtr, this, ProductLocalSearchQuantizer.getCPtr(value), value);
  }

  public ProductLocalSearchQuantizer getPlsq() {
    long cPtr = swigfaissJNI.IndexProductLocalSearchQuantizerFastScan_plsq_get(swigCPtr, this);
    // A native pointer of 0 is returned as null; otherwise the wrapper is built marked as not
    // owning the quantizer.
    return (cPtr == 0) ? null : new ProductLocalSearchQuantizer(cPtr, false);
  }

  /**
   * bbs is passed to native code as an int. The overloads below leave out bbs, then search_type,
   * then metric. A null metric or search_type throws NullPointerException at swigValue() before
   * anything native is created.
   */
  public IndexProductLocalSearchQuantizerFastScan(int d, long nsplits, long Msub, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type, int bbs) {
    this(swigfaissJNI.new_IndexProductLocalSearchQuantizerFastScan__SWIG_0(d, nsplits, Msub, nbits, metric.swigValue(), search_type.swigValue(), bbs), true);
  }

  public IndexProductLocalSearchQuantizerFastScan(int d, long nsplits, long Msub, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexProductLocalSearchQuantizerFastScan__SWIG_1(d, nsplits, Msub, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexProductLocalSearchQuantizerFastScan(int d, long nsplits, long Msub, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexProductLocalSearchQuantizerFastScan__SWIG_2(d, nsplits, Msub, nbits, metric.swigValue()), true);
  }

  public IndexProductLocalSearchQuantizerFastScan(int d, long nsplits, long Msub, long nbits) {
    this(swigfaissJNI.new_IndexProductLocalSearchQuantizerFastScan__SWIG_3(d, nsplits, Msub, nbits), true);
  }

  public IndexProductLocalSearchQuantizerFastScan() {
    this(swigfaissJNI.new_IndexProductLocalSearchQuantizerFastScan__SWIG_4(), true);
  }

}
