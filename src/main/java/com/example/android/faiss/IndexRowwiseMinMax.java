/*
 * Java handle for a native wrapper built around another Index. Construction and delete() follow
 * the owned-pointer pattern, with the superclass given the upcast pointer and swigCPtr keeping the
 * raw one.
 */
package com.example.android.faiss;

/** 
  Wraps another index, scaling each stored vector (row) by its own
  min/max. */
public class IndexRowwiseMinMax extends IndexRowwiseMinMaxBase {
  private transient long swigCPtr;

  protected IndexRowwiseMinMax(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexRowwiseMinMax_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexRowwiseMinMax obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexRowwiseMinMax obj) {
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
        swigfaissJNI.delete_IndexRowwiseMinMax(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The wrapped index's pointer, or 0 when index is null, is passed together with the Java object
   * to the native constructor.
   */
  public IndexRowwiseMinMax(Index index) {
    this(swigfaissJNI.new_IndexRowwiseMinMax__SWIG_0(Index.getCPtr(index), index), true);
  }

  public IndexRowwiseMinMax() {
    this(swigfaissJNI.new_IndexRowwiseMinMax__SWIG_1(), true);
  }

}
