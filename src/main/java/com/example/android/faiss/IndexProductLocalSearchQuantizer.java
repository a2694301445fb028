/*
 * Java handle for a native index built on a product local search quantizer. Every call goes
 * through swigfaissJNI with the pointer held in swigCPtr. The public constructors create the
 * native object and mark it as owned. delete() frees that object at most once and then calls the
 * superclass. swigRelease lets a caller take the pointer over without it being freed. The plsq
 * accessors read and replace the quantizer stored inside the native index.
 */
package com.example.android.faiss;

public class IndexProductLocalSearchQuantizer extends IndexAdditiveQuantizer {
  private transient long swigCPtr;

  protected IndexProductLocalSearchQuantizer(long cPtr, boolean cMemoryOwn) {
    // The superclass gets the pointer converted by the upcast call, while swigCPtr keeps the
    // unconverted one for this class's own native calls.
    super(swigfaissJNI.IndexProductLocalSearchQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexProductLocalSearchQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexProductLocalSearchQuantizer obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Ownership is cleared before delete(), so this class's delete() skips the native free and
      // the returned pointer stays usable by whoever takes it.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexProductLocalSearchQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setPlsq(ProductLocalSearchQuantizer value) {
    swigfaissJNI.IndexProductLocalSearchQuantizer_plsq_set(swigCPtr, this, ProductLocalSearchQuantizer.getCPtr(value), value);
  }

  public ProductLocalSearchQuantizer getPlsq() {
    long cPtr = swigfaissJNI.IndexProductLocalSearchQuantizer_plsq_get(swigCPtr, this);
    // A native pointer of 0 becomes null; otherwise the wrapper is built with ownership false.
    return (cPtr == 0) ? null : new ProductLocalSearchQuantizer(cPtr, false);
  }

  public IndexProductLocalSearchQuantizer(int d, long nsplits, long Msub, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexProductLocalSearchQuantizer__SWIG_0(d, nsplits, Msub, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexProductLocalSearchQuantizer(int d, long nsplits, long Msub, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexProductLocalSearchQuantizer__SWIG_1(d, nsplits, Msub, nbits, metric.swigValue()), true);
  }

  public IndexProductLocalSearchQuantizer(int d, long nsplits, long Msub, long nbits) {
    this(swigfaissJNI.new_IndexProductLocalSearchQuantizer__SWIG_2(d, nsplits, Msub, nbits), true);
  }

  public IndexProductLocalSearchQuantizer() {
    this(swigfaissJNI.new_IndexProductLocalSearchQuantizer__SWIG_3(), true);
  }

}
