/*
 * Wraps a native growable array of unsigned bytes and passes each element as a Java short. Owned
 * instances are freed once by delete() or finalization. Wrappers from getData elsewhere are
 * non-owning and only drop their pointer. getCPtr lets other wrappers, such as UInt8VectorVector
 * and VectorIOReader, hand this array's pointer to native calls.
 */
package com.example.android.faiss;

public class UInt8Vector {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected UInt8Vector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(UInt8Vector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Throws if this wrapper is not the owner. Otherwise the caller receives the pointer and the
	 * wrapper becomes empty.
	 */
	protected static long swigRelease(UInt8Vector obj) {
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

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				swigfaissJNI.delete_UInt8Vector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public UInt8Vector() {
		this(swigfaissJNI.new_UInt8Vector(), true);
	}

	/**
	 * short is used because Java byte is signed: 255 fits in a short but would read as -1 in a
	 * byte.
	 */
	public void push_back(short arg0) {
		swigfaissJNI.UInt8Vector_push_back(swigCPtr, this, arg0);
	}

	public void clear() {
		swigfaissJNI.UInt8Vector_clear(swigCPtr, this);
	}

	/**
	 * The result does not own the bytes, and it is null when the native pointer is 0.
	 */
	public SWIGTYPE_p_unsigned_char data() {
		long cPtr = swigfaissJNI.UInt8Vector_data(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
	}

	public long size() {
		return swigfaissJNI.UInt8Vector_size(swigCPtr, this);
	}

	public short at(long n) {
		return swigfaissJNI.UInt8Vector_at(swigCPtr, this, n);
	}

	public void resize(long n) {
		swigfaissJNI.UInt8Vector_resize(swigCPtr, this, n);
	}

	/**
	 * A null other is sent as a 0 pointer.
	 */
	public void swap(UInt8Vector other) {
		swigfaissJNI.UInt8Vector_swap(swigCPtr, this, getCPtr(other), other);
	}

}
