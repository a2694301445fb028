/*
 * Wraps a native local-search-quantizer fast-scan index in a Java handle with the usual ownership
 * rules. Public constructors create an owned native object from d, M and nbits, with optional
 * metric, search type and bbs. The protected constructor keeps the exact pointer and passes the
 * upcast one to the superclass. getLsq returns a non-owning view of the quantizer.
 */
package com.example.android.faiss;

public class IndexLocalSearchQuantizerFastScan extends IndexAdditiveQuantizerFastScan {
  private transient long swigCPtr;

  protected IndexLocalSearchQuantizerFastScan(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexLocalSearchQuantizerFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexLocalSearchQuantizerFastScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native address to the caller. Clearing ownership before delete keeps the object
   * alive, a non-owning wrapper throws, and null yields 0.
   */
  protected static long swigRelease(IndexLocalSearchQuantizerFastScan obj) {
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
   * Calls the native destructor only while owned, flipping the flag first. Zeroing the pointer
   * makes repeated calls harmless before the superclass delete runs.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexLocalSearchQuantizerFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setLsq(LocalSearchQuantizer value) {
    swigfaissJNI.IndexLocalSearchQuantizerFastScan_lsq_set(swigCPtr, this, LocalSearchQuantizer.getCPtr(value), value);
  }

  public LocalSearchQuantizer getLsq() {
    long cPtr = swigfaissJNI.IndexLocalSearchQuantizerFastScan_lsq_get(swigCPtr, this);
    // A native 0 becomes null; any other address is wrapped with ownership false.
    return (cPtr == 0) ? null : new LocalSearchQuantizer(cPtr, false);
  }

  /**
   * bbs is forwarded as an int. The shorter overloads drop bbs, then search_type, then metric,
   * each through a distinct native entry point.
   */
  public IndexLocalSearchQuantizerFastScan(int d, long M, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type, int bbs) {
    this(swigfaissJNI.new_IndexLocalSearchQuantizerFastScan__SWIG_0(d, M, nbits, metric.swigValue(), search_type.swigValue(), bbs), true);
  }

  public IndexLocalSearchQuantizerFastScan(int d, long M, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexLocalSearchQuantizerFastScan__SWIG_1(d, M, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexLocalSearchQuantizerFastScan(int d, long M, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexLocalSearchQuantizerFastScan__SWIG_2(d, M, nbits, metric.swigValue()), true);
  }

  public IndexLocalSearchQuantizerFastScan(int d, long M, long nbits) {
    this(swigfaissJNI.new_IndexLocalSearchQuantizerFastScan__SWIG_3(d, M, nbits), true);
  }

  /**
   * Creates an owned native object with no arguments.
   */
  public IndexLocalSearchQuantizerFastScan() {
    this(swigfaissJNI.new_IndexLocalSearchQuantizerFastScan__SWIG_4(), true);
  }

}
