/*
 * Wraps a native local-search-quantizer index in a Java handle. Constructors create an owned
 * native object from a dimension d, M and nbits, with an optional metric and search type. getLsq
 * exposes the embedded quantizer as a non-owning view, and delete and swigRelease manage the
 * single owned pointer.
 */
package com.example.android.faiss;

public class IndexLocalSearchQuantizer extends IndexAdditiveQuantizer {
  private transient long swigCPtr;

  protected IndexLocalSearchQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexLocalSearchQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexLocalSearchQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the address after clearing ownership, so the following delete leaves the native object
   * alive. It throws when not owned and gives 0 for null.
   */
  protected static long swigRelease(IndexLocalSearchQuantizer obj) {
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
   * Native memory is freed at most once: the flag is cleared before the free, and the pointer is
   * zeroed before the superclass delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexLocalSearchQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setLsq(LocalSearchQuantizer value) {
    swigfaissJNI.IndexLocalSearchQuantizer_lsq_set(swigCPtr, this, LocalSearchQuantizer.getCPtr(value), value);
  }

  public LocalSearchQuantizer getLsq() {
    long cPtr = swigfaissJNI.IndexLocalSearchQuantizer_lsq_get(swigCPtr, this);
    // A native 0 becomes null; otherwise the view is created with ownership false.
    return (cPtr == 0) ? null : new LocalSearchQuantizer(cPtr, false);
  }

  public IndexLocalSearchQuantizer(int d, long M, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexLocalSearchQuantizer__SWIG_0(d, M, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexLocalSearchQuantizer(int d, long M, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexLocalSearchQuantizer__SWIG_1(d, M, nbits, metric.swigValue()), true);
  }

  /**
   * d is an int here while M and nbits are long. Omitted metric and search type are left to the
   * native constructor.
   */
  public IndexLocalSearchQuantizer(int d, long M, long nbits) {
    this(swigfaissJNI.new_IndexLocalSearchQuantizer__SWIG_2(d, M, nbits), true);
  }

  public IndexLocalSearchQuantizer() {
    this(swigfaissJNI.new_IndexLocalSearchQuantizer__SWIG_3(), true);
  }

}
