/*
 * Wraps a native search-parameters object that holds a nested SearchParameters pointer, reached
 * through setIndex_params and getIndex_params. The no-argument constructor creates an owned native
 * object, which delete() frees once before calling the superclass delete().
 */
package com.example.android.faiss;

public class SearchParametersPreTransform extends SearchParameters {
	private transient long swigCPtr;

	/**
	 * The original pointer is kept for this class's own calls, while the superclass receives the
	 * upcast one.
	 */
	protected SearchParametersPreTransform(long cPtr, boolean cMemoryOwn) {
		super(swigfaissJNI.SearchParametersPreTransform_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(SearchParametersPreTransform obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Throws when this wrapper does not own its memory. Otherwise it clears ownership so delete()
	 * forgets the pointer without freeing it, and returns the pointer to the caller.
	 */
	protected static long swigRelease(SearchParametersPreTransform obj) {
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
				swigfaissJNI.delete_SearchParametersPreTransform(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public void setIndex_params(SearchParameters value) {
		// getCPtr turns a null argument into a 0 pointer.
		swigfaissJNI.SearchParametersPreTransform_index_params_set(swigCPtr, this, SearchParameters.getCPtr(value), value);
	}

	public SearchParameters getIndex_params() {
		long cPtr = swigfaissJNI.SearchParametersPreTransform_index_params_get(swigCPtr, this);
		// The wrapper is built as non-owning, so deleting it never frees the native parameters. A
		// 0 pointer comes back as null.
		return (cPtr == 0) ? null : new SearchParameters(cPtr, false);
	}

	public SearchParametersPreTransform() {
		this(swigfaissJNI.new_SearchParametersPreTransform(), true);
	}

}
