/*
 * Row-wise min/max index whose public constructors create the native object and wrap it with
 * ownership true, so delete frees it. delete clears this level's pointer first and then runs the
 * base-class cleanup, which releases the upcast address. The one-argument constructor passes both
 * the native address of the given index and the Java reference to it. The no-argument form builds
 * the native object with nothing supplied from Java.
 */
package com.example.android.faiss;

public class IndexRowwiseMinMaxFP16 extends IndexRowwiseMinMaxBase {
  private transient long swigCPtr;
  
  protected IndexRowwiseMinMaxFP16(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexRowwiseMinMaxFP16_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IndexRowwiseMinMaxFP16 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected static long swigRelease(IndexRowwiseMinMaxFP16 obj) {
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
  
  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexRowwiseMinMaxFP16(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public IndexRowwiseMinMaxFP16(Index index) {
    this(swigfaissJNI.new_IndexRowwiseMinMaxFP16__SWIG_0(Index.getCPtr(index), index), true);
  }
  
  public IndexRowwiseMinMaxFP16() {
    this(swigfaissJNI.new_IndexRowwiseMinMaxFP16__SWIG_1(), true);
  }
  
}
