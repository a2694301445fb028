package com.example.android.faiss;

/**
 * Wraps a native faiss coarse quantizer built on an additive quantizer. The base class receives the upcast pointer; this class keeps the
 * raw one and frees it on delete when it owns it.
 */
public class AdditiveCoarseQuantizer extends Index {
  private transient long swigCPtr;

  protected AdditiveCoarseQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.AdditiveCoarseQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AdditiveCoarseQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_AdditiveCoarseQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
