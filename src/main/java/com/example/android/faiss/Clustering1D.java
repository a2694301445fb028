/*
 * Java handle to a native exact 1D clustering object that extends Clustering. It is built with the
 * cluster count k, optionally with clustering parameters, and trained through train_exact on n
 * values given by raw address. Ownership and deletion follow the same pattern as the other
 * wrappers, deferring to the base class at the end.
 */
package com.example.android.faiss;

/** Exact 1D clustering algorithm */
public class Clustering1D extends Clustering {
  private transient long swigCPtr;

  protected Clustering1D(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.Clustering1D_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Clustering1D obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(Clustering1D obj) {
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
        swigfaissJNI.delete_Clustering1D(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs after the owned native object is freed; the shared flag is already false.
    super.delete();
  }

  public Clustering1D(int k) {
    this(swigfaissJNI.new_Clustering1D__SWIG_0(k), true);
  }

  public Clustering1D(int k, ClusteringParameters cp) {
    // The parameters object is passed with its address, which keeps it reachable during
    // construction.
    this(swigfaissJNI.new_Clustering1D__SWIG_1(k, ClusteringParameters.getCPtr(cp), cp), true);
  }

  public void train_exact(int n, SWIGTYPE_p_float x) {
    // x crosses as a bare float pointer, and n is passed unchanged.
    swigfaissJNI.Clustering1D_train_exact(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x));
  }

}
