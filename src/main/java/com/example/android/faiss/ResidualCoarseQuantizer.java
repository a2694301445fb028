/*
 * Wraps a native residual coarse quantizer in a Java object that holds its address and forwards
 * each public method through swigfaissJNI. An allocating constructor creates a native object that
 * this wrapper owns, while the protected constructor adopts an existing address with whatever
 * ownership flag it is given. delete frees the native object only when it is owned, then lets the
 * base class drop its own view. Field accessors read and write native members in place, and search
 * and initialize_from pass their buffers and peers to native code as bare addresses.
 */
package com.example.android.faiss;

public class ResidualCoarseQuantizer extends AdditiveCoarseQuantizer {
  /**
   * Native address of this object as this class sees it; it becomes zero once the object is
   * deleted or released.
   */
  private transient long swigCPtr;

  protected ResidualCoarseQuantizer(long cPtr, boolean cMemoryOwn) {
    // The base class gets the address converted by the upcast call and this class keeps the
    // original, so each level passes native code the pointer its own type expects.
    super(swigfaissJNI.ResidualCoarseQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ResidualCoarseQuantizer obj) {
    // A null wrapper maps to address zero, which is how null arguments reach native code.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(ResidualCoarseQuantizer obj) {
    long ptr = 0;
    if (obj != null) {
      // Ownership can be handed off only by an owning wrapper; a non-owning one throws here
      // instead of returning an address.
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Clearing the flag before delete makes delete skip the native free and only zero the
      // pointer, so the caller gets back a live address that it now owns.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  public synchronized void delete() {
    // A zero pointer means the object was already deleted or released, so a repeat call skips the
    // native free and only forwards to the base class.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_ResidualCoarseQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setRq(ResidualQuantizer value) {
    swigfaissJNI.ResidualCoarseQuantizer_rq_set(swigCPtr, this, ResidualQuantizer.getCPtr(value), value);
  }

  public ResidualQuantizer getRq() {
    long cPtr = swigfaissJNI.ResidualCoarseQuantizer_rq_get(swigCPtr, this);
    // The wrapper is created non-owning, so deleting it never frees the native rq; a zero address
    // comes back as null.
    return (cPtr == 0) ? null : new ResidualQuantizer(cPtr, false);
  }

  public void setBeam_factor(float value) {
    swigfaissJNI.ResidualCoarseQuantizer_beam_factor_set(swigCPtr, this, value);
  }

  public float getBeam_factor() {
    return swigfaissJNI.ResidualCoarseQuantizer_beam_factor_get(swigCPtr, this);
  }

  /**
   * Goes through a native method call rather than the plain field setter above.
   */
  public void set_beam_factor(float new_beam_factor) {
    swigfaissJNI.ResidualCoarseQuantizer_set_beam_factor(swigCPtr, this, new_beam_factor);
  }

  public ResidualCoarseQuantizer(int d, long M, long nbits, MetricType metric) {
    // Each public constructor owns the new native object, so delete frees it; a null metric throws
    // NullPointerException before any native call.
    this(swigfaissJNI.new_ResidualCoarseQuantizer__SWIG_0(d, M, nbits, metric.swigValue()), true);
  }

  public ResidualCoarseQuantizer(int d, long M, long nbits) {
    this(swigfaissJNI.new_ResidualCoarseQuantizer__SWIG_1(d, M, nbits), true);
  }

  public ResidualCoarseQuantizer(int d, UInt64Vector nbits, MetricType metric) {
    this(swigfaissJNI.new_ResidualCoarseQuantizer__SWIG_2(d, UInt64Vector.getCPtr(nbits), nbits, metric.swigValue()), true);
  }

  public ResidualCoarseQuantizer(int d, UInt64Vector nbits) {
    this(swigfaissJNI.new_ResidualCoarseQuantizer__SWIG_3(d, UInt64Vector.getCPtr(nbits), nbits), true);
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    // params is passed together with its address so the Java object stays reachable for the length
    // of the native call.
    swigfaissJNI.ResidualCoarseQuantizer_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.ResidualCoarseQuantizer_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }

  public void initialize_from(ResidualCoarseQuantizer other) {
    // other is read by native code through its address; a null other arrives as address zero.
    swigfaissJNI.ResidualCoarseQuantizer_initialize_from(swigCPtr, this, ResidualCoarseQuantizer.getCPtr(other), other);
  }

  public ResidualCoarseQuantizer() {
    this(swigfaissJNI.new_ResidualCoarseQuantizer__SWIG_4(), true);
  }

}
