/*
 * Wraps a native coarse quantizer that sits on AdditiveCoarseQuantizer and holds a
 * LocalSearchQuantizer reached through getLsq and setLsq. It keeps its own native address, while
 * the base class receives the address produced by the upcast call, so the two levels may hold
 * different values for the same object. Ownership lives in the inherited flag, which both levels
 * read. Teardown runs from this class's delete down to the base's.
 */
package com.example.android.faiss;

public class LocalSearchCoarseQuantizer extends AdditiveCoarseQuantizer {
    /**
     * Address of the derived native object, kept apart from the base class's converted address.
     */
    private transient long swigCPtr;

    protected LocalSearchCoarseQuantizer(long cPtr, boolean cMemoryOwn) {
        // The upcast call converts the derived address into the form the base class needs.
        super(swigfaissJNI.LocalSearchCoarseQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(LocalSearchCoarseQuantizer obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    /**
     * Hands back the derived address, not the base one.
     */
    protected static long swigRelease(LocalSearchCoarseQuantizer obj) {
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
     * Frees through the derived native destructor when owned, clearing the shared flag first, so
     * super.delete then sees it as false. It then zeroes this address before calling super.delete.
     */
    public synchronized void delete() {
        long cPtr = this.swigCPtr;
        if (cPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                swigfaissJNI.delete_LocalSearchCoarseQuantizer(cPtr);
            }
            this.swigCPtr = 0;
        }
        super.delete();
    }

    public void setLsq(LocalSearchQuantizer value) {
        swigfaissJNI.LocalSearchCoarseQuantizer_lsq_set(this.swigCPtr, this, LocalSearchQuantizer.getCPtr(value), value);
    }

    public LocalSearchQuantizer getLsq() {
        long cPtr = swigfaissJNI.LocalSearchCoarseQuantizer_lsq_get(this.swigCPtr, this);
        // A 0 address maps to null; otherwise the wrapper is non-owning, so deleting it leaves the
        // inner quantizer in place.
        return cPtr == 0 ? null : new LocalSearchQuantizer(cPtr, false);
    }

    public LocalSearchCoarseQuantizer(int d, long M, long nbits, MetricType metric) {
        // metric.swigValue() turns the enum into the integer the native constructor takes; a null
        // metric throws NullPointerException before any native call.
        this(swigfaissJNI.new_LocalSearchCoarseQuantizer__SWIG_0(d, M, nbits, metric.swigValue()), true);
    }

    public LocalSearchCoarseQuantizer(int d, long M, long nbits) {
        // The shorter overloads call native constructors that supply the missing arguments
        // themselves.
        this(swigfaissJNI.new_LocalSearchCoarseQuantizer__SWIG_1(d, M, nbits), true);
    }

    public LocalSearchCoarseQuantizer() {
        this(swigfaissJNI.new_LocalSearchCoarseQuantizer__SWIG_2(), true);
    }
}
