/*
 * Wraps a native index that extends IndexIDMap with a long-to-long unordered map field, rev_map.
 * It follows the same pointer, release and delete pattern as its parent wrapper, calling
 * IndexIDMap.delete after freeing its own level.
 */
package com.example.android.faiss;

public class IndexIDMap2 extends IndexIDMap {
  private transient long swigCPtr;

  protected IndexIDMap2(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexIDMap2_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIDMap2 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexIDMap2 obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn) {
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      }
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
        swigfaissJNI.delete_IndexIDMap2(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setRev_map(SWIGTYPE_p_std__unordered_mapT_long_long_t value) {
    swigfaissJNI.IndexIDMap2_rev_map_set(swigCPtr, this, SWIGTYPE_p_std__unordered_mapT_long_long_t.getCPtr(value));
  }

  public SWIGTYPE_p_std__unordered_mapT_long_long_t getRev_map() {
    // Wrapped with ownership true, so the returned wrapper frees that native map when deleted.
    return new SWIGTYPE_p_std__unordered_mapT_long_long_t(swigfaissJNI.IndexIDMap2_rev_map_get(swigCPtr, this), true);
  }

  public IndexIDMap2(Index index) {
    // The new native object is owned by this wrapper; nothing here changes who owns the passed
    // index.
    this(swigfaissJNI.new_IndexIDMap2__SWIG_0(Index.getCPtr(index), index), true);
  }

  public void construct_rev_map() {
    swigfaissJNI.IndexIDMap2_construct_rev_map(swigCPtr, this);
  }

  public void check_consistency() {
    swigfaissJNI.IndexIDMap2_check_consistency(swigCPtr, this);
  }

  public void merge_from(Index otherIndex, int add_id) {
    swigfaissJNI.IndexIDMap2_merge_from__SWIG_0(swigCPtr, this, Index.getCPtr(otherIndex), otherIndex, add_id);
  }

  public void merge_from(Index otherIndex) {
    swigfaissJNI.IndexIDMap2_merge_from__SWIG_1(swigCPtr, this, Index.getCPtr(otherIndex), otherIndex);
  }

  public IndexIDMap2() {
    // The no-argument constructor calls a separate native entry and also owns the result.
    this(swigfaissJNI.new_IndexIDMap2__SWIG_1(), true);
  }

}
