/*
 * Gives Java a handle to a native vector of ParameterRange entries. Each vector operation forwards
 * through swigfaissJNI on the pointer in swigCPtr. The public constructor creates an owning
 * wrapper, and delete or finalization frees it once, since the pointer is zeroed afterwards.
 */
package com.example.android.faiss;

public class ParameterRangeVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ParameterRangeVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ParameterRangeVector obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    /**
     * Gives the native vector to the caller. Clearing the flag before delete keeps the memory from
     * being freed, non-owned wrappers throw, and null returns 0.
     */
    protected static long swigRelease(ParameterRangeVector obj) {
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

    /**
     * Frees only when owned, and a second call finds a zero pointer and does nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                swigfaissJNI.delete_ParameterRangeVector(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }
    }

    public ParameterRangeVector() {
        this(swigfaissJNI.new_ParameterRangeVector(), true);
    }

    /**
     * Passes the element's pointer together with the element wrapper, keeping the element
     * reachable during the call.
     */
    public void push_back(ParameterRange element) {
        swigfaissJNI.ParameterRangeVector_push_back(this.swigCPtr, this, ParameterRange.getCPtr(element), element);
    }

    public void clear() {
        swigfaissJNI.ParameterRangeVector_clear(this.swigCPtr, this);
    }

    /**
     * Wraps the element storage pointer without ownership, or returns null when native reports 0.
     */
    public ParameterRange data() {
        long cPtr = swigfaissJNI.ParameterRangeVector_data(this.swigCPtr, this);
        return cPtr == 0L ? null : new ParameterRange(cPtr, false);
    }

    public long size() {
        return swigfaissJNI.ParameterRangeVector_size(this.swigCPtr, this);
    }

    /**
     * Unlike data(), this wrapper is marked as owning, so its delete or finalization treats the
     * native memory at that address as its to free.
     */
    public ParameterRange at(long n) {
        return new ParameterRange(swigfaissJNI.ParameterRangeVector_at(this.swigCPtr, this, n), true);
    }

    public void resize(long n) {
        swigfaissJNI.ParameterRangeVector_resize(this.swigCPtr, this, n);
    }

    /**
     * Both the pointer and the wrapper of other are passed, so other stays reachable while
     * contents are exchanged.
     */
    public void swap(ParameterRangeVector other) {
        swigfaissJNI.ParameterRangeVector_swap(this.swigCPtr, this, getCPtr(other), other);
    }
}
