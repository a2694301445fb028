/*
 * Extends SearchParameters with efSearch and check_relative_distance accessors, and keeps its own
 * handle next to the parent's upcast handle. Both handles share the inherited ownership flag,
 * which delete clears before it hands off to the parent's delete, so each object is freed at most
 * once, through delete_SearchParametersHNSW.
 */
package com.example.android.faiss;

public class SearchParametersHNSW extends SearchParameters {
  private transient long swigCPtr;

  protected SearchParametersHNSW(long cPtr, boolean cMemoryOwn) {
    // The parent gets the handle converted by SearchParametersHNSW_SWIGUpcast, while this class
    // keeps the unconverted one; the two values may differ.
    super(swigfaissJNI.SearchParametersHNSW_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Returns this subclass's own handle, not the upcast one that SearchParameters.getCPtr reads
   * from the same object.
   */
  protected static long getCPtr(SearchParametersHNSW obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SearchParametersHNSW obj) {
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
   * Trace for an owned object: the flag is cleared, delete_SearchParametersHNSW runs, and this
   * handle becomes 0; super.delete then sees the flag false and only zeroes the parent's handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_SearchParametersHNSW(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setEfSearch(int value) {
    swigfaissJNI.SearchParametersHNSW_efSearch_set(swigCPtr, this, value);
  }

  public int getEfSearch() {
    return swigfaissJNI.SearchParametersHNSW_efSearch_get(swigCPtr, this);
  }

  public void setCheck_relative_distance(boolean value) {
    swigfaissJNI.SearchParametersHNSW_check_relative_distance_set(swigCPtr, this, value);
  }

  public boolean getCheck_relative_distance() {
    return swigfaissJNI.SearchParametersHNSW_check_relative_distance_get(swigCPtr, this);
  }

  public SearchParametersHNSW() {
    this(swigfaissJNI.new_SearchParametersHNSW(), true);
  }

}
