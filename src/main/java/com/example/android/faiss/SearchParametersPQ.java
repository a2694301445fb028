/*
 * Wraps a native PQ search-parameters object through JNI calls and exposes its search type and
 * polysemous_ht fields as getter and setter pairs. The public constructor creates a native object
 * that this wrapper owns. delete() frees that object at most once and then hands off to the
 * superclass delete().
 */
package com.example.android.faiss;

public class SearchParametersPQ extends SearchParameters {
	private transient long swigCPtr;

	/**
	 * The superclass receives the pointer returned by the upcast call, while this class keeps the
	 * original cPtr for its own native calls.
	 */
	protected SearchParametersPQ(long cPtr, boolean cMemoryOwn) {
		super(swigfaissJNI.SearchParametersPQ_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(SearchParametersPQ obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Returns 0 for null. Otherwise it clears swigCMemOwn before calling delete(), so the wrapper
	 * drops its pointer without freeing it and the caller takes over the native object.
	 */
	protected static long swigRelease(SearchParametersPQ obj) {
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
				// Ownership is cleared before super.delete() runs, so the superclass sees this
				// object as no longer owning memory.
				swigCMemOwn = false;
				swigfaissJNI.delete_SearchParametersPQ(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public void setSearch_type(IndexPQ.Search_type_t value) {
		// A null value throws NullPointerException here, before any native call is made.
		swigfaissJNI.SearchParametersPQ_search_type_set(swigCPtr, this, value.swigValue());
	}

	public IndexPQ.Search_type_t getSearch_type() {
		return IndexPQ.Search_type_t.swigToEnum(swigfaissJNI.SearchParametersPQ_search_type_get(swigCPtr, this));
	}

	public void setPolysemous_ht(int value) {
		swigfaissJNI.SearchParametersPQ_polysemous_ht_set(swigCPtr, this, value);
	}

	public int getPolysemous_ht() {
		return swigfaissJNI.SearchParametersPQ_polysemous_ht_get(swigCPtr, this);
	}

	public SearchParametersPQ() {
		this(swigfaissJNI.new_SearchParametersPQ(), true);
	}

}
