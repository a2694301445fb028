/*
 * Wraps a native inverted-list iterator that Java reaches only by its raw address. Each public
 * method forwards that address and this object to swigfaissJNI. Iteration state lives entirely on
 * the native side, and the Java object holds no position. The ownership flag decides whether
 * delete, finalize or swigRelease frees the native iterator; after delete the stored address is 0.
 */
package com.example.android.faiss;

public class InvertedListsIterator {
    /**
     * True when this wrapper must free the native iterator; swigRelease and delete clear it first
     * so the free happens at most once.
     */
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected InvertedListsIterator(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(InvertedListsIterator obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    /**
     * Returns the address and leaves freeing to the caller: the flag is cleared before delete, so
     * delete only zeroes the pointer. A null object yields 0, and a non-owning one throws.
     */
    protected static long swigRelease(InvertedListsIterator obj) {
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

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        long cPtr = this.swigCPtr;
        if (cPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                swigfaissJNI.delete_InvertedListsIterator(cPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public boolean is_available() {
        return swigfaissJNI.InvertedListsIterator_is_available(this.swigCPtr, this);
    }

    public void next() {
        swigfaissJNI.InvertedListsIterator_next(this.swigCPtr, this);
    }

    public SWIGTYPE_p_std__pairT_long_unsigned_char_const_p_t get_id_and_codes() {
        // Each call builds a fresh wrapper around the address the native getter returns, passing
        // true as the flag argument.
        return new SWIGTYPE_p_std__pairT_long_unsigned_char_const_p_t(swigfaissJNI.InvertedListsIterator_get_id_and_codes(this.swigCPtr, this), true);
    }
}
