/*
 * Wraps a native IndexAdditiveQuantizer, an IndexFlatCodes subclass that pairs a dimension with an
 * AdditiveQuantizer and, optionally, a metric. Its searches pass raw float query buffers and
 * result buffers to the native index by pointer. The two search overloads differ only in whether
 * SearchParameters are forwarded. delete() frees this level's native object when it is owned, then
 * lets IndexFlatCodes clear its own handle.
 */
package com.example.android.faiss;

public class IndexAdditiveQuantizer extends IndexFlatCodes {
  private transient long swigCPtr;

  protected IndexAdditiveQuantizer(long cPtr, boolean cMemoryOwn) {
    // The base class receives the pointer converted to its own type, and this class keeps the
    // original pointer for its own native calls.
    super(swigfaissJNI.IndexAdditiveQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexAdditiveQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexAdditiveQuantizer obj) {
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
        swigfaissJNI.delete_IndexAdditiveQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    // swigCMemOwn is the inherited flag and is cleared before super.delete() runs, so the base
    // sees it as non-owning while its handle is reset.
    super.delete();
  }

  public void setAq(AdditiveQuantizer value) {
    swigfaissJNI.IndexAdditiveQuantizer_aq_set(swigCPtr, this, AdditiveQuantizer.getCPtr(value), value);
  }

  public AdditiveQuantizer getAq() {
    long cPtr = swigfaissJNI.IndexAdditiveQuantizer_aq_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AdditiveQuantizer(cPtr, false);
  }

  public IndexAdditiveQuantizer(int d, AdditiveQuantizer aq, MetricType metric) {
    // The metric enum is passed as its native integer through swigValue(), so metric must not be
    // null.
    this(swigfaissJNI.new_IndexAdditiveQuantizer__SWIG_0(d, AdditiveQuantizer.getCPtr(aq), aq, metric.swigValue()), true);
  }

  public IndexAdditiveQuantizer(int d, AdditiveQuantizer aq) {
    this(swigfaissJNI.new_IndexAdditiveQuantizer__SWIG_1(d, AdditiveQuantizer.getCPtr(aq), aq), true);
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    swigfaissJNI.IndexAdditiveQuantizer_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexAdditiveQuantizer_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }

}
