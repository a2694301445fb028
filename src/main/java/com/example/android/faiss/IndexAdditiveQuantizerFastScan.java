/*
 * Wraps a native index object behind a Java handle. Each public constructor asks the JNI layer to
 * build the native object, and the wrapper keeps its address with ownership set; every other
 * method forwards that address and its arguments to a matching swigfaissJNI call. The address
 * given to the superclass first goes through an upcast call, so base-class methods and this class
 * each hold the address they expect. delete, swigRelease and the ownership flag inherited from the
 * superclass decide whether the native object is freed once or handed to other code.
 */
package com.example.android.faiss;

public class IndexAdditiveQuantizerFastScan extends IndexFastScan {
  /**
   * Address of the native object as this class sees it; delete sets it to 0, and methods called
   * after that pass 0 to the native calls.
   */
  private transient long swigCPtr;

  protected IndexAdditiveQuantizerFastScan(long cPtr, boolean cMemoryOwn) {
    // The superclass stores the upcast form of the same address, which may differ from cPtr, so
    // both levels keep their own copy.
    super(swigfaissJNI.IndexAdditiveQuantizerFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexAdditiveQuantizerFastScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands ownership to the caller: returns the native address and detaches the wrapper without
   * freeing, or returns 0 for null; a wrapper that does not own its object throws instead.
   */
  protected static long swigRelease(IndexAdditiveQuantizerFastScan obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Clearing the flag first makes the following delete zero the pointers without calling the
      // native destructor.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  /**
   * Frees the native object only when this wrapper owns it, and zeroes the address either way, so
   * a second call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexAdditiveQuantizerFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    // The ownership flag is false by now, so the superclass only clears its own pointer and the
    // object is not freed twice.
    super.delete();
  }

  public void setAq(AdditiveQuantizer value) {
    swigfaissJNI.IndexAdditiveQuantizerFastScan_aq_set(swigCPtr, this, AdditiveQuantizer.getCPtr(value), value);
  }

  public AdditiveQuantizer getAq() {
    long cPtr = swigfaissJNI.IndexAdditiveQuantizerFastScan_aq_get(swigCPtr, this);
    // Each call builds a new non-owning wrapper, so deleting it leaves the quantizer in place; a 0
    // address gives null.
    return (cPtr == 0) ? null : new AdditiveQuantizer(cPtr, false);
  }

  public void setRescale_norm(boolean value) {
    swigfaissJNI.IndexAdditiveQuantizerFastScan_rescale_norm_set(swigCPtr, this, value);
  }

  public boolean getRescale_norm() {
    return swigfaissJNI.IndexAdditiveQuantizerFastScan_rescale_norm_get(swigCPtr, this);
  }

  public void setNorm_scale(int value) {
    swigfaissJNI.IndexAdditiveQuantizerFastScan_norm_scale_set(swigCPtr, this, value);
  }

  public int getNorm_scale() {
    return swigfaissJNI.IndexAdditiveQuantizerFastScan_norm_scale_get(swigCPtr, this);
  }

  public void setMax_train_points(long value) {
    swigfaissJNI.IndexAdditiveQuantizerFastScan_max_train_points_set(swigCPtr, this, value);
  }

  public long getMax_train_points() {
    return swigfaissJNI.IndexAdditiveQuantizerFastScan_max_train_points_get(swigCPtr, this);
  }

  public IndexAdditiveQuantizerFastScan(AdditiveQuantizer aq, MetricType metric, int bbs) {
    // Wrappers made by public constructors own their native object, which their delete frees.
    this(swigfaissJNI.new_IndexAdditiveQuantizerFastScan__SWIG_0(AdditiveQuantizer.getCPtr(aq), aq, metric.swigValue(), bbs), true);
  }

  public IndexAdditiveQuantizerFastScan(AdditiveQuantizer aq, MetricType metric) {
    this(swigfaissJNI.new_IndexAdditiveQuantizerFastScan__SWIG_1(AdditiveQuantizer.getCPtr(aq), aq, metric.swigValue()), true);
  }

  public IndexAdditiveQuantizerFastScan(AdditiveQuantizer aq) {
    this(swigfaissJNI.new_IndexAdditiveQuantizerFastScan__SWIG_2(AdditiveQuantizer.getCPtr(aq), aq), true);
  }

  public void init(AdditiveQuantizer aq, MetricType metric, int bbs) {
    // Unlike the constructors, init acts on this wrapper's existing native object; a null metric
    // throws NullPointerException from swigValue before any native call.
    swigfaissJNI.IndexAdditiveQuantizerFastScan_init__SWIG_0(swigCPtr, this, AdditiveQuantizer.getCPtr(aq), aq, metric.swigValue(), bbs);
  }

  public void init(AdditiveQuantizer aq, MetricType metric) {
    swigfaissJNI.IndexAdditiveQuantizerFastScan_init__SWIG_1(swigCPtr, this, AdditiveQuantizer.getCPtr(aq), aq, metric.swigValue());
  }

  public void init(AdditiveQuantizer aq) {
    swigfaissJNI.IndexAdditiveQuantizerFastScan_init__SWIG_2(swigCPtr, this, AdditiveQuantizer.getCPtr(aq), aq);
  }

  public IndexAdditiveQuantizerFastScan() {
    this(swigfaissJNI.new_IndexAdditiveQuantizerFastScan__SWIG_3(), true);
  }

  public IndexAdditiveQuantizerFastScan(IndexAdditiveQuantizer orig, int bbs) {
    this(swigfaissJNI.new_IndexAdditiveQuantizerFastScan__SWIG_4(IndexAdditiveQuantizer.getCPtr(orig), orig, bbs), true);
  }

  public IndexAdditiveQuantizerFastScan(IndexAdditiveQuantizer orig) {
    this(swigfaissJNI.new_IndexAdditiveQuantizerFastScan__SWIG_5(IndexAdditiveQuantizer.getCPtr(orig), orig), true);
  }

  public void estimate_norm_scale(int n, SWIGTYPE_p_float x) {
    // x is passed as a raw native address, and the Java side checks no lengths, so the buffer must
    // cover what the native call reads for n inputs.
    swigfaissJNI.IndexAdditiveQuantizerFastScan_estimate_norm_scale(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x));
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    // distances and labels are output buffers passed by raw address; a null params is sent as
    // address 0.
    swigfaissJNI.IndexAdditiveQuantizerFastScan_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexAdditiveQuantizerFastScan_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }

}
