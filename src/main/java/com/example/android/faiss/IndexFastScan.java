/*
 * Wraps a native fast-scan index for Java callers. Each instance keeps the native object's address
 * in swigCPtr and passes it, together with itself, to swigfaissJNI on every call. The accessor
 * pairs read and write native fields directly. init_fastscan, search, the code and lookup-table
 * computations and merge_from forward to native methods. The constructor gives Index an upcast
 * address, so the base class reaches the same object through its own pointer. delete frees this
 * level's native memory before handing off to Index.delete.
 */
package com.example.android.faiss;

public class IndexFastScan extends Index {
  /**
   * Address of the native object typed as this class, kept apart from the upcast address the base
   * stores; it is 0 once delete has run.
   */
  private transient long swigCPtr;

  protected IndexFastScan(long cPtr, boolean cMemoryOwn) {
    // The upcast converts the address to the base type, so Index can make its own native calls on
    // the same object; the ownership flag is stored by the base in swigCMemOwn.
    super(swigfaissJNI.IndexFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexFastScan obj) {
    // A null wrapper maps to address 0, so native code receives a null pointer instead of Java
    // throwing here.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands ownership of the native object to the caller and returns its former address, or 0 for a
   * null wrapper.
   */
  protected static long swigRelease(IndexFastScan obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn) {
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      }
      ptr = obj.swigCPtr;
      // The flag is cleared before delete, so delete only zeroes the pointers and frees nothing
      // the caller now owns.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  /**
   * synchronized keeps two threads from freeing the same native object through one wrapper.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native free, so a repeated delete skips the free and only
        // resets pointers.
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    // The base delete always runs, even when this level freed nothing, so the base pointer is
    // cleared too.
    super.delete();
  }

  public void setImplem(int value) {
    swigfaissJNI.IndexFastScan_implem_set(swigCPtr, this, value);
  }

  public int getImplem() {
    return swigfaissJNI.IndexFastScan_implem_get(swigCPtr, this);
  }

  public void setSkip(int value) {
    swigfaissJNI.IndexFastScan_skip_set(swigCPtr, this, value);
  }

  public int getSkip() {
    return swigfaissJNI.IndexFastScan_skip_get(swigCPtr, this);
  }

  public void setBbs(int value) {
    swigfaissJNI.IndexFastScan_bbs_set(swigCPtr, this, value);
  }

  public int getBbs() {
    return swigfaissJNI.IndexFastScan_bbs_get(swigCPtr, this);
  }

  public void setQbs(int value) {
    swigfaissJNI.IndexFastScan_qbs_set(swigCPtr, this, value);
  }

  public int getQbs() {
    return swigfaissJNI.IndexFastScan_qbs_get(swigCPtr, this);
  }

  public void setM(long value) {
    swigfaissJNI.IndexFastScan_M_set(swigCPtr, this, value);
  }

  public long getM() {
    return swigfaissJNI.IndexFastScan_M_get(swigCPtr, this);
  }

  public void setNbits(long value) {
    swigfaissJNI.IndexFastScan_nbits_set(swigCPtr, this, value);
  }

  public long getNbits() {
    return swigfaissJNI.IndexFastScan_nbits_get(swigCPtr, this);
  }

  public void setKsub(long value) {
    swigfaissJNI.IndexFastScan_ksub_set(swigCPtr, this, value);
  }

  public long getKsub() {
    return swigfaissJNI.IndexFastScan_ksub_get(swigCPtr, this);
  }

  public void setCode_size(long value) {
    swigfaissJNI.IndexFastScan_code_size_set(swigCPtr, this, value);
  }

  public long getCode_size() {
    return swigfaissJNI.IndexFastScan_code_size_get(swigCPtr, this);
  }

  public void setNtotal2(long value) {
    swigfaissJNI.IndexFastScan_ntotal2_set(swigCPtr, this, value);
  }

  public long getNtotal2() {
    return swigfaissJNI.IndexFastScan_ntotal2_get(swigCPtr, this);
  }

  public void setM2(long value) {
    swigfaissJNI.IndexFastScan_M2_set(swigCPtr, this, value);
  }

  public long getM2() {
    return swigfaissJNI.IndexFastScan_M2_get(swigCPtr, this);
  }

  public void setCodes(AlignedTableUint8 value) {
    swigfaissJNI.IndexFastScan_codes_set(swigCPtr, this, AlignedTableUint8.getCPtr(value), value);
  }

  /**
   * Returns null when the native address is 0.
   */
  public AlignedTableUint8 getCodes() {
    long cPtr = swigfaissJNI.IndexFastScan_codes_get(swigCPtr, this);
    // The wrapper does not own the table (false), so deleting it leaves the index's storage
    // intact.
    return (cPtr == 0) ? null : new AlignedTableUint8(cPtr, false);
  }

  public void setOrig_codes(SWIGTYPE_p_unsigned_char value) {
    swigfaissJNI.IndexFastScan_orig_codes_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_char getOrig_codes() {
    long cPtr = swigfaissJNI.IndexFastScan_orig_codes_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  /**
   * The metric is passed as its integer swigValue; the other arguments are forwarded unchanged.
   */
  public void init_fastscan(int d, long M, long nbits, MetricType metric, int bbs) {
    swigfaissJNI.IndexFastScan_init_fastscan(swigCPtr, this, d, M, nbits, metric.swigValue(), bbs);
  }

  /**
   * Arrays are raw native buffers. A null params becomes address 0, and the params object itself
   * is also passed along with its address.
   */
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    swigfaissJNI.IndexFastScan_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  /**
   * Calls a separate native entry that takes no search parameters.
   */
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexFastScan_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }

  public void compute_codes(SWIGTYPE_p_unsigned_char codes, int n, SWIGTYPE_p_float x) {
    swigfaissJNI.IndexFastScan_compute_codes(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(codes), n, SWIGTYPE_p_float.getCPtr(x));
  }

  public void compute_float_LUT(SWIGTYPE_p_float lut, int n, SWIGTYPE_p_float x) {
    swigfaissJNI.IndexFastScan_compute_float_LUT(swigCPtr, this, SWIGTYPE_p_float.getCPtr(lut), n, SWIGTYPE_p_float.getCPtr(x));
  }

  public void compute_quantized_LUT(int n, SWIGTYPE_p_float x, SWIGTYPE_p_unsigned_char lut, SWIGTYPE_p_float normalizers) {
    swigfaissJNI.IndexFastScan_compute_quantized_LUT(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_unsigned_char.getCPtr(lut), SWIGTYPE_p_float.getCPtr(normalizers));
  }

  /**
   * Unlike getCodes, this wrapper is created owning (true), so its delete frees the native packer.
   */
  public CodePacker get_CodePacker() {
    long cPtr = swigfaissJNI.IndexFastScan_get_CodePacker(swigCPtr, this);
    return (cPtr == 0) ? null : new CodePacker(cPtr, true);
  }

  /**
   * add_id is forwarded as given; the one-argument overload below calls a separate native entry
   * that omits it.
   */
  public void merge_from(Index otherIndex, int add_id) {
    swigfaissJNI.IndexFastScan_merge_from__SWIG_0(swigCPtr, this, Index.getCPtr(otherIndex), otherIndex, add_id);
  }

  public void merge_from(Index otherIndex) {
    swigfaissJNI.IndexFastScan_merge_from__SWIG_1(swigCPtr, this, Index.getCPtr(otherIndex), otherIndex);
  }

}
