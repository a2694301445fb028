/*
 * Java handle for a native index built on a residual quantizer; every call goes through
 * swigfaissJNI with the pointer kept in swigCPtr. The constructors take the codebook widths either
 * as a fixed M and nbits pair or as a UInt64Vector, and each one owns the native object it
 * creates. delete() frees that object at most once. getRq and setRq read and replace the quantizer
 * held inside.
 */
package com.example.android.faiss;

/** Index based on a residual quantizer.
 */
public class IndexResidualQuantizer extends IndexAdditiveQuantizer {
  private transient long swigCPtr;

  protected IndexResidualQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexResidualQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexResidualQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexResidualQuantizer obj) {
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
        swigfaissJNI.delete_IndexResidualQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setRq(ResidualQuantizer value) {
    swigfaissJNI.IndexResidualQuantizer_rq_set(swigCPtr, this, ResidualQuantizer.getCPtr(value), value);
  }

  public ResidualQuantizer getRq() {
    long cPtr = swigfaissJNI.IndexResidualQuantizer_rq_get(swigCPtr, this);
    // A native pointer of 0 becomes null; otherwise the returned wrapper is marked as not owning
    // the quantizer.
    return (cPtr == 0) ? null : new ResidualQuantizer(cPtr, false);
  }

  /**
   * M and nbits are passed as fixed values. The UInt64Vector overloads below take the widths as a
   * vector instead and have no M argument.
   */
  public IndexResidualQuantizer(int d, long M, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexResidualQuantizer__SWIG_0(d, M, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexResidualQuantizer(int d, long M, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexResidualQuantizer__SWIG_1(d, M, nbits, metric.swigValue()), true);
  }

  public IndexResidualQuantizer(int d, long M, long nbits) {
    this(swigfaissJNI.new_IndexResidualQuantizer__SWIG_2(d, M, nbits), true);
  }

  /**
   * Only the vector's native pointer and the Java object are passed; a null nbits gives pointer 0.
   */
  public IndexResidualQuantizer(int d, UInt64Vector nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexResidualQuantizer__SWIG_3(d, UInt64Vector.getCPtr(nbits), nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexResidualQuantizer(int d, UInt64Vector nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexResidualQuantizer__SWIG_4(d, UInt64Vector.getCPtr(nbits), nbits, metric.swigValue()), true);
  }

  public IndexResidualQuantizer(int d, UInt64Vector nbits) {
    this(swigfaissJNI.new_IndexResidualQuantizer__SWIG_5(d, UInt64Vector.getCPtr(nbits), nbits), true);
  }

  /**
   * No-argument form; the native object is still created and owned by this handle.
   */
  public IndexResidualQuantizer() {
    this(swigfaissJNI.new_IndexResidualQuantizer__SWIG_6(), true);
  }

}
