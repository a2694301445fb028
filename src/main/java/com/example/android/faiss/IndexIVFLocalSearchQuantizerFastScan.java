/*
 * Wraps a native fast-scan inverted-file index built on a local-search quantizer, forwarding every
 * operation to JNI calls on a stored pointer. Constructors create the native object and own it,
 * getCPtr and swigRelease pass the pointer to other wrappers, and delete frees it once. The lsq
 * getter returns a wrapper that does not own its target, so it is valid only while this index's
 * native object is.
 */
package com.example.android.faiss;

public class IndexIVFLocalSearchQuantizerFastScan extends IndexIVFAdditiveQuantizerFastScan {
  /**
   * Pointer to the native object typed as this class; 0 once deleted or released. The parent
   * classes keep their own upcast copy.
   */
  private transient long swigCPtr;

  protected IndexIVFLocalSearchQuantizerFastScan(long cPtr, boolean cMemoryOwn) {
    // Upcasting before calling super gives the parent a pointer of its own type, so each level
    // passes the right address to its native calls.
    super(swigfaissJNI.IndexIVFLocalSearchQuantizerFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFLocalSearchQuantizerFastScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Gives the native object to a new owner. It returns the pointer (0 for null), clears ownership
   * so the delete() below only zeroes pointers, and throws if this wrapper never owned the object.
   */
  protected static long swigRelease(IndexIVFLocalSearchQuantizerFastScan obj) {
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
        swigfaissJNI.delete_IndexIVFLocalSearchQuantizerFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setLsq(LocalSearchQuantizer value) {
    swigfaissJNI.IndexIVFLocalSearchQuantizerFastScan_lsq_set(swigCPtr, this, LocalSearchQuantizer.getCPtr(value), value);
  }

  public LocalSearchQuantizer getLsq() {
    long cPtr = swigfaissJNI.IndexIVFLocalSearchQuantizerFastScan_lsq_get(swigCPtr, this);
    // Passing false means this wrapper never frees the quantizer, which stays part of the index.
    return (cPtr == 0) ? null : new LocalSearchQuantizer(cPtr, false);
  }

  public IndexIVFLocalSearchQuantizerFastScan(Index quantizer, long d, long nlist, long M, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type, int bbs) {
    this(swigfaissJNI.new_IndexIVFLocalSearchQuantizerFastScan__SWIG_0(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits, metric.swigValue(), search_type.swigValue(), bbs), true);
  }

  public IndexIVFLocalSearchQuantizerFastScan(Index quantizer, long d, long nlist, long M, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexIVFLocalSearchQuantizerFastScan__SWIG_1(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexIVFLocalSearchQuantizerFastScan(Index quantizer, long d, long nlist, long M, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexIVFLocalSearchQuantizerFastScan__SWIG_2(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits, metric.swigValue()), true);
  }

  public IndexIVFLocalSearchQuantizerFastScan(Index quantizer, long d, long nlist, long M, long nbits) {
    this(swigfaissJNI.new_IndexIVFLocalSearchQuantizerFastScan__SWIG_3(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits), true);
  }

  public IndexIVFLocalSearchQuantizerFastScan() {
    this(swigfaissJNI.new_IndexIVFLocalSearchQuantizerFastScan__SWIG_4(), true);
  }

}
