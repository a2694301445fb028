/*
 * Wraps an underlying Nhood object through the handle swigCPtr, exposing its pool, its M value,
 * four Int32Vector members (nn_old, nn_new, rnn_old, rnn_new) and an insert of an id with a
 * distance. Every public constructor creates an object this wrapper owns, while the getters return
 * wrappers that own nothing. Ownership follows swigCMemOwn: delete frees only owned objects,
 * finalize calls delete, and swigRelease passes ownership out.
 */
package com.example.android.faiss;

public class Nhood {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Nhood(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Nhood obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws when the object is not owned; otherwise clears the flag so delete zeroes the handle
   * without freeing, then returns the old handle, or 0 for null.
   */
  protected static long swigRelease(Nhood obj) {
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

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_Nhood(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setPool(SWIGTYPE_p_std__vectorT_faiss__nndescent__Neighbor_t value) {
    swigfaissJNI.Nhood_pool_set(swigCPtr, this, SWIGTYPE_p_std__vectorT_faiss__nndescent__Neighbor_t.getCPtr(value));
  }

  public SWIGTYPE_p_std__vectorT_faiss__nndescent__Neighbor_t getPool() {
    long cPtr = swigfaissJNI.Nhood_pool_get(swigCPtr, this);
    // The result does not own its handle, so deleting it frees nothing; a 0 handle yields null.
    // The four Int32Vector getters below behave the same way.
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__vectorT_faiss__nndescent__Neighbor_t(cPtr, false);
  }

  public void setM(int value) {
    swigfaissJNI.Nhood_M_set(swigCPtr, this, value);
  }

  public int getM() {
    return swigfaissJNI.Nhood_M_get(swigCPtr, this);
  }

  public void setNn_old(Int32Vector value) {
    swigfaissJNI.Nhood_nn_old_set(swigCPtr, this, Int32Vector.getCPtr(value), value);
  }

  public Int32Vector getNn_old() {
    long cPtr = swigfaissJNI.Nhood_nn_old_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Int32Vector(cPtr, false);
  }

  public void setNn_new(Int32Vector value) {
    swigfaissJNI.Nhood_nn_new_set(swigCPtr, this, Int32Vector.getCPtr(value), value);
  }

  public Int32Vector getNn_new() {
    long cPtr = swigfaissJNI.Nhood_nn_new_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Int32Vector(cPtr, false);
  }

  public void setRnn_old(Int32Vector value) {
    swigfaissJNI.Nhood_rnn_old_set(swigCPtr, this, Int32Vector.getCPtr(value), value);
  }

  public Int32Vector getRnn_old() {
    long cPtr = swigfaissJNI.Nhood_rnn_old_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Int32Vector(cPtr, false);
  }

  public void setRnn_new(Int32Vector value) {
    swigfaissJNI.Nhood_rnn_new_set(swigCPtr, this, Int32Vector.getCPtr(value), value);
  }

  public Int32Vector getRnn_new() {
    long cPtr = swigfaissJNI.Nhood_rnn_new_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Int32Vector(cPtr, false);
  }

  public Nhood() {
    this(swigfaissJNI.new_Nhood__SWIG_0(), true);
  }

  public Nhood(int l, int s, SWIGTYPE_p_std__mt19937 rng, int N) {
    // l, s and N are passed through unchanged, while rng is passed only as its handle, with no
    // wrapper; a null rng is sent as 0.
    this(swigfaissJNI.new_Nhood__SWIG_1(l, s, SWIGTYPE_p_std__mt19937.getCPtr(rng), N), true);
  }

  public Nhood(Nhood other) {
    // Creates a new owned object from other, passing both other and its handle; a null other gives
    // handle 0.
    this(swigfaissJNI.new_Nhood__SWIG_2(Nhood.getCPtr(other), other), true);
  }

  /**
   * Forwards id and dist to the underlying object's insert; the wrapper is passed too, so it stays
   * reachable during the call.
   */
  public void insert(int id, float dist) {
    swigfaissJNI.Nhood_insert(swigCPtr, this, id, dist);
  }

}
