/*
 * Wraps a native fast-scan inverted-file index with a product quantizer, forwarding calls through
 * JNI on a stored pointer. It can be built from parameters or converted from an existing
 * IndexIVFPQ. It exposes the pq, use_precomputed_table and precomputed_table members, and
 * precompute_table and encode_vectors run native work on the object. Object wrappers returned by
 * getters do not own their targets, so they last only as long as this index.
 */
package com.example.android.faiss;

public class IndexIVFPQFastScan extends IndexIVFFastScan {
  private transient long swigCPtr;

  protected IndexIVFPQFastScan(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexIVFPQFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFPQFastScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexIVFPQFastScan obj) {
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
   * Synchronized so two threads cannot both free the native object. The ownership flag is cleared
   * before the native delete, and the pointer is zeroed, so later calls skip the free.
   * super.delete() then lets the parent levels reset their own pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIVFPQFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setPq(ProductQuantizer value) {
    swigfaissJNI.IndexIVFPQFastScan_pq_set(swigCPtr, this, ProductQuantizer.getCPtr(value), value);
  }

  public ProductQuantizer getPq() {
    long cPtr = swigfaissJNI.IndexIVFPQFastScan_pq_get(swigCPtr, this);
    // Returns null when the native member pointer is 0. Otherwise the wrapper does not own the
    // quantizer and never frees it.
    return (cPtr == 0) ? null : new ProductQuantizer(cPtr, false);
  }

  public void setUse_precomputed_table(int value) {
    swigfaissJNI.IndexIVFPQFastScan_use_precomputed_table_set(swigCPtr, this, value);
  }

  public int getUse_precomputed_table() {
    return swigfaissJNI.IndexIVFPQFastScan_use_precomputed_table_get(swigCPtr, this);
  }

  public void setPrecomputed_table(AlignedTableFloat32 value) {
    swigfaissJNI.IndexIVFPQFastScan_precomputed_table_set(swigCPtr, this, AlignedTableFloat32.getCPtr(value), value);
  }

  public AlignedTableFloat32 getPrecomputed_table() {
    long cPtr = swigfaissJNI.IndexIVFPQFastScan_precomputed_table_get(swigCPtr, this);
    // Non-owning view of the table held inside the native index; null when the native side reports
    // 0.
    return (cPtr == 0) ? null : new AlignedTableFloat32(cPtr, false);
  }

  /**
   * Constructor overloads drop trailing arguments from the right and leave the native side to fill
   * them in. A null metric throws NullPointerException at swigValue(), while a null quantizer is
   * passed as pointer 0.
   */
  public IndexIVFPQFastScan(Index quantizer, long d, long nlist, long M, long nbits, MetricType metric, int bbs) {
    this(swigfaissJNI.new_IndexIVFPQFastScan__SWIG_0(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits, metric.swigValue(), bbs), true);
  }

  public IndexIVFPQFastScan(Index quantizer, long d, long nlist, long M, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexIVFPQFastScan__SWIG_1(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits, metric.swigValue()), true);
  }

  public IndexIVFPQFastScan(Index quantizer, long d, long nlist, long M, long nbits) {
    this(swigfaissJNI.new_IndexIVFPQFastScan__SWIG_2(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits), true);
  }

  public IndexIVFPQFastScan() {
    this(swigfaissJNI.new_IndexIVFPQFastScan__SWIG_3(), true);
  }

  /**
   * Builds a new fast-scan index from an existing IndexIVFPQ; orig stays a separate object with
   * its own wrapper and ownership.
   */
  public IndexIVFPQFastScan(IndexIVFPQ orig, int bbs) {
    this(swigfaissJNI.new_IndexIVFPQFastScan__SWIG_4(IndexIVFPQ.getCPtr(orig), orig, bbs), true);
  }

  public IndexIVFPQFastScan(IndexIVFPQ orig) {
    this(swigfaissJNI.new_IndexIVFPQFastScan__SWIG_5(IndexIVFPQ.getCPtr(orig), orig), true);
  }

  /**
   * Runs on the native object only. The result is whatever precomputed_table then holds, which
   * getPrecomputed_table can read.
   */
  public void precompute_table() {
    swigfaissJNI.IndexIVFPQFastScan_precompute_table(swigCPtr, this);
  }

  /**
   * All buffers are native memory wrapped in pointer types, and their raw addresses are passed as
   * is. The caller sizes them for n vectors, since nothing in Java checks their length.
   */
  public void encode_vectors(int n, SWIGTYPE_p_float x, SWIGTYPE_p_long list_nos, SWIGTYPE_p_unsigned_char codes, boolean include_listno) {
    swigfaissJNI.IndexIVFPQFastScan_encode_vectors__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_long.getCPtr(list_nos), SWIGTYPE_p_unsigned_char.getCPtr(codes), include_listno);
  }

  /**
   * Same call without include_listno, so the native side chooses that flag.
   */
  public void encode_vectors(int n, SWIGTYPE_p_float x, SWIGTYPE_p_long list_nos, SWIGTYPE_p_unsigned_char codes) {
    swigfaissJNI.IndexIVFPQFastScan_encode_vectors__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_long.getCPtr(list_nos), SWIGTYPE_p_unsigned_char.getCPtr(codes));
  }

}
