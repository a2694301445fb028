/*
 * Gives Java a handle to a native vector whose elements are OnDiskOneList records. Each vector
 * operation forwards through swigfaissJNI using the pointer in swigCPtr. Wrappers made by the
 * public constructor own the native vector, and either delete or finalization frees it exactly
 * once, because the pointer is zeroed afterwards.
 */
package com.example.android.faiss;

public class OnDiskOneListVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected OnDiskOneListVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(OnDiskOneListVector obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    /**
     * Gives the native vector to the caller. Clearing the flag first makes delete only zero the
     * pointer. Non-owned wrappers throw, and null returns 0.
     */
    protected static long swigRelease(OnDiskOneListVector obj) {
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

    /**
     * Frees the native vector if it was never deleted explicitly.
     */
    protected void finalize() {
        this.delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                swigfaissJNI.delete_OnDiskOneListVector(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }
    }

    public OnDiskOneListVector() {
        this(swigfaissJNI.new_OnDiskOneListVector(), true);
    }

    public void push_back(OnDiskOneList element) {
        swigfaissJNI.OnDiskOneListVector_push_back(this.swigCPtr, this, OnDiskOneList.getCPtr(element), element);
    }

    public void clear() {
        swigfaissJNI.OnDiskOneListVector_clear(this.swigCPtr, this);
    }

    /**
     * Wraps the element storage pointer without ownership, or returns null when native reports 0.
     */
    public OnDiskOneList data() {
        long cPtr = swigfaissJNI.OnDiskOneListVector_data(this.swigCPtr, this);
        return cPtr == 0L ? null : new OnDiskOneList(cPtr, false);
    }

    public long size() {
        return swigfaissJNI.OnDiskOneListVector_size(this.swigCPtr, this);
    }

    /**
     * Unlike data(), this wrapper is marked as owning, so its own delete or finalization treats
     * the native memory as its to free.
     */
    public OnDiskOneList at(long n) {
        return new OnDiskOneList(swigfaissJNI.OnDiskOneListVector_at(this.swigCPtr, this, n), true);
    }

    public void resize(long n) {
        swigfaissJNI.OnDiskOneListVector_resize(this.swigCPtr, this, n);
    }

    /**
     * Passing both the pointer and the wrapper keeps other reachable while the contents are
     * exchanged.
     */
    public void swap(OnDiskOneListVector other) {
        swigfaissJNI.OnDiskOneListVector_swap(this.swigCPtr, this, getCPtr(other), other);
    }
}
