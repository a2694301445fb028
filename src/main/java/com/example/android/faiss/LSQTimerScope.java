/*
 * Wraps a native scope record that holds a start value t0, a name, a finished flag and a pointer
 * to an LSQTimer. The public constructor hands the timer's address and the name to native code.
 * finish then acts on that same record. Because the timer is held by address, getTimer returns a
 * wrapper that never frees it. Deleting or finalizing an owning LSQTimer frees the native timer
 * this scope still points at.
 */
package com.example.android.faiss;

public class LSQTimerScope {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected LSQTimerScope(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(LSQTimerScope obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected static long swigRelease(LSQTimerScope obj) {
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
                swigfaissJNI.delete_LSQTimerScope(cPtr);
            }
            this.swigCPtr = 0;
        }
    }

    /**
     * Getters and setters read or write the native field on each call; nothing is cached in Java.
     */
    public void setT0(double value) {
        swigfaissJNI.LSQTimerScope_t0_set(this.swigCPtr, this, value);
    }

    public double getT0() {
        return swigfaissJNI.LSQTimerScope_t0_get(this.swigCPtr, this);
    }

    public void setTimer(LSQTimer value) {
        // A null timer is sent as address 0.
        swigfaissJNI.LSQTimerScope_timer_set(this.swigCPtr, this, LSQTimer.getCPtr(value), value);
    }

    public LSQTimer getTimer() {
        long cPtr = swigfaissJNI.LSQTimerScope_timer_get(this.swigCPtr, this);
        // A 0 address maps to null; otherwise the wrapper does not own the timer, so deleting it
        // leaves the timer alone.
        return cPtr == 0 ? null : new LSQTimer(cPtr, false);
    }

    public void setName(String value) {
        swigfaissJNI.LSQTimerScope_name_set(this.swigCPtr, this, value);
    }

    public String getName() {
        return swigfaissJNI.LSQTimerScope_name_get(this.swigCPtr, this);
    }

    public void setFinished(boolean value) {
        swigfaissJNI.LSQTimerScope_finished_set(this.swigCPtr, this, value);
    }

    public boolean getFinished() {
        return swigfaissJNI.LSQTimerScope_finished_get(this.swigCPtr, this);
    }

    public LSQTimerScope(LSQTimer timer, String name) {
        // Passes the timer's address and object with the name; a null timer gives address 0. The
        // new native scope is owned by this wrapper.
        this(swigfaissJNI.new_LSQTimerScope(LSQTimer.getCPtr(timer), timer, name), true);
    }

    public void finish() {
        swigfaissJNI.LSQTimerScope_finish(this.swigCPtr, this);
    }
}
