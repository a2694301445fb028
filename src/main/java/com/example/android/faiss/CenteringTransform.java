/*
 * Java handle to a native centering transform that extends VectorTransform. It exposes the mean
 * vector as a native field, and it can be constructed with a dimension d or with defaults. delete
 * frees the subclass object only when owned and then defers to the base class.
 */
package com.example.android.faiss;

/** remove the center of the data distribution */
public class CenteringTransform extends VectorTransform {
  private transient long swigCPtr;

  protected CenteringTransform(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.CenteringTransform_SWIGUpcast(cPtr), cMemoryOwn);
    // The upcast pointer goes to the base so that inherited transform calls use the base-typed
    // address.
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CenteringTransform obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(CenteringTransform obj) {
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
        swigfaissJNI.delete_CenteringTransform(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Passes the vector's address together with its Java object to the native setter.
   */
  public void setMean(Float32Vector value) {
    swigfaissJNI.CenteringTransform_mean_set(swigCPtr, this, Float32Vector.getCPtr(value), value);
  }

  public Float32Vector getMean() {
    long cPtr = swigfaissJNI.CenteringTransform_mean_get(swigCPtr, this);
    // Returns a non-owning view of the native mean, or null if the pointer is null.
    return (cPtr == 0) ? null : new Float32Vector(cPtr, false);
  }

  public CenteringTransform(int d) {
    this(swigfaissJNI.new_CenteringTransform__SWIG_0(d), true);
  }

  public CenteringTransform() {
    this(swigfaissJNI.new_CenteringTransform__SWIG_1(), true);
  }

}
