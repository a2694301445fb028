/*
 * Java handle for a native index built on a product residual quantizer; each call goes through
 * swigfaissJNI with the pointer in swigCPtr. The public constructors create and own the native
 * object. delete() frees it at most once before calling the superclass, and getPrq and setPrq
 * reach the quantizer stored inside.
 */
package com.example.android.faiss;

/** Index based on a product of residual quantizers.
 */
public class IndexProductResidualQuantizer extends IndexAdditiveQuantizer {
  /**
   * Raw native pointer for this exact type. It is 0 after delete() or swigRelease, and it is
   * transient, so Java serialization does not write it.
   */
  private transient long swigCPtr;

  protected IndexProductResidualQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexProductResidualQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexProductResidualQuantizer obj) {
    // A null handle maps to pointer 0 rather than throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexProductResidualQuantizer obj) {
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
        swigfaissJNI.delete_IndexProductResidualQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setPrq(ProductResidualQuantizer value) {
    swigfaissJNI.IndexProductResidualQuantizer_prq_set(swigCPtr, this, ProductResidualQuantizer.getCPtr(value), value);
  }

  public ProductResidualQuantizer getPrq() {
    long cPtr = swigfaissJNI.IndexProductResidualQuantizer_prq_get(swigCPtr, this);
    return (cPtr == 0) ? null : new ProductResidualQuantizer(cPtr, false);
  }

  /**
   * metric.swigValue() turns the enum into the int that native code takes. A null metric or
   * search_type throws NullPointerException before any native object is made.
   */
  public IndexProductResidualQuantizer(int d, long nsplits, long Msub, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexProductResidualQuantizer__SWIG_0(d, nsplits, Msub, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexProductResidualQuantizer(int d, long nsplits, long Msub, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexProductResidualQuantizer__SWIG_1(d, nsplits, Msub, nbits, metric.swigValue()), true);
  }

  public IndexProductResidualQuantizer(int d, long nsplits, long Msub, long nbits) {
    this(swigfaissJNI.new_IndexProductResidualQuantizer__SWIG_2(d, nsplits, Msub, nbits), true);
  }

  public IndexProductResidualQuantizer() {
    this(swigfaissJNI.new_IndexProductResidualQuantizer__SWIG_3(), true);
  }

}
