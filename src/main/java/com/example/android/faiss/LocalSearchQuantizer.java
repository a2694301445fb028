/*
 * Exposes a native local-search additive quantizer to Java. Fields such as K, the iteration
 * counts, p, lambd, chunk_size, random_seed and nperts are read and written directly on the native
 * object. The remaining methods forward raw buffer addresses plus counts, so data never passes
 * through Java arrays. Callers hand in pointer wrappers for floats, bytes, ints and a std::mt19937
 * generator, and native code reads and writes through those wrappers. Ownership and teardown
 * follow the same flag-and-address pattern as LocalSearchCoarseQuantizer, and the base
 * AdditiveQuantizer is built from the upcast address.
 */
package com.example.android.faiss;

public class LocalSearchQuantizer extends AdditiveQuantizer {
    /**
     * Address of the derived native object; the base class stores its own converted address.
     */
    private transient long swigCPtr;

    protected LocalSearchQuantizer(long cPtr, boolean cMemoryOwn) {
        // Keeping the unconverted address here lets this class's calls reach members that the base
        // view lacks.
        super(swigfaissJNI.LocalSearchQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(LocalSearchQuantizer obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    /**
     * Hands back the derived address and clears the shared flag, so neither level frees the object
     * afterwards; a non-owning object throws.
     */
    protected static long swigRelease(LocalSearchQuantizer obj) {
        long ptr = 0;
        if (obj != null) {
            if (obj.swigCMemOwn) {
                ptr = obj.swigCPtr;
                obj.swigCMemOwn = false;
                obj.delete();
            } else {
                throw new RuntimeException("Cannot release ownership as memory is not owned");
            }
        }
        return ptr;
    }

    /**
     * Frees through the derived native destructor only when owned, and clears the shared flag
     * before super.delete runs, so the base level sees it as false.
     */
    public synchronized void delete() {
        long cPtr = this.swigCPtr;
        if (cPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                swigfaissJNI.delete_LocalSearchQuantizer(cPtr);
            }
            this.swigCPtr = 0;
        }
        super.delete();
    }

    /**
     * Each setter writes the native field at once, and the next native method that reads that
     * field sees the new value; getters read it back on every call.
     */
    public void setK(long value) {
        swigfaissJNI.LocalSearchQuantizer_K_set(this.swigCPtr, this, value);
    }

    public long getK() {
        return swigfaissJNI.LocalSearchQuantizer_K_get(this.swigCPtr, this);
    }

    public void setTrain_iters(long value) {
        swigfaissJNI.LocalSearchQuantizer_train_iters_set(this.swigCPtr, this, value);
    }

    public long getTrain_iters() {
        return swigfaissJNI.LocalSearchQuantizer_train_iters_get(this.swigCPtr, this);
    }

    public void setEncode_ils_iters(long value) {
        swigfaissJNI.LocalSearchQuantizer_encode_ils_iters_set(this.swigCPtr, this, value);
    }

    public long getEncode_ils_iters() {
        return swigfaissJNI.LocalSearchQuantizer_encode_ils_iters_get(this.swigCPtr, this);
    }

    public void setTrain_ils_iters(long value) {
        swigfaissJNI.LocalSearchQuantizer_train_ils_iters_set(this.swigCPtr, this, value);
    }

    public long getTrain_ils_iters() {
        return swigfaissJNI.LocalSearchQuantizer_train_ils_iters_get(this.swigCPtr, this);
    }

    public void setIcm_iters(long value) {
        swigfaissJNI.LocalSearchQuantizer_icm_iters_set(this.swigCPtr, this, value);
    }

    public long getIcm_iters() {
        return swigfaissJNI.LocalSearchQuantizer_icm_iters_get(this.swigCPtr, this);
    }

    public void setP(float value) {
        swigfaissJNI.LocalSearchQuantizer_p_set(this.swigCPtr, this, value);
    }

    public float getP() {
        return swigfaissJNI.LocalSearchQuantizer_p_get(this.swigCPtr, this);
    }

    public void setLambd(float value) {
        swigfaissJNI.LocalSearchQuantizer_lambd_set(this.swigCPtr, this, value);
    }

    public float getLambd() {
        return swigfaissJNI.LocalSearchQuantizer_lambd_get(this.swigCPtr, this);
    }

    public void setChunk_size(long value) {
        swigfaissJNI.LocalSearchQuantizer_chunk_size_set(this.swigCPtr, this, value);
    }

    public long getChunk_size() {
        return swigfaissJNI.LocalSearchQuantizer_chunk_size_get(this.swigCPtr, this);
    }

    public void setRandom_seed(int value) {
        swigfaissJNI.LocalSearchQuantizer_random_seed_set(this.swigCPtr, this, value);
    }

    public int getRandom_seed() {
        return swigfaissJNI.LocalSearchQuantizer_random_seed_get(this.swigCPtr, this);
    }

    public void setNperts(long value) {
        swigfaissJNI.LocalSearchQuantizer_nperts_set(this.swigCPtr, this, value);
    }

    public long getNperts() {
        return swigfaissJNI.LocalSearchQuantizer_nperts_get(this.swigCPtr, this);
    }

    public void setIcm_encoder_factory(IcmEncoderFactory value) {
        // A null value stores address 0; the getter wraps the stored address without ownership, so
        // deleting that wrapper leaves the factory in place.
        swigfaissJNI.LocalSearchQuantizer_icm_encoder_factory_set(this.swigCPtr, this, IcmEncoderFactory.getCPtr(value), value);
    }

    public IcmEncoderFactory getIcm_encoder_factory() {
        long cPtr = swigfaissJNI.LocalSearchQuantizer_icm_encoder_factory_get(this.swigCPtr, this);
        return cPtr == 0 ? null : new IcmEncoderFactory(cPtr, false);
    }

    public void setUpdate_codebooks_with_double(boolean value) {
        swigfaissJNI.LocalSearchQuantizer_update_codebooks_with_double_set(this.swigCPtr, this, value);
    }

    public boolean getUpdate_codebooks_with_double() {
        return swigfaissJNI.LocalSearchQuantizer_update_codebooks_with_double_get(this.swigCPtr, this);
    }

    public LocalSearchQuantizer(long d, long M, long nbits, Search_type_t search_type) {
        // search_type.swigValue() converts the enum to the native integer; a null search_type
        // throws NullPointerException before the object exists.
        this(swigfaissJNI.new_LocalSearchQuantizer__SWIG_0(d, M, nbits, search_type.swigValue()), true);
    }

    public LocalSearchQuantizer(long d, long M, long nbits) {
        // The shorter overloads call native constructors that fill in the omitted arguments.
        this(swigfaissJNI.new_LocalSearchQuantizer__SWIG_1(d, M, nbits), true);
    }

    public LocalSearchQuantizer() {
        this(swigfaissJNI.new_LocalSearchQuantizer__SWIG_2(), true);
    }

    public void compute_codes_add_centroids(SWIGTYPE_p_float x, SWIGTYPE_p_unsigned_char codes, long n, SWIGTYPE_p_float centroids) {
        // Each pointer wrapper becomes an address through getCPtr, so a null wrapper is passed as
        // 0. Nothing here checks n against buffer sizes. This overload also passes centroids,
        // while the next one omits it.
        swigfaissJNI.LocalSearchQuantizer_compute_codes_add_centroids__SWIG_0(this.swigCPtr, this, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_unsigned_char.getCPtr(codes), n, SWIGTYPE_p_float.getCPtr(centroids));
    }

    public void compute_codes_add_centroids(SWIGTYPE_p_float x, SWIGTYPE_p_unsigned_char codes, long n) {
        swigfaissJNI.LocalSearchQuantizer_compute_codes_add_centroids__SWIG_1(this.swigCPtr, this, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_unsigned_char.getCPtr(codes), n);
    }

    /**
     * Codes here are int pointers, unlike the unsigned-char codes of compute_codes_add_centroids.
     * The same int form is taken by the encode steps, perturb_codes and evaluate.
     */
    public void update_codebooks(SWIGTYPE_p_float x, SWIGTYPE_p_int codes, long n) {
        swigfaissJNI.LocalSearchQuantizer_update_codebooks(this.swigCPtr, this, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_int.getCPtr(codes), n);
    }

    /**
     * gen goes over by address, so calls that share one generator wrapper advance one native
     * state.
     */
    public void icm_encode(SWIGTYPE_p_int codes, SWIGTYPE_p_float x, long n, long ils_iters, SWIGTYPE_p_std__mt19937 gen) {
        swigfaissJNI.LocalSearchQuantizer_icm_encode(this.swigCPtr, this, SWIGTYPE_p_int.getCPtr(codes), SWIGTYPE_p_float.getCPtr(x), n, ils_iters, SWIGTYPE_p_std__mt19937.getCPtr(gen));
    }

    /**
     * Unlike icm_encode, this takes a caller-supplied unaries buffer and a verbose flag.
     */
    public void icm_encode_impl(SWIGTYPE_p_int codes, SWIGTYPE_p_float x, SWIGTYPE_p_float unaries, SWIGTYPE_p_std__mt19937 gen, long n, long ils_iters, boolean verbose) {
        swigfaissJNI.LocalSearchQuantizer_icm_encode_impl(this.swigCPtr, this, SWIGTYPE_p_int.getCPtr(codes), SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_float.getCPtr(unaries), SWIGTYPE_p_std__mt19937.getCPtr(gen), n, ils_iters, verbose);
    }

    public void icm_encode_step(SWIGTYPE_p_int codes, SWIGTYPE_p_float unaries, SWIGTYPE_p_float binaries, long n, long n_iters) {
        // unaries and binaries are float pointers of the same kind that compute_unary_terms and
        // compute_binary_terms take.
        swigfaissJNI.LocalSearchQuantizer_icm_encode_step(this.swigCPtr, this, SWIGTYPE_p_int.getCPtr(codes), SWIGTYPE_p_float.getCPtr(unaries), SWIGTYPE_p_float.getCPtr(binaries), n, n_iters);
    }

    public void perturb_codes(SWIGTYPE_p_int codes, long n, SWIGTYPE_p_std__mt19937 gen) {
        swigfaissJNI.LocalSearchQuantizer_perturb_codes(this.swigCPtr, this, SWIGTYPE_p_int.getCPtr(codes), n, SWIGTYPE_p_std__mt19937.getCPtr(gen));
    }

    public void perturb_codebooks(float T, Float32Vector stddev, SWIGTYPE_p_std__mt19937 gen) {
        // stddev is sent both as its address and as the Float32Vector object; T is a plain float.
        swigfaissJNI.LocalSearchQuantizer_perturb_codebooks(this.swigCPtr, this, T, Float32Vector.getCPtr(stddev), stddev, SWIGTYPE_p_std__mt19937.getCPtr(gen));
    }

    public void compute_binary_terms(SWIGTYPE_p_float binaries) {
        swigfaissJNI.LocalSearchQuantizer_compute_binary_terms(this.swigCPtr, this, SWIGTYPE_p_float.getCPtr(binaries));
    }

    public void compute_unary_terms(SWIGTYPE_p_float x, SWIGTYPE_p_float unaries, long n) {
        swigfaissJNI.LocalSearchQuantizer_compute_unary_terms(this.swigCPtr, this, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_float.getCPtr(unaries), n);
    }

    public float evaluate(SWIGTYPE_p_int codes, SWIGTYPE_p_float x, long n, SWIGTYPE_p_float objs) {
        // This overload passes the extra objs address; both overloads return the native float
        // result unchanged.
        return swigfaissJNI.LocalSearchQuantizer_evaluate__SWIG_0(this.swigCPtr, this, SWIGTYPE_p_int.getCPtr(codes), SWIGTYPE_p_float.getCPtr(x), n, SWIGTYPE_p_float.getCPtr(objs));
    }

    public float evaluate(SWIGTYPE_p_int codes, SWIGTYPE_p_float x, long n) {
        return swigfaissJNI.LocalSearchQuantizer_evaluate__SWIG_1(this.swigCPtr, this, SWIGTYPE_p_int.getCPtr(codes), SWIGTYPE_p_float.getCPtr(x), n);
    }
}
