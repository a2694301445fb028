/*
 * Wraps an underlying Neighbor record holding an id, a distance and a flag, each read and written
 * through swigfaissJNI calls on the handle swigCPtr. Both public constructors create an object
 * this wrapper owns, so delete or a later finalize frees it.
 */
package com.example.android.faiss;

public class Neighbor {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Neighbor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Neighbor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws when this wrapper does not own the object; otherwise returns the handle and leaves the
   * wrapper at 0 without freeing anything.
   */
  protected static long swigRelease(Neighbor obj) {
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

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Repeated calls are harmless: after the first one the handle is 0, so nothing is freed twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_Neighbor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setId(int value) {
    swigfaissJNI.Neighbor_id_set(swigCPtr, this, value);
  }

  public int getId() {
    return swigfaissJNI.Neighbor_id_get(swigCPtr, this);
  }

  public void setDistance(float value) {
    swigfaissJNI.Neighbor_distance_set(swigCPtr, this, value);
  }

  public float getDistance() {
    return swigfaissJNI.Neighbor_distance_get(swigCPtr, this);
  }

  public void setFlag(boolean value) {
    swigfaissJNI.Neighbor_flag_set(swigCPtr, this, value);
  }

  public boolean getFlag() {
    return swigfaissJNI.Neighbor_flag_get(swigCPtr, this);
  }

  public Neighbor() {
    this(swigfaissJNI.new_Neighbor__SWIG_0(), true);
  }

  public Neighbor(int id, float distance, boolean f) {
    this(swigfaissJNI.new_Neighbor__SWIG_1(id, distance, f), true);
  }

}
