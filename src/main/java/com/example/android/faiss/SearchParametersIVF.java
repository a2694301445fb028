/*
 * Extends SearchParameters with nprobe, max_codes and a nested quantizer_params object, all read
 * and written through swigfaissJNI. Its own handle sits beside the parent's upcast handle, and the
 * shared ownership flag lets delete free the object once, through delete_SearchParametersIVF,
 * before super.delete clears the parent's handle.
 */
package com.example.android.faiss;

public class SearchParametersIVF extends SearchParameters {
  private transient long swigCPtr;

  protected SearchParametersIVF(long cPtr, boolean cMemoryOwn) {
    // The parent stores the handle returned by SearchParametersIVF_SWIGUpcast, while this class
    // keeps the unconverted handle for its own field accessors.
    super(swigfaissJNI.SearchParametersIVF_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SearchParametersIVF obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SearchParametersIVF obj) {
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
   * Because this delete clears swigCMemOwn before super.delete runs, the parent only zeroes its
   * handle and does not call delete_SearchParameters.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_SearchParametersIVF(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setNprobe(long value) {
    swigfaissJNI.SearchParametersIVF_nprobe_set(swigCPtr, this, value);
  }

  public long getNprobe() {
    return swigfaissJNI.SearchParametersIVF_nprobe_get(swigCPtr, this);
  }

  public void setMax_codes(long value) {
    swigfaissJNI.SearchParametersIVF_max_codes_set(swigCPtr, this, value);
  }

  public long getMax_codes() {
    return swigfaissJNI.SearchParametersIVF_max_codes_get(swigCPtr, this);
  }

  public void setQuantizer_params(SearchParameters value) {
    // SearchParameters.getCPtr reads the parent's private field, so a subclass argument passes its
    // upcast handle, and null passes 0.
    swigfaissJNI.SearchParametersIVF_quantizer_params_set(swigCPtr, this, SearchParameters.getCPtr(value), value);
  }

  public SearchParameters getQuantizer_params() {
    long cPtr = swigfaissJNI.SearchParametersIVF_quantizer_params_get(swigCPtr, this);
    // The result is always a plain, non-owning SearchParameters, even if a subclass object was
    // set; a 0 handle gives null.
    return (cPtr == 0) ? null : new SearchParameters(cPtr, false);
  }

  public SearchParametersIVF() {
    this(swigfaissJNI.new_SearchParametersIVF(), true);
  }

}
