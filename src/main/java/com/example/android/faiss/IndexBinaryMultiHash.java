/*
 * Java handle for a native binary index subclass: it keeps its own native address, hands an upcast
 * address to IndexBinary, and forwards field access, searches and a size query to swigfaissJNI
 * with that address. Its storage and maps getters return wrappers that do not own what they point
 * at, so deleting them frees nothing. delete frees the native object through this class's
 * destructor call, then lets IndexBinary clear its copy of the address.
 */
package com.example.android.faiss;

public class IndexBinaryMultiHash extends IndexBinary {
  /**
   * This class's view of the native address, separate from the upcast copy held by IndexBinary; 0
   * after delete.
   */
  private transient long swigCPtr;

  protected IndexBinaryMultiHash(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexBinaryMultiHash_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexBinaryMultiHash obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexBinaryMultiHash obj) {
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
   * Calls this class's native destructor rather than the base one, and clears ownership first so
   * the base delete that follows does not free again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexBinaryMultiHash(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Ownership is already false here, so IndexBinary.delete only zeroes its pointer.
    super.delete();
  }

  public void setStorage(IndexBinaryFlat value) {
    swigfaissJNI.IndexBinaryMultiHash_storage_set(swigCPtr, this, IndexBinaryFlat.getCPtr(value), value);
  }

  public IndexBinaryFlat getStorage() {
    long cPtr = swigfaissJNI.IndexBinaryMultiHash_storage_get(swigCPtr, this);
    // A new non-owning wrapper is made on each call, or null when the native field holds 0;
    // setStorage passes the address and the Java object but changes no ownership flag on either
    // wrapper.
    return (cPtr == 0) ? null : new IndexBinaryFlat(cPtr, false);
  }

  public void setOwn_fields(boolean value) {
    swigfaissJNI.IndexBinaryMultiHash_own_fields_set(swigCPtr, this, value);
  }

  public boolean getOwn_fields() {
    return swigfaissJNI.IndexBinaryMultiHash_own_fields_get(swigCPtr, this);
  }

  public void setMaps(SWIGTYPE_p_std__vectorT_std__unordered_mapT_long_std__vectorT_int64_t_t_t_t value) {
    swigfaissJNI.IndexBinaryMultiHash_maps_set(swigCPtr, this, SWIGTYPE_p_std__vectorT_std__unordered_mapT_long_std__vectorT_int64_t_t_t_t.getCPtr(value));
  }

  public SWIGTYPE_p_std__vectorT_std__unordered_mapT_long_std__vectorT_int64_t_t_t_t getMaps() {
    long cPtr = swigfaissJNI.IndexBinaryMultiHash_maps_get(swigCPtr, this);
    // The vector of maps has no Java type of its own, so it comes back as an opaque non-owning
    // handle.
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__vectorT_std__unordered_mapT_long_std__vectorT_int64_t_t_t_t(cPtr, false);
  }

  public void setNhash(int value) {
    swigfaissJNI.IndexBinaryMultiHash_nhash_set(swigCPtr, this, value);
  }

  public int getNhash() {
    return swigfaissJNI.IndexBinaryMultiHash_nhash_get(swigCPtr, this);
  }

  public void setB(int value) {
    swigfaissJNI.IndexBinaryMultiHash_b_set(swigCPtr, this, value);
  }

  public int getB() {
    return swigfaissJNI.IndexBinaryMultiHash_b_get(swigCPtr, this);
  }

  public void setNflip(int value) {
    swigfaissJNI.IndexBinaryMultiHash_nflip_set(swigCPtr, this, value);
  }

  public int getNflip() {
    return swigfaissJNI.IndexBinaryMultiHash_nflip_get(swigCPtr, this);
  }

  public IndexBinaryMultiHash(int d, int nhash, int b) {
    // Wrappers from public constructors own their native object, which delete frees.
    this(swigfaissJNI.new_IndexBinaryMultiHash__SWIG_0(d, nhash, b), true);
  }

  public IndexBinaryMultiHash() {
    this(swigfaissJNI.new_IndexBinaryMultiHash__SWIG_1(), true);
  }

  public void range_search(int n, SWIGTYPE_p_unsigned_char x, int radius, RangeSearchResult result, SearchParameters params) {
    // These override the IndexBinary versions, so calls made through an IndexBinary reference
    // still reach this class's native entry points.
    swigfaissJNI.IndexBinaryMultiHash_range_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), radius, RangeSearchResult.getCPtr(result), result, SearchParameters.getCPtr(params), params);
  }

  public void range_search(int n, SWIGTYPE_p_unsigned_char x, int radius, RangeSearchResult result) {
    swigfaissJNI.IndexBinaryMultiHash_range_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), radius, RangeSearchResult.getCPtr(result), result);
  }

  public void search(int n, SWIGTYPE_p_unsigned_char x, int k, SWIGTYPE_p_int distances, SWIGTYPE_p_long labels, SearchParameters params) {
    swigfaissJNI.IndexBinaryMultiHash_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), k, SWIGTYPE_p_int.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  public void search(int n, SWIGTYPE_p_unsigned_char x, int k, SWIGTYPE_p_int distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexBinaryMultiHash_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), k, SWIGTYPE_p_int.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }

  public long hashtable_size() {
    // Returns the native call's long result unchanged.
    return swigfaissJNI.IndexBinaryMultiHash_hashtable_size(swigCPtr, this);
  }

}
