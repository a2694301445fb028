/*
 * Wraps a native fast-scan inverted-file index built on a product residual quantizer, forwarding
 * every call through JNI on a stored pointer. Constructors create the native object with
 * ownership, swigRelease transfers that ownership, and delete frees it once before the parent
 * levels reset. The prq accessors read and write the quantizer inside the native index, and the
 * returned wrapper never frees it.
 */
package com.example.android.faiss;

public class IndexIVFProductResidualQuantizerFastScan extends IndexIVFAdditiveQuantizerFastScan {
  private transient long swigCPtr;

  protected IndexIVFProductResidualQuantizerFastScan(long cPtr, boolean cMemoryOwn) {
    // Each level stores a pointer of its own type; the upcast result goes to the parent and cPtr
    // stays here.
    super(swigfaissJNI.IndexIVFProductResidualQuantizerFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFProductResidualQuantizerFastScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns 0 for null and throws if this wrapper never owned the object. Otherwise it clears
   * ownership before delete(), so the native object is kept and returned to the caller.
   */
  protected static long swigRelease(IndexIVFProductResidualQuantizerFastScan obj) {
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
   * Clearing the flag before the native delete, and zeroing the pointer, keeps a second call from
   * freeing the same object.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIVFProductResidualQuantizerFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setPrq(ProductResidualQuantizer value) {
    swigfaissJNI.IndexIVFProductResidualQuantizerFastScan_prq_set(swigCPtr, this, ProductResidualQuantizer.getCPtr(value), value);
  }

  public ProductResidualQuantizer getPrq() {
    long cPtr = swigfaissJNI.IndexIVFProductResidualQuantizerFastScan_prq_get(swigCPtr, this);
    // Non-owning wrapper, or null when the native pointer is 0.
    return (cPtr == 0) ? null : new ProductResidualQuantizer(cPtr, false);
  }

  /**
   * bbs is passed unchanged as an int; shorter overloads drop bbs, search_type and metric in that
   * order.
   */
  public IndexIVFProductResidualQuantizerFastScan(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type, int bbs) {
    this(swigfaissJNI.new_IndexIVFProductResidualQuantizerFastScan__SWIG_0(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits, metric.swigValue(), search_type.swigValue(), bbs), true);
  }

  public IndexIVFProductResidualQuantizerFastScan(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexIVFProductResidualQuantizerFastScan__SWIG_1(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexIVFProductResidualQuantizerFastScan(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexIVFProductResidualQuantizerFastScan__SWIG_2(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits, metric.swigValue()), true);
  }

  public IndexIVFProductResidualQuantizerFastScan(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits) {
    this(swigfaissJNI.new_IndexIVFProductResidualQuantizerFastScan__SWIG_3(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits), true);
  }

  public IndexIVFProductResidualQuantizerFastScan() {
    this(swigfaissJNI.new_IndexIVFProductResidualQuantizerFastScan__SWIG_4(), true);
  }

}
