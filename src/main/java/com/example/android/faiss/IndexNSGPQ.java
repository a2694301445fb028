/*
 * Wraps a native NSG variant built from d, pq_m and M; it follows the IndexNSG ownership and
 * release rules.
 */
package com.example.android.faiss;

public class IndexNSGPQ extends IndexNSG {
  private transient long swigCPtr;

  protected IndexNSGPQ(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexNSGPQ_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexNSGPQ obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexNSGPQ obj) {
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
        swigfaissJNI.delete_IndexNSGPQ(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Both constructors take ownership; the no-argument form calls its own native constructor rather
   * than passing any values.
   */
  public IndexNSGPQ() {
    this(swigfaissJNI.new_IndexNSGPQ__SWIG_0(), true);
  }

  public IndexNSGPQ(int d, int pq_m, int M) {
    this(swigfaissJNI.new_IndexNSGPQ__SWIG_1(d, pq_m, M), true);
  }

}
