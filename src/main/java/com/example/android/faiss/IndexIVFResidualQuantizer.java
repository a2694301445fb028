/*
 * Wraps a native IVF residual-quantizer index in a Java handle and follows the same handle pattern
 * as its superclass. Each public constructor asks the native layer for a new object and passes it
 * to the protected constructor with ownership set to true. That constructor gives the superclass
 * an upcast pointer and keeps the exact pointer here. getCPtr and swigRelease expose or hand off
 * that pointer, delete frees it at most once, and getRq exposes the embedded quantizer as a
 * non-owning view.
 */
package com.example.android.faiss;

public class IndexIVFResidualQuantizer extends IndexIVFAdditiveQuantizer {
  /**
   * Address of the native object as this exact type; it becomes 0 after delete or release, and
   * getCPtr also returns 0 for a null wrapper.
   */
  private transient long swigCPtr;

  protected IndexIVFResidualQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexIVFResidualQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFResidualQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands ownership to the caller. The flag is cleared before delete, so delete only zeroes the
   * handle and the native object survives. The raw address is then returned. A wrapper that does
   * not own its object throws, and a null argument yields 0.
   */
  protected static long swigRelease(IndexIVFResidualQuantizer obj) {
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

  /**
   * Frees the native object only when this wrapper owns it. The flag is cleared first, so a
   * repeated call, and the rest of the chain through super.delete(), see it as not owned. The
   * pointer is zeroed either way, so later calls skip the native step.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIVFResidualQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setRq(ResidualQuantizer value) {
    swigfaissJNI.IndexIVFResidualQuantizer_rq_set(swigCPtr, this, ResidualQuantizer.getCPtr(value), value);
  }

  public ResidualQuantizer getRq() {
    long cPtr = swigfaissJNI.IndexIVFResidualQuantizer_rq_get(swigCPtr, this);
    // A native 0 maps to null. Otherwise the view is built with ownership false, so this wrapper
    // never takes on the quantizer's lifetime.
    return (cPtr == 0) ? null : new ResidualQuantizer(cPtr, false);
  }

  public IndexIVFResidualQuantizer(Index quantizer, long d, long nlist, UInt64Vector nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexIVFResidualQuantizer__SWIG_0(Index.getCPtr(quantizer), quantizer, d, nlist, UInt64Vector.getCPtr(nbits), nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  /**
   * Each shorter overload calls its own native entry point with fewer arguments: this one omits
   * search_type, and the next omits metric as well.
   */
  public IndexIVFResidualQuantizer(Index quantizer, long d, long nlist, UInt64Vector nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexIVFResidualQuantizer__SWIG_1(Index.getCPtr(quantizer), quantizer, d, nlist, UInt64Vector.getCPtr(nbits), nbits, metric.swigValue()), true);
  }

  public IndexIVFResidualQuantizer(Index quantizer, long d, long nlist, UInt64Vector nbits) {
    this(swigfaissJNI.new_IndexIVFResidualQuantizer__SWIG_2(Index.getCPtr(quantizer), quantizer, d, nlist, UInt64Vector.getCPtr(nbits), nbits), true);
  }

  /**
   * These overloads take M and a single nbits value in place of the UInt64Vector of bit widths.
   */
  public IndexIVFResidualQuantizer(Index quantizer, long d, long nlist, long M, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexIVFResidualQuantizer__SWIG_3(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexIVFResidualQuantizer(Index quantizer, long d, long nlist, long M, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexIVFResidualQuantizer__SWIG_4(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits, metric.swigValue()), true);
  }

  public IndexIVFResidualQuantizer(Index quantizer, long d, long nlist, long M, long nbits) {
    this(swigfaissJNI.new_IndexIVFResidualQuantizer__SWIG_5(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits), true);
  }

  public IndexIVFResidualQuantizer() {
    this(swigfaissJNI.new_IndexIVFResidualQuantizer__SWIG_6(), true);
  }

}
