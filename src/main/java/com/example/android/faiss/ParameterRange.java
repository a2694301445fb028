/*
 * Holds a named list of double values in native memory: a string name and a Float64Vector, each
 * read and written through swigfaissJNI. Public construction creates an owning wrapper that delete
 * or finalization frees once.
 */
package com.example.android.faiss;

public class ParameterRange {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ParameterRange(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ParameterRange obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    /**
     * Returns the pointer without freeing it after clearing ownership. Non-owned wrappers throw,
     * and null returns 0.
     */
    protected static long swigRelease(ParameterRange obj) {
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
                swigfaissJNI.delete_ParameterRange(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }
    }

    public void setName(String value) {
        swigfaissJNI.ParameterRange_name_set(this.swigCPtr, this, value);
    }

    public String getName() {
        return swigfaissJNI.ParameterRange_name_get(this.swigCPtr, this);
    }

    /**
     * The vector wrapper is passed along with its pointer so it stays reachable during the native
     * call.
     */
    public void setValues(Float64Vector value) {
        swigfaissJNI.ParameterRange_values_set(this.swigCPtr, this, Float64Vector.getCPtr(value), value);
    }

    /**
     * Returns a non-owning view of the native values vector, so deleting the view leaves this
     * range's data in place.
     */
    public Float64Vector getValues() {
        long cPtr = swigfaissJNI.ParameterRange_values_get(this.swigCPtr, this);
        return cPtr == 0L ? null : new Float64Vector(cPtr, false);
    }

    /**
     * Creates an owning native range through the no-argument constructor.
     */
    public ParameterRange() {
        this(swigfaissJNI.new_ParameterRange(), true);
    }
}
