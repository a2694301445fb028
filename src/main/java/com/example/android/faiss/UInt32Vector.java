/*
 * Wraps a native growable array of unsigned 32-bit values, whose elements travel to and from Java
 * as long. Owned instances come from the public constructor and are freed once, either by an
 * explicit delete() or by finalization. Non-owning instances wrap pointers owned elsewhere.
 * swigRelease passes ownership to another holder.
 */
package com.example.android.faiss;

public class UInt32Vector {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected UInt32Vector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(UInt32Vector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Refuses to release memory this wrapper does not own. Otherwise it returns the pointer after
	 * delete() has cleared it without freeing the native array.
	 */
	protected static long swigRelease(UInt32Vector obj) {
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
	 * Clearing swigCMemOwn before the native free, and zeroing the pointer afterwards, keeps a
	 * second call or the finalizer from freeing the array twice.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				swigfaissJNI.delete_UInt32Vector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public UInt32Vector() {
		this(swigfaissJNI.new_UInt32Vector(), true);
	}

	/**
	 * Elements are passed as long because Java int stops at 2147483647, while an unsigned 32-bit
	 * value can reach 4294967295.
	 */
	public void push_back(long arg0) {
		swigfaissJNI.UInt32Vector_push_back(swigCPtr, this, arg0);
	}

	public void clear() {
		swigfaissJNI.UInt32Vector_clear(swigCPtr, this);
	}

	/**
	 * Returns a non-owning wrapper, or null when the native side yields 0.
	 */
	public SWIGTYPE_p_unsigned_int data() {
		long cPtr = swigfaissJNI.UInt32Vector_data(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_int(cPtr, false);
	}

	public long size() {
		return swigfaissJNI.UInt32Vector_size(swigCPtr, this);
	}

	public long at(long n) {
		return swigfaissJNI.UInt32Vector_at(swigCPtr, this, n);
	}

	public void resize(long n) {
		swigfaissJNI.UInt32Vector_resize(swigCPtr, this, n);
	}

	/**
	 * other is passed as its raw pointer, so a null other becomes 0.
	 */
	public void swap(UInt32Vector other) {
		swigfaissJNI.UInt32Vector_swap(swigCPtr, this, getCPtr(other), other);
	}

}
