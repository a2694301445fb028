/*
 * Wraps a native fast-scan inverted-file index using a product local-search quantizer, sending
 * each operation through JNI on a stored pointer. Constructors create the native object and own
 * it, getCPtr exposes the pointer, swigRelease transfers ownership, and delete frees it once
 * before the parent levels reset. getPlsq returns a non-owning wrapper that is valid only while
 * this index's native object exists.
 */
package com.example.android.faiss;

public class IndexIVFProductLocalSearchQuantizerFastScan extends IndexIVFAdditiveQuantizerFastScan {
  private transient long swigCPtr;

  protected IndexIVFProductLocalSearchQuantizerFastScan(long cPtr, boolean cMemoryOwn) {
    // The parent gets a pointer converted to its own type, while this class keeps the original for
    // its own native calls.
    super(swigfaissJNI.IndexIVFProductLocalSearchQuantizerFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFProductLocalSearchQuantizerFastScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers ownership to the caller. A null object yields 0, a non-owning one throws, and an
   * owning one is marked not owning before delete(), so delete() zeroes pointers without freeing.
   */
  protected static long swigRelease(IndexIVFProductLocalSearchQuantizerFastScan obj) {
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
   * Synchronized, and ownership is cleared before the native free, so repeated or concurrent calls
   * free the object only once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIVFProductLocalSearchQuantizerFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setPlsq(ProductLocalSearchQuantizer value) {
    swigfaissJNI.IndexIVFProductLocalSearchQuantizerFastScan_plsq_set(swigCPtr, this, ProductLocalSearchQuantizer.getCPtr(value), value);
  }

  public ProductLocalSearchQuantizer getPlsq() {
    long cPtr = swigfaissJNI.IndexIVFProductLocalSearchQuantizerFastScan_plsq_get(swigCPtr, this);
    // The non-owning wrapper shares the quantizer stored in the index rather than owning a
    // separate one.
    return (cPtr == 0) ? null : new ProductLocalSearchQuantizer(cPtr, false);
  }

  /**
   * The longest overload; each shorter one drops bbs, then search_type, then metric. The
   * no-argument form leaves all settings to the native side.
   */
  public IndexIVFProductLocalSearchQuantizerFastScan(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type, int bbs) {
    this(swigfaissJNI.new_IndexIVFProductLocalSearchQuantizerFastScan__SWIG_0(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits, metric.swigValue(), search_type.swigValue(), bbs), true);
  }

  public IndexIVFProductLocalSearchQuantizerFastScan(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexIVFProductLocalSearchQuantizerFastScan__SWIG_1(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexIVFProductLocalSearchQuantizerFastScan(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexIVFProductLocalSearchQuantizerFastScan__SWIG_2(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits, metric.swigValue()), true);
  }

  public IndexIVFProductLocalSearchQuantizerFastScan(Index quantizer, long d, long nlist, long nsplits, long Msub, long nbits) {
    this(swigfaissJNI.new_IndexIVFProductLocalSearchQuantizerFastScan__SWIG_3(Index.getCPtr(quantizer), quantizer, d, nlist, nsplits, Msub, nbits), true);
  }

  public IndexIVFProductLocalSearchQuantizerFastScan() {
    this(swigfaissJNI.new_IndexIVFProductLocalSearchQuantizerFastScan__SWIG_4(), true);
  }

}
