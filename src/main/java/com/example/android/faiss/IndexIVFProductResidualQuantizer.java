/*
 * Wraps a native inverted-file index that encodes with a product residual quantizer, forwarding
 * everything through JNI on a stored pointer. Constructors create and own the native object,
 * swigRelease gives the pointer to a new owner, and delete frees it once before the parent levels
 * reset. getPrq returns a wrapper that never frees what it points at.
 */
package com.example.android.faiss;

public class IndexIVFProductResidualQuantizer extends IndexIVFAdditiveQuantizer {
  private transient long swigCPtr;

  protected IndexIVFProductResidualQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexIVFProductResidualQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFProductResidualQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Null gives 0. A non-owning wrapper throws, and an owning one loses ownership so the following
   * delete() only zeroes pointers.
   */
  protected static long swigRelease(IndexIVFProductResidualQuantizer obj) {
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

  /**
   * The native object is freed only when owned, and the zeroed pointer makes repeat calls skip it.
   * The parent delete always follows.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIVFProductResidualQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setPrq(ProductResidualQuantizer value) {
    swigfaissJNI.IndexIVFProductResidualQuantizer_prq_set(swigCPtr, this, ProductResidualQuantizer.getCPtr(value), value);
  }

  public ProductResidualQuantizer getPrq() {
    long cPtr = swigfaissJNI.IndexIVFProductResidualQuantizer_prq_get(swigCPtr, this);
    // Ownership false: the wrapper is a view into the index's own quantizer and is null when the
    // native pointer is 0.
    return (cPtr == 0) ? null : new ProductResidualQuantizer(cPtr, false);
  }

  public IndexIVFProductResidualQuantizer(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexIVFProductResidualQuantizer__SWIG_0(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexIVFProductResidualQuantizer(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexIVFProductResidualQuantizer__SWIG_1(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits, metric.swigValue()), true);
  }

  /**
   * Shortest parameterised overload; the native side supplies metric and search_type. A null
   * quantizer is sent as pointer 0.
   */
  public IndexIVFProductResidualQuantizer(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits) {
    this(swigfaissJNI.new_IndexIVFProductResidualQuantizer__SWIG_2(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits), true);
  }

  public IndexIVFProductResidualQuantizer() {
    this(swigfaissJNI.new_IndexIVFProductResidualQuantizer__SWIG_3(), true);
  }

}
