package com.example.android.faiss;

/**
 * Wraps a native faiss linear vector transform. The base class receives the upcast pointer; this class keeps the
 * raw one and frees it on delete when it owns it.
 */
public class LinearTransform extends VectorTransform {
  private transient long swigCPtr;

  protected LinearTransform(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.LinearTransform_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LinearTransform obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_LinearTransform(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
