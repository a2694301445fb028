/*
 * Wraps a native Index whose seed can be read and changed, and offers two search overloads that
 * take raw native buffers. Constructors create an owned native object. delete() frees it once,
 * zeroes swigCPtr, and then calls the superclass.
 */
package com.example.android.faiss;

/**
 * Generates fake search results from a seed.
 */
public class IndexRandom extends Index {
  private transient long swigCPtr;

  protected IndexRandom(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexRandom_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexRandom obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexRandom obj) {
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
        swigfaissJNI.delete_IndexRandom(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setSeed(int value) {
    swigfaissJNI.IndexRandom_seed_set(swigCPtr, this, value);
  }

  public int getSeed() {
    return swigfaissJNI.IndexRandom_seed_get(swigCPtr, this);
  }

  /**
   * The overloads drop mt, then seed, then ntotal in turn. ntotal is an int here, so counts above
   * Integer.MAX_VALUE cannot be passed.
   */
  public IndexRandom(int d, int ntotal, int seed, MetricType mt) {
    this(swigfaissJNI.new_IndexRandom__SWIG_0(d, ntotal, seed, mt.swigValue()), true);
  }

  public IndexRandom(int d, int ntotal, int seed) {
    this(swigfaissJNI.new_IndexRandom__SWIG_1(d, ntotal, seed), true);
  }

  public IndexRandom(int d, int ntotal) {
    this(swigfaissJNI.new_IndexRandom__SWIG_2(d, ntotal), true);
  }

  public IndexRandom(int d) {
    this(swigfaissJNI.new_IndexRandom__SWIG_3(d), true);
  }

  /**
   * x, distances and labels are raw native buffers whose pointers are passed as they are.
   * distances and labels need room for n*k results; for example, n=2 and k=5 needs 10 floats and
   * 10 labels. A null params is sent as pointer 0.
   */
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    swigfaissJNI.IndexRandom_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexRandom_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }

}
