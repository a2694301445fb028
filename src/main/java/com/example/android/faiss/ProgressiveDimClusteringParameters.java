package com.example.android.faiss;

/**
 * Wraps a native faiss parameters of the progressive-dimension clustering. The base class receives the upcast pointer; this class keeps the
 * raw one and frees it on delete when it owns it.
 */
public class ProgressiveDimClusteringParameters extends ClusteringParameters {
  private transient long swigCPtr;

  protected ProgressiveDimClusteringParameters(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.ProgressiveDimClusteringParameters_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ProgressiveDimClusteringParameters obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_ProgressiveDimClusteringParameters(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
