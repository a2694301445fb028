/*
 * Wraps a native ITQMatrix object behind a long handle and exposes its max_iter, seed and
 * init_rotation fields as get/set calls on the swigfaissJNI bridge. Both public constructors
 * allocate native memory and mark it as owned, so delete() frees it. The class keeps its own
 * pointer, while LinearTransform holds the upcast pointer, so inherited methods act on the same
 * native object.
 */
package com.example.android.faiss;

public class ITQMatrix extends LinearTransform {
  private transient long swigCPtr;

  protected ITQMatrix(long cPtr, boolean cMemoryOwn) {
    // The base class receives the pointer converted to its own type, and this class keeps the
    // original pointer for its own native calls.
    super(swigfaissJNI.ITQMatrix_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ITQMatrix obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(ITQMatrix obj) {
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

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_ITQMatrix(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setMax_iter(int value) {
    swigfaissJNI.ITQMatrix_max_iter_set(swigCPtr, this, value);
  }

  public int getMax_iter() {
    return swigfaissJNI.ITQMatrix_max_iter_get(swigCPtr, this);
  }

  public void setSeed(int value) {
    swigfaissJNI.ITQMatrix_seed_set(swigCPtr, this, value);
  }

  public int getSeed() {
    return swigfaissJNI.ITQMatrix_seed_get(swigCPtr, this);
  }

  public void setInit_rotation(Float64Vector value) {
    swigfaissJNI.ITQMatrix_init_rotation_set(swigCPtr, this, Float64Vector.getCPtr(value), value);
  }

  public Float64Vector getInit_rotation() {
    long cPtr = swigfaissJNI.ITQMatrix_init_rotation_get(swigCPtr, this);
    // The vector is wrapped without ownership, so deleting it leaves the field's memory in place;
    // a zero pointer becomes null.
    return (cPtr == 0) ? null : new Float64Vector(cPtr, false);
  }

  public ITQMatrix(int d) {
    this(swigfaissJNI.new_ITQMatrix__SWIG_0(d), true);
  }

  public ITQMatrix() {
    this(swigfaissJNI.new_ITQMatrix__SWIG_1(), true);
  }

}
