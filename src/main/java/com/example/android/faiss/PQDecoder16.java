/*
 * Wraps a native decoder built from a byte-code pointer and a bit count. It exposes the decoder's
 * code pointer and a decode call that returns a long. The static nbits constant is read from
 * native once, when the class loads.
 */
package com.example.android.faiss;

public class PQDecoder16 {
    /**
     * Set only in the static initializer, so it stays fixed for the life of the class. The
     * constructor's nbits parameter shadows it.
     */
    public static final int nbits;
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected PQDecoder16(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(PQDecoder16 obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    /**
     * Hands the native decoder to the caller. The ownership flag is cleared before delete so the
     * pointer is returned unfreed. A non-owned decoder throws.
     */
    protected static long swigRelease(PQDecoder16 obj) {
        long ptr = 0L;
        if (obj != null) {
            if (!obj.swigCMemOwn) {
                throw new RuntimeException("Cannot release ownership as memory is not owned");
            }

            ptr = obj.swigCPtr;
            obj.swigCMemOwn = false;
            obj.delete();
        }

        return ptr;
    }

    protected void finalize() {
        this.delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                swigfaissJNI.delete_PQDecoder16(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }
    }

    public void setCode(SWIGTYPE_p_unsigned_short value) {
        swigfaissJNI.PQDecoder16_code_set(this.swigCPtr, this, SWIGTYPE_p_unsigned_short.getCPtr(value));
    }

    /**
     * Returns a non-owning view of the code pointer, or null for 0.
     */
    public SWIGTYPE_p_unsigned_short getCode() {
        long cPtr = swigfaissJNI.PQDecoder16_code_get(this.swigCPtr, this);
        return cPtr == 0L ? null : new SWIGTYPE_p_unsigned_short(cPtr, false);
    }

    /**
     * Creates an owning decoder from the raw pointer held by code and the given bit count.
     */
    public PQDecoder16(SWIGTYPE_p_unsigned_char code, int nbits) {
        this(swigfaissJNI.new_PQDecoder16(SWIGTYPE_p_unsigned_char.getCPtr(code), nbits), true);
    }

    public long decode() {
        return swigfaissJNI.PQDecoder16_decode(this.swigCPtr, this);
    }

    static {
        // Runs at class load, so class initialization fails if the native library cannot serve
        // this call.
        nbits = swigfaissJNI.PQDecoder16_nbits_get();
    }
}
