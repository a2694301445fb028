/*
 * Wraps a native product additive quantizer in a Java object that holds its address, and every
 * method passes swigCPtr and this to a swigfaissJNI entry point without doing any work in Java.
 * The constructor gives the parent class the address upcast to its base type while this class
 * keeps the raw one, so each level of the hierarchy calls native code with the pointer it expects.
 * Ownership is tracked by the inherited swigCMemOwn flag, which both delete() and swigRelease()
 * clear before a native free could happen twice.
 */
package com.example.android.faiss;

public class ProductAdditiveQuantizer extends AdditiveQuantizer {
  /**
   * Raw native address used for this class's own JNI calls; it is 0 once delete() has run, after
   * which a forwarding call hands the native side a zero address.
   */
  private transient long swigCPtr;

  protected ProductAdditiveQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.ProductAdditiveQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Yields 0 for a null wrapper, so passing null where a native object is expected gives the
   * native side a zero address instead of throwing in Java.
   */
  protected static long getCPtr(ProductAdditiveQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers ownership to the caller: the flag is cleared before delete(), so delete() only
   * zeroes the Java pointers and the returned address stays live; throws when this wrapper never
   * owned the memory.
   */
  protected static long swigRelease(ProductAdditiveQuantizer obj) {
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
   * Frees the native object only while this wrapper owns it, then chains to the parent; the flag
   * is already false when super.delete() runs, so the parent only zeroes its own pointer and the
   * object is freed once. Synchronized so two concurrent calls cannot both reach the native free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_ProductAdditiveQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setNsplits(long value) {
    swigfaissJNI.ProductAdditiveQuantizer_nsplits_set(swigCPtr, this, value);
  }

  public long getNsplits() {
    return swigfaissJNI.ProductAdditiveQuantizer_nsplits_get(swigCPtr, this);
  }

  public void setQuantizers(SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t value) {
    swigfaissJNI.ProductAdditiveQuantizer_quantizers_set(swigCPtr, this, SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t.getCPtr(value));
  }

  /**
   * Returns a non-owning wrapper (flag false), so deleting it frees nothing; null when the native
   * getter returns 0.
   */
  public SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t getQuantizers() {
    long cPtr = swigfaissJNI.ProductAdditiveQuantizer_quantizers_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t(cPtr, false);
  }

  /**
   * search_type.swigValue() is evaluated before the native constructor, so a null search_type
   * throws NullPointerException and no native object is created; the new object is owned by this
   * wrapper.
   */
  public ProductAdditiveQuantizer(long d, SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t aqs, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_ProductAdditiveQuantizer__SWIG_0(d, SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t.getCPtr(aqs), search_type.swigValue()), true);
  }

  public ProductAdditiveQuantizer(long d, SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t aqs) {
    this(swigfaissJNI.new_ProductAdditiveQuantizer__SWIG_1(d, SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t.getCPtr(aqs)), true);
  }

  public ProductAdditiveQuantizer() {
    this(swigfaissJNI.new_ProductAdditiveQuantizer__SWIG_2(), true);
  }

  public void init(long d, SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t aqs, AdditiveQuantizer.Search_type_t search_type) {
    swigfaissJNI.ProductAdditiveQuantizer_init(swigCPtr, this, d, SWIGTYPE_p_std__vectorT_faiss__AdditiveQuantizer_p_t.getCPtr(aqs), search_type.swigValue());
  }

  /**
   * The returned AdditiveQuantizer is built with ownership false, so calling delete() on it does
   * not free the sub-quantizer; null when the native side returns 0.
   */
  public AdditiveQuantizer subquantizer(long m) {
    long cPtr = swigfaissJNI.ProductAdditiveQuantizer_subquantizer(swigCPtr, this, m);
    return (cPtr == 0) ? null : new AdditiveQuantizer(cPtr, false);
  }

  public void compute_codes_add_centroids(SWIGTYPE_p_float x, SWIGTYPE_p_unsigned_char codes, long n, SWIGTYPE_p_float centroids) {
    swigfaissJNI.ProductAdditiveQuantizer_compute_codes_add_centroids__SWIG_0(swigCPtr, this, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_unsigned_char.getCPtr(codes), n, SWIGTYPE_p_float.getCPtr(centroids));
  }

  /**
   * Overload without centroids; it calls its own native entry point rather than passing a zero
   * centroids address.
   */
  public void compute_codes_add_centroids(SWIGTYPE_p_float x, SWIGTYPE_p_unsigned_char codes, long n) {
    swigfaissJNI.ProductAdditiveQuantizer_compute_codes_add_centroids__SWIG_1(swigCPtr, this, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_unsigned_char.getCPtr(codes), n);
  }

  public void compute_unpacked_codes(SWIGTYPE_p_float x, SWIGTYPE_p_int codes, long n, SWIGTYPE_p_float centroids) {
    swigfaissJNI.ProductAdditiveQuantizer_compute_unpacked_codes__SWIG_0(swigCPtr, this, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_int.getCPtr(codes), n, SWIGTYPE_p_float.getCPtr(centroids));
  }

  public void compute_unpacked_codes(SWIGTYPE_p_float x, SWIGTYPE_p_int codes, long n) {
    swigfaissJNI.ProductAdditiveQuantizer_compute_unpacked_codes__SWIG_1(swigCPtr, this, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_int.getCPtr(codes), n);
  }

  public void decode_unpacked(SWIGTYPE_p_int codes, SWIGTYPE_p_float x, long n, int ld_codes) {
    swigfaissJNI.ProductAdditiveQuantizer_decode_unpacked__SWIG_0(swigCPtr, this, SWIGTYPE_p_int.getCPtr(codes), SWIGTYPE_p_float.getCPtr(x), n, ld_codes);
  }

  public void decode_unpacked(SWIGTYPE_p_int codes, SWIGTYPE_p_float x, long n) {
    swigfaissJNI.ProductAdditiveQuantizer_decode_unpacked__SWIG_1(swigCPtr, this, SWIGTYPE_p_int.getCPtr(codes), SWIGTYPE_p_float.getCPtr(x), n);
  }

  public void compute_LUT(long n, SWIGTYPE_p_float xq, SWIGTYPE_p_float LUT, float alpha, int ld_lut) {
    swigfaissJNI.ProductAdditiveQuantizer_compute_LUT__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(xq), SWIGTYPE_p_float.getCPtr(LUT), alpha, ld_lut);
  }

  public void compute_LUT(long n, SWIGTYPE_p_float xq, SWIGTYPE_p_float LUT, float alpha) {
    swigfaissJNI.ProductAdditiveQuantizer_compute_LUT__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(xq), SWIGTYPE_p_float.getCPtr(LUT), alpha);
  }

  public void compute_LUT(long n, SWIGTYPE_p_float xq, SWIGTYPE_p_float LUT) {
    swigfaissJNI.ProductAdditiveQuantizer_compute_LUT__SWIG_2(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(xq), SWIGTYPE_p_float.getCPtr(LUT));
  }

}
