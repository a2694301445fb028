/*
 * Java handle to a native record of statistics for one clustering iteration: objective, time,
 * search time, imbalance factor and split count. Each getter and setter reads or writes the native
 * field directly through JNI, with no Java-side copy, so values always reflect the native struct.
 * The public constructor allocates an owned record, which delete frees explicitly or finalize
 * frees during garbage collection.
 */
package com.example.android.faiss;

public class ClusteringIterationStats {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected ClusteringIterationStats(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ClusteringIterationStats obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the pointer to the caller and stops this wrapper from freeing it. It throws if the
   * record was never owned.
   */
  protected static long swigRelease(ClusteringIterationStats obj) {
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
   * Safety net for records that were never deleted explicitly; it does nothing once the pointer is
   * zero.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent, so overlapping delete and finalize calls free the record at most
   * once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_ClusteringIterationStats(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setObj(float value) {
    swigfaissJNI.ClusteringIterationStats_obj_set(swigCPtr, this, value);
  }

  public float getObj() {
    return swigfaissJNI.ClusteringIterationStats_obj_get(swigCPtr, this);
  }

  public void setTime(double value) {
    swigfaissJNI.ClusteringIterationStats_time_set(swigCPtr, this, value);
  }

  public double getTime() {
    return swigfaissJNI.ClusteringIterationStats_time_get(swigCPtr, this);
  }

  public void setTime_search(double value) {
    swigfaissJNI.ClusteringIterationStats_time_search_set(swigCPtr, this, value);
  }

  public double getTime_search() {
    return swigfaissJNI.ClusteringIterationStats_time_search_get(swigCPtr, this);
  }

  public void setImbalance_factor(double value) {
    swigfaissJNI.ClusteringIterationStats_imbalance_factor_set(swigCPtr, this, value);
  }

  public double getImbalance_factor() {
    return swigfaissJNI.ClusteringIterationStats_imbalance_factor_get(swigCPtr, this);
  }

  public void setNsplit(int value) {
    swigfaissJNI.ClusteringIterationStats_nsplit_set(swigCPtr, this, value);
  }

  public int getNsplit() {
    return swigfaissJNI.ClusteringIterationStats_nsplit_get(swigCPtr, this);
  }

  public ClusteringIterationStats() {
    // Allocates a fresh native record owned by this wrapper.
    this(swigfaissJNI.new_ClusteringIterationStats(), true);
  }

}
