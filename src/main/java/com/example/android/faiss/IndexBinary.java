/*
 * Java handle for a native binary index: it keeps a native address and an ownership flag, and each
 * accessor or operation forwards that address, plus raw addresses of its array arguments, to a
 * swigfaissJNI call. Subclasses store their own address and pass an upcast one here. Their delete
 * overrides run first and then call this delete, which by then only zeroes the address because
 * ownership has been cleared. finalize routes garbage collection through the same delete, and
 * swigRelease lets other code take over the native object. MetricType values cross the boundary as
 * ints.
 */
package com.example.android.faiss;

public class IndexBinary {
  /**
   * True while this wrapper must free the native object; protected so subclass delete and
   * swigRelease can clear it before or instead of freeing.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected IndexBinary(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexBinary obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the native address for a new owner after dropping this wrapper's claim, or 0 for null;
   * a non-owning wrapper throws instead.
   */
  protected static long swigRelease(IndexBinary obj) {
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
   * Garbage collection ends here, and delete dispatches to the most derived override, so a
   * subclass object is freed through its own destructor call.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so a finalizer and an explicit call cannot both see ownership set and free the
   * object twice; after the first call swigCPtr is 0 and later calls return at once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexBinary(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setD(int value) {
    swigfaissJNI.IndexBinary_d_set(swigCPtr, this, value);
  }

  public int getD() {
    return swigfaissJNI.IndexBinary_d_get(swigCPtr, this);
  }

  public void setCode_size(int value) {
    swigfaissJNI.IndexBinary_code_size_set(swigCPtr, this, value);
  }

  public int getCode_size() {
    return swigfaissJNI.IndexBinary_code_size_get(swigCPtr, this);
  }

  public void setNtotal(int value) {
    swigfaissJNI.IndexBinary_ntotal_set(swigCPtr, this, value);
  }

  public int getNtotal() {
    return swigfaissJNI.IndexBinary_ntotal_get(swigCPtr, this);
  }

  public void setVerbose(boolean value) {
    swigfaissJNI.IndexBinary_verbose_set(swigCPtr, this, value);
  }

  public boolean getVerbose() {
    return swigfaissJNI.IndexBinary_verbose_get(swigCPtr, this);
  }

  public void setIs_trained(boolean value) {
    swigfaissJNI.IndexBinary_is_trained_set(swigCPtr, this, value);
  }

  public boolean getIs_trained() {
    return swigfaissJNI.IndexBinary_is_trained_get(swigCPtr, this);
  }

  public void setMetric_type(MetricType value) {
    // A null value throws NullPointerException from swigValue before reaching native code;
    // getMetric_type maps the returned int back through swigToEnum.
    swigfaissJNI.IndexBinary_metric_type_set(swigCPtr, this, value.swigValue());
  }

  public MetricType getMetric_type() {
    return MetricType.swigToEnum(swigfaissJNI.IndexBinary_metric_type_get(swigCPtr, this));
  }

  public void train(int n, SWIGTYPE_p_unsigned_char x) {
    // x is a raw native address; the Java side checks neither n nor the buffer's length.
    swigfaissJNI.IndexBinary_train(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x));
  }

  public void add(int n, SWIGTYPE_p_unsigned_char x) {
    swigfaissJNI.IndexBinary_add(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x));
  }

  public void add_with_ids(int n, SWIGTYPE_p_unsigned_char x, SWIGTYPE_p_long xids) {
    // xids is passed as a raw address beside the codes; nothing here ties its length to n.
    swigfaissJNI.IndexBinary_add_with_ids(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), SWIGTYPE_p_long.getCPtr(xids));
  }

  public void search(int n, SWIGTYPE_p_unsigned_char x, int k, SWIGTYPE_p_int distances, SWIGTYPE_p_long labels, SearchParameters params) {
    // The overloads with and without params map to separate native entry points; distances and
    // labels are raw output addresses, and a null params is sent as address 0.
    swigfaissJNI.IndexBinary_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), k, SWIGTYPE_p_int.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  public void search(int n, SWIGTYPE_p_unsigned_char x, int k, SWIGTYPE_p_int distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexBinary_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), k, SWIGTYPE_p_int.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }

  public void range_search(int n, SWIGTYPE_p_unsigned_char x, int radius, RangeSearchResult result, SearchParameters params) {
    // Results are written into the native object behind result; both its address and the Java
    // wrapper are passed, and a null result becomes address 0.
    swigfaissJNI.IndexBinary_range_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), radius, RangeSearchResult.getCPtr(result), result, SearchParameters.getCPtr(params), params);
  }

  public void range_search(int n, SWIGTYPE_p_unsigned_char x, int radius, RangeSearchResult result) {
    swigfaissJNI.IndexBinary_range_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), radius, RangeSearchResult.getCPtr(result), result);
  }

  public void assign(int n, SWIGTYPE_p_unsigned_char x, SWIGTYPE_p_long labels, int k) {
    swigfaissJNI.IndexBinary_assign__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), SWIGTYPE_p_long.getCPtr(labels), k);
  }

  public void assign(int n, SWIGTYPE_p_unsigned_char x, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexBinary_assign__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), SWIGTYPE_p_long.getCPtr(labels));
  }

  public void reset() {
    swigfaissJNI.IndexBinary_reset(swigCPtr, this);
  }

  public long remove_ids(IDSelector sel) {
    // Returns the native call's long result unchanged; sel is sent by address, 0 when null.
    return swigfaissJNI.IndexBinary_remove_ids(swigCPtr, this, IDSelector.getCPtr(sel), sel);
  }

  public void reconstruct(int key, SWIGTYPE_p_unsigned_char recons) {
    swigfaissJNI.IndexBinary_reconstruct(swigCPtr, this, key, SWIGTYPE_p_unsigned_char.getCPtr(recons));
  }

  public void reconstruct_n(int i0, int ni, SWIGTYPE_p_unsigned_char recons) {
    swigfaissJNI.IndexBinary_reconstruct_n(swigCPtr, this, i0, ni, SWIGTYPE_p_unsigned_char.getCPtr(recons));
  }

  public void search_and_reconstruct(int n, SWIGTYPE_p_unsigned_char x, int k, SWIGTYPE_p_int distances, SWIGTYPE_p_long labels, SWIGTYPE_p_unsigned_char recons, SearchParameters params) {
    swigfaissJNI.IndexBinary_search_and_reconstruct__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), k, SWIGTYPE_p_int.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SWIGTYPE_p_unsigned_char.getCPtr(recons), SearchParameters.getCPtr(params), params);
  }

  public void search_and_reconstruct(int n, SWIGTYPE_p_unsigned_char x, int k, SWIGTYPE_p_int distances, SWIGTYPE_p_long labels, SWIGTYPE_p_unsigned_char recons) {
    swigfaissJNI.IndexBinary_search_and_reconstruct__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(x), k, SWIGTYPE_p_int.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SWIGTYPE_p_unsigned_char.getCPtr(recons));
  }

  public void display() {
    swigfaissJNI.IndexBinary_display(swigCPtr, this);
  }

  public void merge_from(IndexBinary otherIndex, int add_id) {
    // otherIndex is sent both as its address and as the Java object; the overload without add_id
    // leaves that argument to the native side.
    swigfaissJNI.IndexBinary_merge_from__SWIG_0(swigCPtr, this, IndexBinary.getCPtr(otherIndex), otherIndex, add_id);
  }

  public void merge_from(IndexBinary otherIndex) {
    swigfaissJNI.IndexBinary_merge_from__SWIG_1(swigCPtr, this, IndexBinary.getCPtr(otherIndex), otherIndex);
  }

  public void check_compatible_for_merge(IndexBinary otherIndex) {
    swigfaissJNI.IndexBinary_check_compatible_for_merge(swigCPtr, this, IndexBinary.getCPtr(otherIndex), otherIndex);
  }

}
