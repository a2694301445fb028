/*
 * Java handle to a native sharded IVF index. All three public constructors create the native
 * object and take ownership of it. They differ only in how many trailing arguments reach the
 * native side, and each calls its own native entry point. Both search overloads pass the raw
 * addresses of the caller's query, distance and label buffers straight to native code. delete
 * frees this level's object and then chains to IndexShards.delete.
 */
package com.example.android.faiss;

public class IndexShardsIVF extends IndexShards {
  private transient long swigCPtr;
  
  protected IndexShardsIVF(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexShardsIVF_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IndexShardsIVF obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected static long swigRelease(IndexShardsIVF obj) {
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
        swigfaissJNI.delete_IndexShardsIVF(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * The quantizer goes over as an address plus its Java reference. nlist, threaded and
   * successive_ids are forwarded unchanged.
   */
  public IndexShardsIVF(Index quantizer, long nlist, boolean threaded, boolean successive_ids) {
    this(swigfaissJNI.new_IndexShardsIVF__SWIG_0(Index.getCPtr(quantizer), quantizer, nlist, threaded, successive_ids), true);
  }
  
  public IndexShardsIVF(Index quantizer, long nlist, boolean threaded) {
    this(swigfaissJNI.new_IndexShardsIVF__SWIG_1(Index.getCPtr(quantizer), quantizer, nlist, threaded), true);
  }
  
  public IndexShardsIVF(Index quantizer, long nlist) {
    this(swigfaissJNI.new_IndexShardsIVF__SWIG_2(Index.getCPtr(quantizer), quantizer, nlist), true);
  }
  
  @Override
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    swigfaissJNI.IndexShardsIVF_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }
  
  @Override
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexShardsIVF_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }
  
}
