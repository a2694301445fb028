/*
 * Wraps a native reader object, a subclass of IOReader, that holds a UInt8Vector data field and a
 * long rp field, both accessed through JNI getters and setters. The public constructor makes an
 * owned native reader, which delete() frees once before calling the superclass delete().
 */
package com.example.android.faiss;

public class VectorIOReader extends IOReader {
	private transient long swigCPtr;

	/**
	 * The upcast pointer goes to IOReader, and the original cPtr is kept for the data and rp
	 * accessors.
	 */
	protected VectorIOReader(long cPtr, boolean cMemoryOwn) {
		super(swigfaissJNI.VectorIOReader_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(VectorIOReader obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Hands the native reader to the caller, and throws when this wrapper does not own it.
	 */
	protected static long swigRelease(VectorIOReader obj) {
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

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				swigfaissJNI.delete_VectorIOReader(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public void setData(UInt8Vector value) {
		// value goes across as its pointer through UInt8Vector.getCPtr, so a null value becomes 0.
		swigfaissJNI.VectorIOReader_data_set(swigCPtr, this, UInt8Vector.getCPtr(value), value);
	}

	public UInt8Vector getData() {
		long cPtr = swigfaissJNI.VectorIOReader_data_get(swigCPtr, this);
		// The returned UInt8Vector does not own its memory, so deleting or finalizing it leaves
		// the reader's data untouched.
		return (cPtr == 0) ? null : new UInt8Vector(cPtr, false);
	}

	/**
	 * rp is written directly on the native reader, and getRp reads it back.
	 */
	public void setRp(long value) {
		swigfaissJNI.VectorIOReader_rp_set(swigCPtr, this, value);
	}

	public long getRp() {
		return swigfaissJNI.VectorIOReader_rp_get(swigCPtr, this);
	}

	public VectorIOReader() {
		this(swigfaissJNI.new_VectorIOReader(), true);
	}

}
