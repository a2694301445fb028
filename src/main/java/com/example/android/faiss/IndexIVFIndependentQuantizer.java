/*
 * Wraps a native index that combines a separate coarse quantizer, an IVF index and a vector
 * transform, which the two-argument constructor leaves out, all reached through swigfaissJNI. The
 * wrapper derives straight from Index, so the parent holds only the upcast to Index, and the three
 * parts are reached through their own getters, each returning a non-owning view. Constructors
 * create a native object owned by this wrapper, and delete() frees it at most once before chaining
 * to Index.
 */
package com.example.android.faiss;

public class IndexIVFIndependentQuantizer extends Index {
  /**
   * Native address as this type, reset to 0 by delete().
   */
  private transient long swigCPtr;

  protected IndexIVFIndependentQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexIVFIndependentQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFIndependentQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands out the address together with ownership; throws when the wrapper does not own its memory
   * and returns 0 for null.
   */
  protected static long swigRelease(IndexIVFIndependentQuantizer obj) {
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
   * synchronized, and the ownership flag is cleared before the native destructor, so no second
   * call frees again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIVFIndependentQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setQuantizer(Index value) {
    // Only the address crosses to native code; the quantizer's wrapper keeps its ownership flag.
    swigfaissJNI.IndexIVFIndependentQuantizer_quantizer_set(swigCPtr, this, Index.getCPtr(value), value);
  }

  public Index getQuantizer() {
    long cPtr = swigfaissJNI.IndexIVFIndependentQuantizer_quantizer_get(swigCPtr, this);
    // Typed as plain Index whatever the stored object's native type, and non-owning, so deleting
    // it leaves the native quantizer in place.
    return (cPtr == 0) ? null : new Index(cPtr, false);
  }

  public void setVt(VectorTransform value) {
    swigfaissJNI.IndexIVFIndependentQuantizer_vt_set(swigCPtr, this, VectorTransform.getCPtr(value), value);
  }

  public VectorTransform getVt() {
    long cPtr = swigfaissJNI.IndexIVFIndependentQuantizer_vt_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VectorTransform(cPtr, false);
  }

  public void setIndex_ivf(IndexIVF value) {
    swigfaissJNI.IndexIVFIndependentQuantizer_index_ivf_set(swigCPtr, this, IndexIVF.getCPtr(value), value);
  }

  public IndexIVF getIndex_ivf() {
    long cPtr = swigfaissJNI.IndexIVFIndependentQuantizer_index_ivf_get(swigCPtr, this);
    // A non-owning IndexIVF view; null when the native field holds no index.
    return (cPtr == 0) ? null : new IndexIVF(cPtr, false);
  }

  /**
   * Only the native flag is written; the ownership flags of the Java wrappers for the parts are
   * not changed by it.
   */
  public void setOwn_fields(boolean value) {
    swigfaissJNI.IndexIVFIndependentQuantizer_own_fields_set(swigCPtr, this, value);
  }

  public boolean getOwn_fields() {
    return swigfaissJNI.IndexIVFIndependentQuantizer_own_fields_get(swigCPtr, this);
  }

  /**
   * Creates a native index owned by this wrapper from three existing parts passed by address;
   * their Java wrappers keep their own ownership flags.
   */
  public IndexIVFIndependentQuantizer(Index quantizer, IndexIVF index_ivf, VectorTransform vt) {
    this(swigfaissJNI.new_IndexIVFIndependentQuantizer__SWIG_0(Index.getCPtr(quantizer), quantizer, IndexIVF.getCPtr(index_ivf), index_ivf, VectorTransform.getCPtr(vt), vt), true);
  }

  public IndexIVFIndependentQuantizer(Index quantizer, IndexIVF index_ivf) {
    this(swigfaissJNI.new_IndexIVFIndependentQuantizer__SWIG_1(Index.getCPtr(quantizer), quantizer, IndexIVF.getCPtr(index_ivf), index_ivf), true);
  }

  public IndexIVFIndependentQuantizer() {
    this(swigfaissJNI.new_IndexIVFIndependentQuantizer__SWIG_2(), true);
  }

  /**
   * With n = 2 and k = 3, distances and labels each need room for 6 entries.
   */
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    swigfaissJNI.IndexIVFIndependentQuantizer_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexIVFIndependentQuantizer_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }

}
