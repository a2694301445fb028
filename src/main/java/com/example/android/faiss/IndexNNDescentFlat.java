/*
 * Wraps a native flat NNDescent index as a subclass of IndexNNDescent. It keeps its own exact
 * pointer and passes an upcast one to the parent. Constructors create an owned object, either with
 * no arguments or from d, K and an optional metric.
 */
package com.example.android.faiss;

public class IndexNNDescentFlat extends IndexNNDescent {
  private transient long swigCPtr;

  protected IndexNNDescentFlat(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexNNDescentFlat_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexNNDescentFlat obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clears ownership before delete so the native object survives, then returns its address. It
   * throws when not owned and gives 0 for null.
   */
  protected static long swigRelease(IndexNNDescentFlat obj) {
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
   * Frees the native object at most once, then lets IndexNNDescent and its ancestors clear their
   * handles.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexNNDescentFlat(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public IndexNNDescentFlat() {
    this(swigfaissJNI.new_IndexNNDescentFlat__SWIG_0(), true);
  }

  public IndexNNDescentFlat(int d, int K, MetricType metric) {
    this(swigfaissJNI.new_IndexNNDescentFlat__SWIG_1(d, K, metric.swigValue()), true);
  }

  public IndexNNDescentFlat(int d, int K) {
    this(swigfaissJNI.new_IndexNNDescentFlat__SWIG_2(d, K), true);
  }

}
