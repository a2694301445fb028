/*
 * Wraps a native fast-scan IVF index, exposing its configuration fields, lookup-table computation,
 * k-nearest search and range search through swigfaissJNI calls. Like the other wrappers it keeps
 * its own native address in swigCPtr and hands an upcast address to IndexIVF, while subclasses
 * such as IndexIVFAdditiveQuantizerFastScan add a further pointer of their own on top. swigCMemOwn
 * decides whether delete() frees the native object, and delete clears its own pointer before
 * chaining upward. Field setters write straight into the native object with no Java-side checks,
 * so values take effect for the next native call that reads them.
 */
package com.example.android.faiss;

public class IndexIVFFastScan extends IndexIVF {
  /**
   * Address of the native object as this type; 0 after delete().
   */
  private transient long swigCPtr;

  protected IndexIVFFastScan(long cPtr, boolean cMemoryOwn) {
    // Upcast so the IndexIVF wrapper receives the address of the base part of the same native
    // object.
    super(swigfaissJNI.IndexIVFFastScan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFFastScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the native address and makes the caller responsible for freeing it, emptying the
   * wrapper. Null gives 0, and a non-owning wrapper throws RuntimeException.
   */
  protected static long swigRelease(IndexIVFFastScan obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Clearing ownership first turns the following delete() into a pointer reset only.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  /**
   * synchronized so concurrent calls cannot both pass the nonzero check and free twice. When
   * reached through a subclass's delete(), that subclass has already cleared swigCMemOwn, so here
   * only the pointer is reset and the object is not freed a second time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIVFFastScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Each getter and setter below goes to the native object on every call; nothing is cached in
   * Java, so a get always reflects the latest native value.
   */
  public void setBbs(int value) {
    swigfaissJNI.IndexIVFFastScan_bbs_set(swigCPtr, this, value);
  }

  public int getBbs() {
    return swigfaissJNI.IndexIVFFastScan_bbs_get(swigCPtr, this);
  }

  public void setM(long value) {
    swigfaissJNI.IndexIVFFastScan_M_set(swigCPtr, this, value);
  }

  public long getM() {
    return swigfaissJNI.IndexIVFFastScan_M_get(swigCPtr, this);
  }

  public void setNbits(long value) {
    swigfaissJNI.IndexIVFFastScan_nbits_set(swigCPtr, this, value);
  }

  public long getNbits() {
    return swigfaissJNI.IndexIVFFastScan_nbits_get(swigCPtr, this);
  }

  public void setKsub(long value) {
    swigfaissJNI.IndexIVFFastScan_ksub_set(swigCPtr, this, value);
  }

  public long getKsub() {
    return swigfaissJNI.IndexIVFFastScan_ksub_get(swigCPtr, this);
  }

  public void setM2(long value) {
    swigfaissJNI.IndexIVFFastScan_M2_set(swigCPtr, this, value);
  }

  public long getM2() {
    return swigfaissJNI.IndexIVFFastScan_M2_get(swigCPtr, this);
  }

  public void setImplem(int value) {
    swigfaissJNI.IndexIVFFastScan_implem_set(swigCPtr, this, value);
  }

  public int getImplem() {
    return swigfaissJNI.IndexIVFFastScan_implem_get(swigCPtr, this);
  }

  public void setSkip(int value) {
    swigfaissJNI.IndexIVFFastScan_skip_set(swigCPtr, this, value);
  }

  public int getSkip() {
    return swigfaissJNI.IndexIVFFastScan_skip_get(swigCPtr, this);
  }

  public void setQbs(int value) {
    swigfaissJNI.IndexIVFFastScan_qbs_set(swigCPtr, this, value);
  }

  public int getQbs() {
    return swigfaissJNI.IndexIVFFastScan_qbs_get(swigCPtr, this);
  }

  public void setQbs2(long value) {
    swigfaissJNI.IndexIVFFastScan_qbs2_set(swigCPtr, this, value);
  }

  public long getQbs2() {
    return swigfaissJNI.IndexIVFFastScan_qbs2_get(swigCPtr, this);
  }

  /**
   * Sets up the fast-scan parameters on the existing native object; a null metric throws
   * NullPointerException in swigValue() before the native call.
   */
  public void init_fastscan(long M, long nbits, long nlist, MetricType metric, int bbs) {
    swigfaissJNI.IndexIVFFastScan_init_fastscan(swigCPtr, this, M, nbits, nlist, metric.swigValue(), bbs);
  }

  public void init_code_packer() {
    swigfaissJNI.IndexIVFFastScan_init_code_packer(swigCPtr, this);
  }

  /**
   * Stores only value's address; its wrapper keeps its ownership flag, so the Java side may still
   * free that memory.
   */
  public void setOrig_invlists(InvertedLists value) {
    swigfaissJNI.IndexIVFFastScan_orig_invlists_set(swigCPtr, this, InvertedLists.getCPtr(value), value);
  }

  public InvertedLists getOrig_invlists() {
    long cPtr = swigfaissJNI.IndexIVFFastScan_orig_invlists_get(swigCPtr, this);
    // Returns a non-owning view, or null when the native field is null; deleting the view never
    // frees the lists.
    return (cPtr == 0) ? null : new InvertedLists(cPtr, false);
  }

  public boolean lookup_table_is_3d() {
    return swigfaissJNI.IndexIVFFastScan_lookup_table_is_3d(swigCPtr, this);
  }

  /**
   * dis_tables and biases are caller-owned AlignedTableFloat32 objects passed by address, so the
   * native side fills their storage for the n queries in x and their coarse assignments.
   */
  public void compute_LUT(long n, SWIGTYPE_p_float x, SWIGTYPE_p_long coarse_ids, SWIGTYPE_p_float coarse_dis, AlignedTableFloat32 dis_tables, AlignedTableFloat32 biases) {
    swigfaissJNI.IndexIVFFastScan_compute_LUT(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_long.getCPtr(coarse_ids), SWIGTYPE_p_float.getCPtr(coarse_dis), AlignedTableFloat32.getCPtr(dis_tables), dis_tables, AlignedTableFloat32.getCPtr(biases), biases);
  }

  /**
   * Takes the same inputs as compute_LUT but fills 8-bit tables and 16-bit biases, plus a raw
   * normalizers float buffer the caller must supply.
   */
  public void compute_LUT_uint8(long n, SWIGTYPE_p_float x, SWIGTYPE_p_long coarse_ids, SWIGTYPE_p_float coarse_dis, AlignedTableUint8 dis_tables, AlignedTableUint16 biases, SWIGTYPE_p_float normalizers) {
    swigfaissJNI.IndexIVFFastScan_compute_LUT_uint8(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_long.getCPtr(coarse_ids), SWIGTYPE_p_float.getCPtr(coarse_dis), AlignedTableUint8.getCPtr(dis_tables), dis_tables, AlignedTableUint16.getCPtr(biases), biases, SWIGTYPE_p_float.getCPtr(normalizers));
  }

  /**
   * Output buffers hold k entries per query: n = 3 and k = 4 need 12 floats in distances and 12
   * entries in labels.
   */
  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels, SearchParameters params) {
    swigfaissJNI.IndexIVFFastScan_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), SearchParameters.getCPtr(params), params);
  }

  public void search(int n, SWIGTYPE_p_float x, int k, SWIGTYPE_p_float distances, SWIGTYPE_p_long labels) {
    swigfaissJNI.IndexIVFFastScan_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), k, SWIGTYPE_p_float.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels));
  }

  /**
   * Results for all n queries land in result, which the caller creates and keeps; radius is passed
   * as a float.
   */
  public void range_search(int n, SWIGTYPE_p_float x, float radius, RangeSearchResult result, SearchParameters params) {
    swigfaissJNI.IndexIVFFastScan_range_search__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), radius, RangeSearchResult.getCPtr(result), result, SearchParameters.getCPtr(params), params);
  }

  public void range_search(int n, SWIGTYPE_p_float x, float radius, RangeSearchResult result) {
    swigfaissJNI.IndexIVFFastScan_range_search__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), radius, RangeSearchResult.getCPtr(result), result);
  }

  public void reconstruct_orig_invlists() {
    swigfaissJNI.IndexIVFFastScan_reconstruct_orig_invlists(swigCPtr, this);
  }

}
