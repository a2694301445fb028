/*
 * Holds a native timer that keeps named double totals and is reached only by its address. The
 * public constructor creates and owns one. The protected constructor wraps an existing address,
 * owned or not; LSQTimerScope.getTimer uses it with ownership false. add, get and reset all act on
 * that one native state, and getT and setT expose the underlying map by address.
 */
package com.example.android.faiss;

public class LSQTimer {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected LSQTimer(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(LSQTimer obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected static long swigRelease(LSQTimer obj) {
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

    /**
     * Frees the native timer only when owned, then zeroes the address, so repeat calls do nothing,
     * including the one from finalize.
     */
    public synchronized void delete() {
        long cPtr = this.swigCPtr;
        if (cPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                swigfaissJNI.delete_LSQTimer(cPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public void setT(SWIGTYPE_p_std__unordered_mapT_std__string_double_t value) {
        // Only the map's address crosses over; a null value is sent as 0 through getCPtr.
        swigfaissJNI.LSQTimer_t_set(this.swigCPtr, this, SWIGTYPE_p_std__unordered_mapT_std__string_double_t.getCPtr(value));
    }

    public SWIGTYPE_p_std__unordered_mapT_std__string_double_t getT() {
        // Every call wraps the returned address in a new object, passing true as the flag
        // argument.
        return new SWIGTYPE_p_std__unordered_mapT_std__string_double_t(swigfaissJNI.LSQTimer_t_get(this.swigCPtr, this), true);
    }

    public LSQTimer() {
        // Creates the native timer and takes ownership, so delete or finalize frees it.
        this(swigfaissJNI.new_LSQTimer(), true);
    }

    public double get(String name) {
        return swigfaissJNI.LSQTimer_get(this.swigCPtr, this, name);
    }

    public void add(String name, double delta) {
        swigfaissJNI.LSQTimer_add(this.swigCPtr, this, name, delta);
    }

    public void reset() {
        swigfaissJNI.LSQTimer_reset(this.swigCPtr, this);
    }
}
