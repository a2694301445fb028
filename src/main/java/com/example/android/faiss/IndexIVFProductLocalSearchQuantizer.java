/*
 * Wraps a native inverted-file index whose codes come from a product local-search quantizer,
 * forwarding calls through JNI on a stored pointer. Constructors create and own the native object,
 * swigRelease gives that ownership away, and delete frees it at most once. The plsq getter returns
 * a non-owning wrapper tied to this index's lifetime.
 */
package com.example.android.faiss;

public class IndexIVFProductLocalSearchQuantizer extends IndexIVFAdditiveQuantizer {
  private transient long swigCPtr;

  protected IndexIVFProductLocalSearchQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexIVFProductLocalSearchQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFProductLocalSearchQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns 0 for null. Otherwise it clears ownership before delete(), so the native object
   * survives and the returned pointer belongs to the caller; it throws if ownership was never
   * held.
   */
  protected static long swigRelease(IndexIVFProductLocalSearchQuantizer obj) {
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
   * Only an owning wrapper frees native memory, and zeroing the pointer makes later calls skip the
   * free. super.delete() runs in every case so the parent levels also reset.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIVFProductLocalSearchQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setPlsq(ProductLocalSearchQuantizer value) {
    swigfaissJNI.IndexIVFProductLocalSearchQuantizer_plsq_set(swigCPtr, this, ProductLocalSearchQuantizer.getCPtr(value), value);
  }

  public ProductLocalSearchQuantizer getPlsq() {
    long cPtr = swigfaissJNI.IndexIVFProductLocalSearchQuantizer_plsq_get(swigCPtr, this);
    // A 0 pointer becomes null. Otherwise the wrapper is created with ownership false, so it never
    // frees the quantizer.
    return (cPtr == 0) ? null : new ProductLocalSearchQuantizer(cPtr, false);
  }

  /**
   * Overloads omit trailing arguments in order, search_type first and then metric, and leave the
   * native side to supply them. Enums cross JNI as swigValue() integers.
   */
  public IndexIVFProductLocalSearchQuantizer(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexIVFProductLocalSearchQuantizer__SWIG_0(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexIVFProductLocalSearchQuantizer(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexIVFProductLocalSearchQuantizer__SWIG_1(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits, metric.swigValue()), true);
  }

  public IndexIVFProductLocalSearchQuantizer(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits) {
    this(swigfaissJNI.new_IndexIVFProductLocalSearchQuantizer__SWIG_2(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits), true);
  }

  public IndexIVFProductLocalSearchQuantizer() {
    this(swigfaissJNI.new_IndexIVFProductLocalSearchQuantizer__SWIG_3(), true);
  }

}
