/*
 * Java handle to a native scanner over binary codes. Each method forwards the handle and raw
 * addresses to JNI, and getCPtr turns a null wrapper into address 0. Memory is freed through
 * delete, either when it is called directly or from finalize during garbage collection. Because
 * delete zeroes swigCPtr, any later call is a no-op.
 */
package com.example.android.faiss;

public class BinaryInvertedListScanner {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected BinaryInvertedListScanner(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BinaryInvertedListScanner obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Gives the native pointer to the caller and clears ownership, so the delete call that follows
   * frees nothing. Releasing a non-owning wrapper throws.
   */
  protected static long swigRelease(BinaryInvertedListScanner obj) {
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
   * Fallback cleanup when delete was never called; once the pointer has been zeroed this does
   * nothing.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that concurrent calls cannot free the same native object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_BinaryInvertedListScanner(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void set_query(SWIGTYPE_p_unsigned_char query_vector) {
    swigfaissJNI.BinaryInvertedListScanner_set_query(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(query_vector));
  }

  public void set_list(int list_no, short coarse_dis) {
    swigfaissJNI.BinaryInvertedListScanner_set_list(swigCPtr, this, list_no, coarse_dis);
  }

  public long distance_to_code(SWIGTYPE_p_unsigned_char code) {
    return swigfaissJNI.BinaryInvertedListScanner_distance_to_code(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(code));
  }

  /**
   * The codes, ids, distances and labels buffers are passed as bare addresses, and the native
   * count comes back as a long.
   */
  public long scan_codes(long n, SWIGTYPE_p_unsigned_char codes, SWIGTYPE_p_long ids, SWIGTYPE_p_int distances, SWIGTYPE_p_long labels, long k) {
    return swigfaissJNI.BinaryInvertedListScanner_scan_codes(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(codes), SWIGTYPE_p_long.getCPtr(ids), SWIGTYPE_p_int.getCPtr(distances), SWIGTYPE_p_long.getCPtr(labels), k);
  }

  /**
   * The result object is passed along with its address, which keeps it reachable while the native
   * call runs.
   */
  public void scan_codes_range(long n, SWIGTYPE_p_unsigned_char codes, SWIGTYPE_p_long ids, int radius, RangeQueryResult result) {
    swigfaissJNI.BinaryInvertedListScanner_scan_codes_range(swigCPtr, this, n, SWIGTYPE_p_unsigned_char.getCPtr(codes), SWIGTYPE_p_long.getCPtr(ids), radius, RangeQueryResult.getCPtr(result), result);
  }

}
