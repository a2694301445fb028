/*
 * Wraps a native IVF residual-quantizer fast-scan index in a Java handle, with the same ownership
 * pattern as the rest of the chain. The protected constructor gives the superclass an upcast
 * pointer and keeps the exact one here. Public constructors create an owned native object, and
 * getRq returns a non-owning view of the embedded quantizer.
 */
package com.example.android.faiss;

public class IndexIVFResidualQuantizerFastScan extends IndexIVFAdditiveQuantizerFastScan {
  /**
   * Native address as this exact type; it is 0 after delete or release.
   */
  private transient long swigCPtr;

  protected IndexIVFResidualQuantizerFastScan(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexIVFResidualQuantizerFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFResidualQuantizerFastScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clears ownership before delete, so the native object is kept and its address returned. It
   * throws if the wrapper never owned the object, and returns 0 for null.
   */
  protected static long swigRelease(IndexIVFResidualQuantizerFastScan obj) {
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
   * Frees natively only when owned, clearing the flag first so the call is idempotent. The pointer
   * is zeroed before the superclass runs its own delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIVFResidualQuantizerFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setRq(ResidualQuantizer value) {
    swigfaissJNI.IndexIVFResidualQuantizerFastScan_rq_set(swigCPtr, this, ResidualQuantizer.getCPtr(value), value);
  }

  public ResidualQuantizer getRq() {
    long cPtr = swigfaissJNI.IndexIVFResidualQuantizerFastScan_rq_get(swigCPtr, this);
    // A native 0 maps to null; any other address is wrapped with ownership false.
    return (cPtr == 0) ? null : new ResidualQuantizer(cPtr, false);
  }

  /**
   * bbs is forwarded unchanged as an int. The following overloads drop bbs, then search_type, then
   * metric, each through its own native entry point.
   */
  public IndexIVFResidualQuantizerFastScan(Index quantizer, long d, long nlist, long M, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type, int bbs) {
    this(swigfaissJNI.new_IndexIVFResidualQuantizerFastScan__SWIG_0(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits, metric.swigValue(), search_type.swigValue(), bbs), true);
  }

  public IndexIVFResidualQuantizerFastScan(Index quantizer, long d, long nlist, long M, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexIVFResidualQuantizerFastScan__SWIG_1(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  public IndexIVFResidualQuantizerFastScan(Index quantizer, long d, long nlist, long M, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexIVFResidualQuantizerFastScan__SWIG_2(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits, metric.swigValue()), true);
  }

  public IndexIVFResidualQuantizerFastScan(Index quantizer, long d, long nlist, long M, long nbits) {
    this(swigfaissJNI.new_IndexIVFResidualQuantizerFastScan__SWIG_3(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits), true);
  }

  public IndexIVFResidualQuantizerFastScan() {
    this(swigfaissJNI.new_IndexIVFResidualQuantizerFastScan__SWIG_4(), true);
  }

}
