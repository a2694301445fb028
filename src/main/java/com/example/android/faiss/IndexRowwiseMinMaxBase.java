/*
 * Wraps a native row-wise min/max index behind the Java Index API, and each method forwards to
 * swigfaissJNI with the raw native address held in swigCPtr. The constructor hands an upcast
 * address to the Index superclass and keeps its own, so each level of the class chain holds a
 * pointer of its own native type. Ownership follows swigCMemOwn: delete frees this level's native
 * object only when it is owned, zeroes the pointer and then chains to Index.delete.
 */
package com.example.android.faiss;

public class IndexRowwiseMinMaxBase extends Index {
  private transient long swigCPtr;
  
  protected IndexRowwiseMinMaxBase(long cPtr, boolean cMemoryOwn) {
    // The superclass needs the address converted to the base type, while this class keeps the
    // original cPtr for its own native calls.
    super(swigfaissJNI.IndexRowwiseMinMaxBase_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IndexRowwiseMinMaxBase obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Gives the native address to the caller. Clearing swigCMemOwn before delete means delete zeroes
   * the pointer without freeing it. It throws when this wrapper does not own the memory, and
   * returns 0 for null.
   */
  protected static long swigRelease(IndexRowwiseMinMaxBase obj) {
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
  
  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexRowwiseMinMaxBase(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public void setIndex(Index value) {
    swigfaissJNI.IndexRowwiseMinMaxBase_index_set(swigCPtr, this, Index.getCPtr(value), value);
  }
  
  public Index getIndex() {
    long cPtr = swigfaissJNI.IndexRowwiseMinMaxBase_index_get(swigCPtr, this);
    // The wrapper is made with ownership false, so deleting it never frees the inner index. It is
    // usable only while the native object holding it is alive.
    return (cPtr == 0) ? null : new Index(cPtr, false);
  }
  
  public void setOwn_fields(boolean value) {
    swigfaissJNI.IndexRowwiseMinMaxBase_own_fields_set(swigCPtr, this, value);
  }
  
  public boolean getOwn_fields() {
    return swigfaissJNI.IndexRowwiseMinMaxBase_own_fields_get(swigCPtr, this);
  }
  
  @Override
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    swigfaissJNI.IndexRowwiseMinMaxBase_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }
  
  @Override
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexRowwiseMinMaxBase_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }
  
  public void train_inplace(int n, SWIGTYPE_p_float x) {
    swigfaissJNI.IndexRowwiseMinMaxBase_train_inplace(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x));
  }
  
}
