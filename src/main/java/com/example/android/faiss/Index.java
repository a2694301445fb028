package com.example.android.faiss;

/**
 * Wraps a native faiss::Index. Vectors are passed as native float arrays of n * d values, ids and
 * distances come back in native arrays of n * k entries. An owning wrapper frees the index on
 * delete.
 */
public class Index {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Index(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Index obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_Index(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /** Adds n vectors. */
  public void add(int n, FloatArrayView x) {
    swigfaissJNI.Index_add(swigCPtr, this, n, FloatArrayView.getCPtr(x));
  }

  /** Writes the stored vector with the given id into recons. */
  public void reconstruct(int key, FloatArrayView recons) {
    swigfaissJNI.Index_reconstruct(swigCPtr, this, key, FloatArrayView.getCPtr(recons));
  }

  /** Number of vectors in the index. */
  public int getTotal() {
    return swigfaissJNI.Index_ntotal_get(swigCPtr, this);
  }

  /** Removes the vectors whose ids the selector picks; returns how many were removed. */
  public long removeIds(IDSelector sel) {
    return swigfaissJNI.Index_remove_ids(swigCPtr, this, IDSelector.getCPtr(sel), sel);
  }

  /** For each of the n query vectors, the k nearest: their distances and ids. */
  public void search(int n, FloatArrayView x, int k, FloatArrayView distances, LongArrayView labels) {
    swigfaissJNI.Index_search__SWIG_1(swigCPtr, this, n, FloatArrayView.getCPtr(x), k,
        FloatArrayView.getCPtr(distances), LongArrayView.getCPtr(labels));
  }

  /**
   * The same search with the native pointer types of the generated subclasses, which override it;
   * params may be null.
   */
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    swigfaissJNI.Index_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k,
        SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.Index_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k,
        SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }
}
