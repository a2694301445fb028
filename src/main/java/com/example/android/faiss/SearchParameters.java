/*
 * Wraps a long handle that is either owned or borrowed, and reads and writes its sel field through
 * swigfaissJNI; only an owned handle is freed, by delete, which finalize also calls.
 */
package com.example.android.faiss;

public class SearchParameters {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected SearchParameters(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SearchParameters obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Passes ownership to the caller: the flag is cleared before delete, so delete only zeroes the
   * handle and never frees it; the handle is read first, because delete zeroes it.
   */
  protected static long swigRelease(SearchParameters obj) {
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

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Safe to call more than once: after the first call the handle is 0, so the body is skipped.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_SearchParameters(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setSel(IDSelector value) {
    swigfaissJNI.SearchParameters_sel_set(swigCPtr, this, IDSelector.getCPtr(value), value);
  }

  public IDSelector getSel() {
    long cPtr = swigfaissJNI.SearchParameters_sel_get(swigCPtr, this);
    // A 0 handle gives null; otherwise each call builds a new non-owning IDSelector, so deleting
    // it frees nothing.
    return (cPtr == 0) ? null : new IDSelector(cPtr, false);
  }

  public SearchParameters() {
    this(swigfaissJNI.new_SearchParameters(), true);
  }

}
