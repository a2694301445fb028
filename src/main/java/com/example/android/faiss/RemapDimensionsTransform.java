/*
 * Wraps a native RemapDimensionsTransform as a VectorTransform subtype, passing the upcast address
 * to the parent and keeping the raw one for its own calls. The map field is read and written
 * through Int32Vector handles, and the constructors choose between an explicit int map, a uniform
 * flag, or only the two sizes. Ownership and teardown follow the same chained delete() as the
 * other wrappers here.
 */
package com.example.android.faiss;

public class RemapDimensionsTransform extends VectorTransform {
  private transient long swigCPtr;

  protected RemapDimensionsTransform(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.RemapDimensionsTransform_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RemapDimensionsTransform obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(RemapDimensionsTransform obj) {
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
        swigfaissJNI.delete_RemapDimensionsTransform(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Passes both the vector's address and the Int32Vector object itself to the native setter; a
   * null value gives address 0.
   */
  public void setMap(Int32Vector value) {
    swigfaissJNI.RemapDimensionsTransform_map_set(swigCPtr, this, Int32Vector.getCPtr(value), value);
  }

  /**
   * The returned Int32Vector is built with ownership false, so deleting it does not free the
   * transform's map; null when the native getter returns 0.
   */
  public Int32Vector getMap() {
    long cPtr = swigfaissJNI.RemapDimensionsTransform_map_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Int32Vector(cPtr, false);
  }

  /**
   * map is passed as a raw int pointer; a null map becomes address 0.
   */
  public RemapDimensionsTransform(int d_in, int d_out, SWIGTYPE_p_int map) {
    this(swigfaissJNI.new_RemapDimensionsTransform__SWIG_0(d_in, d_out, SWIGTYPE_p_int.getCPtr(map)), true);
  }

  public RemapDimensionsTransform(int d_in, int d_out, boolean uniform) {
    this(swigfaissJNI.new_RemapDimensionsTransform__SWIG_1(d_in, d_out, uniform), true);
  }

  public RemapDimensionsTransform(int d_in, int d_out) {
    this(swigfaissJNI.new_RemapDimensionsTransform__SWIG_2(d_in, d_out), true);
  }

  public RemapDimensionsTransform() {
    this(swigfaissJNI.new_RemapDimensionsTransform__SWIG_3(), true);
  }

}
