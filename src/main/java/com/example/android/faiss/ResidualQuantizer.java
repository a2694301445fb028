/*
 * Wraps a native residual quantizer, holding its address and forwarding training settings,
 * encoding, beam refinement and table-building calls through swigfaissJNI. It uses the same
 * ownership scheme as the coarse-quantizer wrapper: allocating constructors own the native object,
 * getters for object members return non-owning views, and delete frees only what is owned before
 * passing on to the base class. Enum settings cross the boundary as their int swigValue and come
 * back through swigToEnum. The Train_* and Skip_codebook_tables constants are ints fetched from
 * native code once, when the class initializes.
 */
package com.example.android.faiss;

public class ResidualQuantizer extends AdditiveQuantizer {
  /**
   * Address as seen by this class; the base class holds its own upcast copy.
   */
  private transient long swigCPtr;

  protected ResidualQuantizer(long cPtr, boolean cMemoryOwn) {
    // The address is upcast before it goes to the base class, so base-class native calls receive a
    // pointer of their own type.
    super(swigfaissJNI.ResidualQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ResidualQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(ResidualQuantizer obj) {
    long ptr = 0;
    if (obj != null) {
      // Throws rather than hand out an address this wrapper does not own.
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Example: for an owning wrapper at address P, the flag is cleared, delete then zeroes
      // swigCPtr without freeing anything, and P is returned to the new owner.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  public synchronized void delete() {
    // A zero pointer means the object was already deleted or released, so repeat calls skip the
    // native free.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_ResidualQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Takes a raw int with no check on the Java side.
   */
  public void setTrain_type(int value) {
    swigfaissJNI.ResidualQuantizer_train_type_set(swigCPtr, this, value);
  }

  public int getTrain_type() {
    return swigfaissJNI.ResidualQuantizer_train_type_get(swigCPtr, this);
  }

  public void setNiter_codebook_refine(int value) {
    swigfaissJNI.ResidualQuantizer_niter_codebook_refine_set(swigCPtr, this, value);
  }

  public int getNiter_codebook_refine() {
    return swigfaissJNI.ResidualQuantizer_niter_codebook_refine_get(swigCPtr, this);
  }

  public void setMax_beam_size(int value) {
    swigfaissJNI.ResidualQuantizer_max_beam_size_set(swigCPtr, this, value);
  }

  public int getMax_beam_size() {
    return swigfaissJNI.ResidualQuantizer_max_beam_size_get(swigCPtr, this);
  }

  public void setUse_beam_LUT(int value) {
    swigfaissJNI.ResidualQuantizer_use_beam_LUT_set(swigCPtr, this, value);
  }

  public int getUse_beam_LUT() {
    return swigfaissJNI.ResidualQuantizer_use_beam_LUT_get(swigCPtr, this);
  }

  public void setApprox_topk_mode(ApproxTopK_mode_t value) {
    // Passes the enum's swigValue, so a null value throws NullPointerException here before any
    // native call.
    swigfaissJNI.ResidualQuantizer_approx_topk_mode_set(swigCPtr, this, value.swigValue());
  }

  public ApproxTopK_mode_t getApprox_topk_mode() {
    // Maps the native int back to the Java enum through swigToEnum.
    return ApproxTopK_mode_t.swigToEnum(swigfaissJNI.ResidualQuantizer_approx_topk_mode_get(swigCPtr, this));
  }

  public void setCp(ProgressiveDimClusteringParameters value) {
    swigfaissJNI.ResidualQuantizer_cp_set(swigCPtr, this, ProgressiveDimClusteringParameters.getCPtr(value), value);
  }

  public ProgressiveDimClusteringParameters getCp() {
    long cPtr = swigfaissJNI.ResidualQuantizer_cp_get(swigCPtr, this);
    // The returned view does not own the native member, so deleting it never frees the parameters;
    // a zero address yields null.
    return (cPtr == 0) ? null : new ProgressiveDimClusteringParameters(cPtr, false);
  }

  public void setAssign_index_factory(ProgressiveDimIndexFactory value) {
    swigfaissJNI.ResidualQuantizer_assign_index_factory_set(swigCPtr, this, ProgressiveDimIndexFactory.getCPtr(value), value);
  }

  public ProgressiveDimIndexFactory getAssign_index_factory() {
    long cPtr = swigfaissJNI.ResidualQuantizer_assign_index_factory_get(swigCPtr, this);
    // Same non-owning pattern as getCp.
    return (cPtr == 0) ? null : new ProgressiveDimIndexFactory(cPtr, false);
  }

  public ResidualQuantizer(long d, UInt64Vector nbits, AdditiveQuantizer.Search_type_t search_type) {
    // Each constructor owns its new native object; nbits is read by address, so a null vector
    // reaches native code as zero, while a null search_type throws in Java.
    this(swigfaissJNI.new_ResidualQuantizer__SWIG_0(d, UInt64Vector.getCPtr(nbits), nbits, search_type.swigValue()), true);
  }

  public ResidualQuantizer(long d, UInt64Vector nbits) {
    this(swigfaissJNI.new_ResidualQuantizer__SWIG_1(d, UInt64Vector.getCPtr(nbits), nbits), true);
  }

  public ResidualQuantizer(long d, long M, long nbits, AdditiveQuantizer.Search_type_t search_type) {
    // M and nbits are passed as plain longs here instead of through a UInt64Vector.
    this(swigfaissJNI.new_ResidualQuantizer__SWIG_2(d, M, nbits, search_type.swigValue()), true);
  }

  public ResidualQuantizer(long d, long M, long nbits) {
    this(swigfaissJNI.new_ResidualQuantizer__SWIG_3(d, M, nbits), true);
  }

  public ResidualQuantizer() {
    this(swigfaissJNI.new_ResidualQuantizer__SWIG_4(), true);
  }

  public void initialize_from(ResidualQuantizer other, int skip_M) {
    // skip_M is forwarded unchanged; the overload below omits it and leaves it to the native
    // default.
    swigfaissJNI.ResidualQuantizer_initialize_from__SWIG_0(swigCPtr, this, ResidualQuantizer.getCPtr(other), other, skip_M);
  }

  public void initialize_from(ResidualQuantizer other) {
    swigfaissJNI.ResidualQuantizer_initialize_from__SWIG_1(swigCPtr, this, ResidualQuantizer.getCPtr(other), other);
  }

  public float retrain_AQ_codebook(long n, SWIGTYPE_p_float x) {
    // Returns the float reported by native code; x travels only as an address, so its length is
    // not checked on the Java side.
    return swigfaissJNI.ResidualQuantizer_retrain_AQ_codebook(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x));
  }

  public void compute_codes_add_centroids(SWIGTYPE_p_float x, SWIGTYPE_p_unsigned_char codes, long n, SWIGTYPE_p_float centroids) {
    swigfaissJNI.ResidualQuantizer_compute_codes_add_centroids__SWIG_0(swigCPtr, this, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_unsigned_char.getCPtr(codes), n, SWIGTYPE_p_float.getCPtr(centroids));
  }

  public void compute_codes_add_centroids(SWIGTYPE_p_float x, SWIGTYPE_p_unsigned_char codes, long n) {
    // This overload omits centroids and leaves that argument to the native side.
    swigfaissJNI.ResidualQuantizer_compute_codes_add_centroids__SWIG_1(swigCPtr, this, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_unsigned_char.getCPtr(codes), n);
  }

  public void refine_beam(long n, long beam_size, SWIGTYPE_p_float residuals, int new_beam_size, SWIGTYPE_p_int new_codes, SWIGTYPE_p_float new_residuals, SWIGTYPE_p_float new_distances) {
    // The shorter overloads drop trailing arguments from the right; every buffer travels as a bare
    // address with no size check in Java.
    swigfaissJNI.ResidualQuantizer_refine_beam__SWIG_0(swigCPtr, this, n, beam_size, SWIGTYPE_p_float.getCPtr(residuals), new_beam_size, SWIGTYPE_p_int.getCPtr(new_codes), SWIGTYPE_p_float.getCPtr(new_residuals), SWIGTYPE_p_float.getCPtr(new_distances));
  }

  public void refine_beam(long n, long beam_size, SWIGTYPE_p_float residuals, int new_beam_size, SWIGTYPE_p_int new_codes, SWIGTYPE_p_float new_residuals) {
    swigfaissJNI.ResidualQuantizer_refine_beam__SWIG_1(swigCPtr, this, n, beam_size, SWIGTYPE_p_float.getCPtr(residuals), new_beam_size, SWIGTYPE_p_int.getCPtr(new_codes), SWIGTYPE_p_float.getCPtr(new_residuals));
  }

  public void refine_beam(long n, long beam_size, SWIGTYPE_p_float residuals, int new_beam_size, SWIGTYPE_p_int new_codes) {
    swigfaissJNI.ResidualQuantizer_refine_beam__SWIG_2(swigCPtr, this, n, beam_size, SWIGTYPE_p_float.getCPtr(residuals), new_beam_size, SWIGTYPE_p_int.getCPtr(new_codes));
  }

  public void refine_beam_LUT(long n, SWIGTYPE_p_float query_norms, SWIGTYPE_p_float query_cp, int new_beam_size, SWIGTYPE_p_int new_codes, SWIGTYPE_p_float new_distances) {
    // Takes query_norms and query_cp where refine_beam takes residuals; the shorter overload omits
    // new_distances.
    swigfaissJNI.ResidualQuantizer_refine_beam_LUT__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(query_norms), SWIGTYPE_p_float.getCPtr(query_cp), new_beam_size, SWIGTYPE_p_int.getCPtr(new_codes), SWIGTYPE_p_float.getCPtr(new_distances));
  }

  public void refine_beam_LUT(long n, SWIGTYPE_p_float query_norms, SWIGTYPE_p_float query_cp, int new_beam_size, SWIGTYPE_p_int new_codes) {
    swigfaissJNI.ResidualQuantizer_refine_beam_LUT__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(query_norms), SWIGTYPE_p_float.getCPtr(query_cp), new_beam_size, SWIGTYPE_p_int.getCPtr(new_codes));
  }

  public long memory_per_point(int beam_size) {
    // Returns the native result as a long; the overload with no arguments leaves beam_size to
    // native code.
    return swigfaissJNI.ResidualQuantizer_memory_per_point__SWIG_0(swigCPtr, this, beam_size);
  }

  public long memory_per_point() {
    return swigfaissJNI.ResidualQuantizer_memory_per_point__SWIG_1(swigCPtr, this);
  }

  public void compute_codebook_tables() {
    // Acts only on native state; no field of this wrapper changes.
    swigfaissJNI.ResidualQuantizer_compute_codebook_tables(swigCPtr, this);
  }

  public void setCodebook_cross_products(Float32Vector value) {
    swigfaissJNI.ResidualQuantizer_codebook_cross_products_set(swigCPtr, this, Float32Vector.getCPtr(value), value);
  }

  public Float32Vector getCodebook_cross_products() {
    long cPtr = swigfaissJNI.ResidualQuantizer_codebook_cross_products_get(swigCPtr, this);
    // The returned vector does not own its native memory, so deleting it leaves the member intact.
    return (cPtr == 0) ? null : new Float32Vector(cPtr, false);
  }

  public void setCent_norms(Float32Vector value) {
    swigfaissJNI.ResidualQuantizer_cent_norms_set(swigCPtr, this, Float32Vector.getCPtr(value), value);
  }

  public Float32Vector getCent_norms() {
    long cPtr = swigfaissJNI.ResidualQuantizer_cent_norms_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Float32Vector(cPtr, false);
  }

  /**
   * Read from the native library during class initialization, so the values match whatever library
   * is loaded.
   */
  public final static int Train_default = swigfaissJNI.ResidualQuantizer_Train_default_get();
  public final static int Train_progressive_dim = swigfaissJNI.ResidualQuantizer_Train_progressive_dim_get();
  public final static int Train_refine_codebook = swigfaissJNI.ResidualQuantizer_Train_refine_codebook_get();
  public final static int Train_top_beam = swigfaissJNI.ResidualQuantizer_Train_top_beam_get();
  public final static int Skip_codebook_tables = swigfaissJNI.ResidualQuantizer_Skip_codebook_tables_get();

}
