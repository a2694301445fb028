/*
 * Holds a native search-parameters object with a single float field, beam_factor, which is read
 * and written through JNI getters and setters. An owned instance comes from the public constructor
 * and is freed once by delete(), which then calls the superclass delete().
 */
package com.example.android.faiss;

public class SearchParametersResidualCoarseQuantizer extends SearchParameters {
	private transient long swigCPtr;

	/**
	 * Two pointers are kept: the upcast one goes to the superclass, and cPtr stays here for the
	 * beam_factor calls.
	 */
	protected SearchParametersResidualCoarseQuantizer(long cPtr, boolean cMemoryOwn) {
		super(swigfaissJNI.SearchParametersResidualCoarseQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(SearchParametersResidualCoarseQuantizer obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * On success the returned pointer belongs to the caller, because ownership is cleared before
	 * delete() runs.
	 */
	protected static long swigRelease(SearchParametersResidualCoarseQuantizer obj) {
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
	 * Being synchronized and zeroing swigCPtr mean that repeated or concurrent delete() calls free
	 * the native object at most once.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				swigfaissJNI.delete_SearchParametersResidualCoarseQuantizer(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public void setBeam_factor(float value) {
		swigfaissJNI.SearchParametersResidualCoarseQuantizer_beam_factor_set(swigCPtr, this, value);
	}

	public float getBeam_factor() {
		return swigfaissJNI.SearchParametersResidualCoarseQuantizer_beam_factor_get(swigCPtr, this);
	}

	public SearchParametersResidualCoarseQuantizer() {
		this(swigfaissJNI.new_SearchParametersResidualCoarseQuantizer(), true);
	}

}
