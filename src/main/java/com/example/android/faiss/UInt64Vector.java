/*
 * Wraps a native growable array of unsigned 64-bit values and passes elements as Java long.
 * Construction through the public constructor gives an owned native array. delete() frees it once
 * and then zeroes the pointer, and finalize() calls delete() for wrappers that are never deleted
 * explicitly.
 */
package com.example.android.faiss;

public class UInt64Vector {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	/**
	 * cMemoryOwn decides whether delete() frees the native array. Wrappers created with false only
	 * borrow it.
	 */
	protected UInt64Vector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(UInt64Vector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected static long swigRelease(UInt64Vector obj) {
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

	/**
	 * Runs delete() at garbage collection. Non-owning wrappers just drop their pointer.
	 */
	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				swigfaissJNI.delete_UInt64Vector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public UInt64Vector() {
		this(swigfaissJNI.new_UInt64Vector(), true);
	}

	public void push_back(long arg0) {
		swigfaissJNI.UInt64Vector_push_back(swigCPtr, this, arg0);
	}

	public void clear() {
		swigfaissJNI.UInt64Vector_clear(swigCPtr, this);
	}

	/**
	 * The wrapper returned here never frees the memory it points to.
	 */
	public SWIGTYPE_p_unsigned_long data() {
		long cPtr = swigfaissJNI.UInt64Vector_data(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_long(cPtr, false);
	}

	public long size() {
		return swigfaissJNI.UInt64Vector_size(swigCPtr, this);
	}

	public long at(long n) {
		return swigfaissJNI.UInt64Vector_at(swigCPtr, this, n);
	}

	/**
	 * n is a long, matching the long returned by size().
	 */
	public void resize(long n) {
		swigfaissJNI.UInt64Vector_resize(swigCPtr, this, n);
	}

	public void swap(UInt64Vector other) {
		swigfaissJNI.UInt64Vector_swap(swigCPtr, this, getCPtr(other), other);
	}

}
