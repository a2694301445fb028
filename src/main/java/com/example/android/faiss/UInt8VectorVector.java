/*
 * Wraps a native growable array whose elements are UInt8Vector arrays. push_back hands over an
 * element by its pointer. at() returns an owning UInt8Vector wrapper, while data() returns a
 * non-owning one. delete() or finalization frees an owned outer array once.
 */
package com.example.android.faiss;

public class UInt8VectorVector {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected UInt8VectorVector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(UInt8VectorVector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Ownership moves to the caller only when this wrapper held it, and the wrapper's own pointer
	 * is zeroed through delete().
	 */
	protected static long swigRelease(UInt8VectorVector obj) {
		long ptr = 0;
		if (obj != null) {
			if (!obj.swigCMemOwn)
				throw new RuntimeException("Cannot release ownership as memory is not owned");
			ptr = obj.swigCPtr;
			obj.swigCMemOwn = false;
			obj.delete();
		}
		return ptr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * Synchronization, plus zeroing swigCPtr, stops a concurrent finalizer and an explicit call
	 * from both reaching the native free.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				swigfaissJNI.delete_UInt8VectorVector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public UInt8VectorVector() {
		this(swigfaissJNI.new_UInt8VectorVector(), true);
	}

	/**
	 * arg0 goes across as its pointer through UInt8Vector.getCPtr, so null becomes 0.
	 */
	public void push_back(UInt8Vector arg0) {
		swigfaissJNI.UInt8VectorVector_push_back(swigCPtr, this, UInt8Vector.getCPtr(arg0), arg0);
	}

	public void clear() {
		swigfaissJNI.UInt8VectorVector_clear(swigCPtr, this);
	}

	/**
	 * Non-owning: deleting the returned wrapper never frees anything.
	 */
	public UInt8Vector data() {
		long cPtr = swigfaissJNI.UInt8VectorVector_data(swigCPtr, this);
		return (cPtr == 0) ? null : new UInt8Vector(cPtr, false);
	}

	public long size() {
		return swigfaissJNI.UInt8VectorVector_size(swigCPtr, this);
	}

	/**
	 * The wrapper is created as owning, so its delete() or finalization frees the native object it
	 * points to. data() differs because it returns a non-owning wrapper.
	 */
	public UInt8Vector at(long n) {
		return new UInt8Vector(swigfaissJNI.UInt8VectorVector_at(swigCPtr, this, n), true);
	}

	public void resize(long n) {
		swigfaissJNI.UInt8VectorVector_resize(swigCPtr, this, n);
	}

	public void swap(UInt8VectorVector other) {
		swigfaissJNI.UInt8VectorVector_swap(swigCPtr, this, getCPtr(other), other);
	}

}
