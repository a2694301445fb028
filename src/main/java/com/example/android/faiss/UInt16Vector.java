/*
 * Wraps a native growable array of unsigned 16-bit values behind JNI calls, with push_back, at,
 * resize, clear, swap and a raw data() pointer. An instance either owns its native array, which
 * delete() or finalization frees once, or only refers to an array owned elsewhere. getCPtr and
 * swigRelease let other wrappers pass along or take over that pointer.
 */
package com.example.android.faiss;

public class UInt16Vector {
	private transient long swigCPtr;
	/**
	 * True when this wrapper must free the native array, and false for wrappers built over memory
	 * owned elsewhere.
	 */
	protected transient boolean swigCMemOwn;

	protected UInt16Vector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(UInt16Vector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected static long swigRelease(UInt16Vector obj) {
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
	 * Lets the garbage collector free an owned array that the caller never deleted. A later
	 * delete() does nothing, because the pointer is already 0.
	 */
	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				swigfaissJNI.delete_UInt16Vector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public UInt16Vector() {
		this(swigfaissJNI.new_UInt16Vector(), true);
	}

	/**
	 * Values travel as int because Java has no unsigned 16-bit type. For example, 65535 fits in an
	 * int but not in a short.
	 */
	public void push_back(int arg0) {
		swigfaissJNI.UInt16Vector_push_back(swigCPtr, this, arg0);
	}

	public void clear() {
		swigfaissJNI.UInt16Vector_clear(swigCPtr, this);
	}

	/**
	 * The returned pointer wrapper does not own the memory. It is null when the native call
	 * returns 0.
	 */
	public SWIGTYPE_p_unsigned_short data() {
		long cPtr = swigfaissJNI.UInt16Vector_data(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_short(cPtr, false);
	}

	public long size() {
		return swigfaissJNI.UInt16Vector_size(swigCPtr, this);
	}

	public int at(long n) {
		return swigfaissJNI.UInt16Vector_at(swigCPtr, this, n);
	}

	public void resize(long n) {
		swigfaissJNI.UInt16Vector_resize(swigCPtr, this, n);
	}

	public void swap(UInt16Vector other) {
		swigfaissJNI.UInt16Vector_swap(swigCPtr, this, getCPtr(other), other);
	}

}
