/*
 * Wraps a native NNDescent graph index. It can be built from a dimension d, a neighbour count K
 * and an optional metric, or on top of an existing storage Index. The embedded nndescent
 * structure, the own_fields flag and the storage index are read and written through the native
 * object. search forwards raw query and result buffers unchanged, and delete and swigRelease
 * manage the one owned pointer.
 */
package com.example.android.faiss;

public class IndexNNDescent extends Index {
  private transient long swigCPtr;

  protected IndexNNDescent(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexNNDescent_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexNNDescent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the address after clearing ownership, so delete only empties this wrapper. It throws
   * if ownership was never held and returns 0 for null.
   */
  protected static long swigRelease(IndexNNDescent obj) {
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
   * Frees the native object only while owned, clearing the flag first. The zeroed pointer makes
   * repeated calls skip the native step before super.delete() runs.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexNNDescent(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setNndescent(NNDescent value) {
    swigfaissJNI.IndexNNDescent_nndescent_set(swigCPtr, this, NNDescent.getCPtr(value), value);
  }

  public NNDescent getNndescent() {
    long cPtr = swigfaissJNI.IndexNNDescent_nndescent_get(swigCPtr, this);
    return (cPtr == 0) ? null : new NNDescent(cPtr, false);
  }

  /**
   * Only stores the boolean in the native object; nothing on the Java side acts on it.
   */
  public void setOwn_fields(boolean value) {
    swigfaissJNI.IndexNNDescent_own_fields_set(swigCPtr, this, value);
  }

  public boolean getOwn_fields() {
    return swigfaissJNI.IndexNNDescent_own_fields_get(swigCPtr, this);
  }

  public void setStorage(Index value) {
    swigfaissJNI.IndexNNDescent_storage_set(swigCPtr, this, Index.getCPtr(value), value);
  }

  /**
   * The result is always a base Index wrapper with ownership false, whatever the native type of
   * the storage is, and a native 0 gives null.
   */
  public Index getStorage() {
    long cPtr = swigfaissJNI.IndexNNDescent_storage_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Index(cPtr, false);
  }

  public IndexNNDescent(int d, int K, MetricType metric) {
    this(swigfaissJNI.new_IndexNNDescent__SWIG_0(d, K, metric.swigValue()), true);
  }

  public IndexNNDescent(int d, int K) {
    this(swigfaissJNI.new_IndexNNDescent__SWIG_1(d, K), true);
  }

  public IndexNNDescent(int d) {
    this(swigfaissJNI.new_IndexNNDescent__SWIG_2(d), true);
  }

  public IndexNNDescent() {
    this(swigfaissJNI.new_IndexNNDescent__SWIG_3(), true);
  }

  /**
   * Both the storage pointer and the storage wrapper go to the native call. The true passed here
   * is ownership of the new IndexNNDescent only.
   */
  public IndexNNDescent(Index storage, int K) {
    this(swigfaissJNI.new_IndexNNDescent__SWIG_4(Index.getCPtr(storage), storage, K), true);
  }

  public IndexNNDescent(Index storage) {
    this(swigfaissJNI.new_IndexNNDescent__SWIG_5(Index.getCPtr(storage), storage), true);
  }

  /**
   * x, distances and labels are passed as raw native addresses with no size check on the Java
   * side. n and k must match the buffers the caller allocated.
   */
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    swigfaissJNI.IndexNNDescent_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexNNDescent_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }

}
