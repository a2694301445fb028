/*
 * Wraps a native IVF fast-scan index built on an additive quantizer, exposing its fields,
 * constructors, encoding and search as calls through swigfaissJNI. Each instance keeps its own
 * native address in swigCPtr and hands an upcast address to IndexIVFFastScan, so inherited methods
 * and the methods here reach the same native object. Ownership follows swigCMemOwn: the public
 * constructors set it true, swigRelease passes the address out and clears it, and delete frees the
 * native object at most once before chaining to the parent. Getters that return objects build
 * non-owning wrappers, so discarding or deleting them frees nothing.
 */
package com.example.android.faiss;

public class IndexIVFAdditiveQuantizerFastScan extends IndexIVFFastScan {
  /**
   * Native address of this object as its own type, separate from the upcast address the parent
   * wrapper stores; set to 0 once delete() runs.
   */
  private transient long swigCPtr;

  protected IndexIVFAdditiveQuantizerFastScan(long cPtr, boolean cMemoryOwn) {
    // The upcast call turns the address into the one the IndexIVFFastScan wrapper expects, so
    // base-class calls and calls here act on the same native object through their own pointers.
    super(swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFAdditiveQuantizerFastScan obj) {
    // A null wrapper maps to address 0, so callers can pass null through to native methods that
    // take this type.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers ownership to the caller: the returned address is no longer freed by this wrapper,
   * and the wrapper itself is emptied. Null returns 0; a wrapper that does not own its memory
   * throws RuntimeException instead of handing out an address that something else will free.
   */
  protected static long swigRelease(IndexIVFAdditiveQuantizerFastScan obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Ownership is cleared before delete() so that delete() only resets pointers and does not
      // free the object being handed out.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  /**
   * synchronized so two threads cannot both pass the nonzero check and free the same native object
   * twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag drops before the native destructor runs, so a repeated delete() never frees
        // again.
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIVFAdditiveQuantizerFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs even when this pointer was already 0, letting the parent wrapper clear its own copy of
    // the address.
    super.delete();
  }

  public void setAq(AdditiveQuantizer value) {
    // Only the address is written natively; value's ownership flag is left as it is, so its
    // wrapper can still free that memory and has to outlive this index's use of it. The wrapper
    // object travels next to its address so it stays reachable during the native call.
    swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_aq_set(swigCPtr, this, AdditiveQuantizer.getCPtr(value), value);
  }

  public AdditiveQuantizer getAq() {
    long cPtr = swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_aq_get(swigCPtr, this);
    // A native null comes back as Java null; otherwise the wrapper is built with ownership false,
    // so deleting it leaves the quantizer alive inside this index.
    return (cPtr == 0) ? null : new AdditiveQuantizer(cPtr, false);
  }

  public void setRescale_norm(boolean value) {
    swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_rescale_norm_set(swigCPtr, this, value);
  }

  public boolean getRescale_norm() {
    return swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_rescale_norm_get(swigCPtr, this);
  }

  public void setNorm_scale(int value) {
    swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_norm_scale_set(swigCPtr, this, value);
  }

  public int getNorm_scale() {
    return swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_norm_scale_get(swigCPtr, this);
  }

  public void setMax_train_points(long value) {
    swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_max_train_points_set(swigCPtr, this, value);
  }

  public long getMax_train_points() {
    return swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_max_train_points_get(swigCPtr, this);
  }

  /**
   * The new native index is owned by this wrapper (true) and freed by delete(). metric is
   * converted with swigValue(), so a null metric throws NullPointerException before any native
   * object is created.
   */
  public IndexIVFAdditiveQuantizerFastScan(Index quantizer, AdditiveQuantizer aq, long d, long nlist, MetricType metric, int bbs) {
    this(swigfaissJNI.new_IndexIVFAdditiveQuantizerFastScan__SWIG_0(Index.getCPtr(quantizer), quantizer, AdditiveQuantizer.getCPtr(aq), aq, d, nlist, metric.swigValue(), bbs), true);
  }

  /**
   * The shorter overloads call separate native entry points that omit the trailing arguments,
   * leaving those values to the native side.
   */
  public IndexIVFAdditiveQuantizerFastScan(Index quantizer, AdditiveQuantizer aq, long d, long nlist, MetricType metric) {
    this(swigfaissJNI.new_IndexIVFAdditiveQuantizerFastScan__SWIG_1(Index.getCPtr(quantizer), quantizer, AdditiveQuantizer.getCPtr(aq), aq, d, nlist, metric.swigValue()), true);
  }

  public IndexIVFAdditiveQuantizerFastScan(Index quantizer, AdditiveQuantizer aq, long d, long nlist) {
    this(swigfaissJNI.new_IndexIVFAdditiveQuantizerFastScan__SWIG_2(Index.getCPtr(quantizer), quantizer, AdditiveQuantizer.getCPtr(aq), aq, d, nlist), true);
  }

  /**
   * Re-initializes the existing native object in place; as in the constructors, a null metric
   * throws NullPointerException before the native call.
   */
  public void init(AdditiveQuantizer aq, long nlist, MetricType metric, int bbs) {
    swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_init(swigCPtr, this, AdditiveQuantizer.getCPtr(aq), aq, nlist, metric.swigValue(), bbs);
  }

  public IndexIVFAdditiveQuantizerFastScan() {
    this(swigfaissJNI.new_IndexIVFAdditiveQuantizerFastScan__SWIG_3(), true);
  }

  /**
   * Builds a new native fast-scan index from an existing IVF additive-quantizer index; only orig's
   * address is passed, so orig's wrapper keeps its own ownership.
   */
  public IndexIVFAdditiveQuantizerFastScan(IndexIVFAdditiveQuantizer orig, int bbs) {
    this(swigfaissJNI.new_IndexIVFAdditiveQuantizerFastScan__SWIG_4(IndexIVFAdditiveQuantizer.getCPtr(orig), orig, bbs), true);
  }

  public IndexIVFAdditiveQuantizerFastScan(IndexIVFAdditiveQuantizer orig) {
    this(swigfaissJNI.new_IndexIVFAdditiveQuantizerFastScan__SWIG_5(IndexIVFAdditiveQuantizer.getCPtr(orig), orig), true);
  }

  /**
   * x is a raw native float buffer; n arrives as an int, so batch sizes on this side are limited
   * to the int range.
   */
  public void estimate_norm_scale(int n, SWIGTYPE_p_float x) {
    swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_estimate_norm_scale(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x));
  }

  /**
   * list_nos and codes are caller-provided native buffers; include_listno is forwarded unchanged,
   * and the four-argument overload leaves it to the native default.
   */
  public void encode_vectors(int n, SWIGTYPE_p_float x, SWIGTYPE_p_long list_nos, SWIGTYPE_p_unsigned_char codes, boolean include_listno) {
    swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_encode_vectors__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_long.getCPtr(list_nos), SWIGTYPE_p_unsigned_char.getCPtr(codes), include_listno);
  }

  public void encode_vectors(int n, SWIGTYPE_p_float x, SWIGTYPE_p_long list_nos, SWIGTYPE_p_unsigned_char codes) {
    swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_encode_vectors__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_long.getCPtr(list_nos), SWIGTYPE_p_unsigned_char.getCPtr(codes));
  }

  /**
   * distances and labels are output buffers the caller sizes for k results per query: with n = 2
   * and k = 5 each needs room for 10 entries.
   */
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  /**
   * Same search through a separate native entry point that takes no parameters object.
   */
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexIVFAdditiveQuantizerFastScan_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }

}
