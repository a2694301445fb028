/*
 * Wraps a native NSG graph index behind a Java handle: every accessor and operation forwards the
 * stored address, along with this object, to a swigfaissJNI call. A public constructor creates the
 * native object and makes this wrapper its owner. The protected constructor adopts an existing
 * address with an explicit ownership flag. delete() and swigRelease() both end ownership and leave
 * the handle at 0.
 */
package com.example.android.faiss;

public class IndexNSG extends Index {
  /**
   * Address typed as this class; the superclass keeps its own upcast copy, so delete() clears both
   * levels.
   */
  private transient long swigCPtr;

  protected IndexNSG(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexNSG_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexNSG obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native object to the caller: ownership is dropped before delete(), so delete()
   * zeroes the handles without freeing and the returned address becomes the caller's to free; null
   * yields 0, and a non-owning wrapper throws.
   */
  protected static long swigRelease(IndexNSG obj) {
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
   * Frees native memory only when owned, then zeroes the handle, so a repeat call skips straight
   * to super.delete(); the inherited ownership flag is cleared first, so it reads as not owned
   * when the base runs.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexNSG(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setNsg(NSG value) {
    swigfaissJNI.IndexNSG_nsg_set(swigCPtr, this, NSG.getCPtr(value), value);
  }

  public NSG getNsg() {
    // The wrapper is built with ownership false, so deleting it frees nothing; a 0 address maps to
    // null.
    long cPtr = swigfaissJNI.IndexNSG_nsg_get(swigCPtr, this);
    return (cPtr == 0) ? null : new NSG(cPtr, false);
  }

  public void setOwn_fields(boolean value) {
    swigfaissJNI.IndexNSG_own_fields_set(swigCPtr, this, value);
  }

  public boolean getOwn_fields() {
    return swigfaissJNI.IndexNSG_own_fields_get(swigCPtr, this);
  }

  public void setStorage(Index value) {
    swigfaissJNI.IndexNSG_storage_set(swigCPtr, this, Index.getCPtr(value), value);
  }

  public Index getStorage() {
    long cPtr = swigfaissJNI.IndexNSG_storage_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Index(cPtr, false);
  }

  public void setIs_built(boolean value) {
    swigfaissJNI.IndexNSG_is_built_set(swigCPtr, this, value);
  }

  public boolean getIs_built() {
    return swigfaissJNI.IndexNSG_is_built_get(swigCPtr, this);
  }

  public void setGK(int value) {
    swigfaissJNI.IndexNSG_GK_set(swigCPtr, this, value);
  }

  public int getGK() {
    return swigfaissJNI.IndexNSG_GK_get(swigCPtr, this);
  }

  public void setBuild_type(char value) {
    swigfaissJNI.IndexNSG_build_type_set(swigCPtr, this, value);
  }

  public char getBuild_type() {
    return swigfaissJNI.IndexNSG_build_type_get(swigCPtr, this);
  }

  public void setNndescent_S(int value) {
    swigfaissJNI.IndexNSG_nndescent_S_set(swigCPtr, this, value);
  }

  public int getNndescent_S() {
    return swigfaissJNI.IndexNSG_nndescent_S_get(swigCPtr, this);
  }

  public void setNndescent_R(int value) {
    swigfaissJNI.IndexNSG_nndescent_R_set(swigCPtr, this, value);
  }

  public int getNndescent_R() {
    return swigfaissJNI.IndexNSG_nndescent_R_get(swigCPtr, this);
  }

  public void setNndescent_L(int value) {
    swigfaissJNI.IndexNSG_nndescent_L_set(swigCPtr, this, value);
  }

  public int getNndescent_L() {
    return swigfaissJNI.IndexNSG_nndescent_L_get(swigCPtr, this);
  }

  public void setNndescent_iter(int value) {
    swigfaissJNI.IndexNSG_nndescent_iter_set(swigCPtr, this, value);
  }

  public int getNndescent_iter() {
    return swigfaissJNI.IndexNSG_nndescent_iter_get(swigCPtr, this);
  }

  /**
   * Public constructors pass true, so this wrapper must free the object; shorter overloads call
   * separate native constructors that take no trailing arguments.
   */
  public IndexNSG(int d, int R, MetricType metric) {
    this(swigfaissJNI.new_IndexNSG__SWIG_0(d, R, metric.swigValue()), true);
  }

  public IndexNSG(int d, int R) {
    this(swigfaissJNI.new_IndexNSG__SWIG_1(d, R), true);
  }

  public IndexNSG(int d) {
    this(swigfaissJNI.new_IndexNSG__SWIG_2(d), true);
  }

  public IndexNSG() {
    this(swigfaissJNI.new_IndexNSG__SWIG_3(), true);
  }

  public IndexNSG(Index storage, int R) {
    this(swigfaissJNI.new_IndexNSG__SWIG_4(Index.getCPtr(storage), storage, R), true);
  }

  public IndexNSG(Index storage) {
    this(swigfaissJNI.new_IndexNSG__SWIG_5(Index.getCPtr(storage), storage), true);
  }

  /**
   * x and knn_graph are opaque buffers passed by address only; Java checks neither size against n
   * or GK.
   */
  public void build(int n, SWIGTYPE_p_float x, SWIGTYPE_p_long knn_graph, int GK) {
    swigfaissJNI.IndexNSG_build(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_long.getCPtr(knn_graph), GK);
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    swigfaissJNI.IndexNSG_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexNSG_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }

  public void check_knn_graph(SWIGTYPE_p_long knn_graph, int n, int K) {
    swigfaissJNI.IndexNSG_check_knn_graph(swigCPtr, this, SWIGTYPE_p_long.getCPtr(knn_graph), n, K);
  }

}
