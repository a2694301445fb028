/*
 * Wraps an underlying NNDescent object reached through the long handle swigCPtr, and forwards
 * every operation and field access to a matching swigfaissJNI call that receives that handle. The
 * constructor taking d and K creates an object this wrapper owns, while getGraph and
 * getFinal_graph return wrappers that own nothing. Ownership follows swigCMemOwn: delete frees the
 * object only when it is owned, finalize calls delete, and swigRelease passes ownership out. Once
 * delete has run, the handle is 0 and every later call forwards 0.
 */
package com.example.android.faiss;

public class NNDescent {
  private transient long swigCPtr;
  /**
   * When true, delete frees the underlying object; when false, it only forgets the handle.
   */
  protected transient boolean swigCMemOwn;

  protected NNDescent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, so a null argument reaches swigfaissJNI as a 0 handle.
   */
  protected static long getCPtr(NNDescent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws if this wrapper does not own the object, and otherwise clears swigCMemOwn first, so
   * that the delete below zeroes the handle without freeing it. For an owned wrapper with handle
   * h, it returns h and leaves the wrapper at 0; null yields 0.
   */
  protected static long swigRelease(NNDescent obj) {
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
   * Clearing the flag before the free and zeroing the handle afterwards make repeated calls do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_NNDescent(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates a new underlying object from d and K and takes ownership of it.
   */
  public NNDescent(int d, int K) {
    this(swigfaissJNI.new_NNDescent(d, K), true);
  }

  /**
   * The wrapper is passed along with its handle, which keeps it reachable during the call so
   * finalize cannot free the object midway; the other methods do the same.
   */
  public void build(DistanceComputer qdis, int n, boolean verbose) {
    swigfaissJNI.NNDescent_build(swigCPtr, this, DistanceComputer.getCPtr(qdis), qdis, n, verbose);
  }

  /**
   * indices, dists and vt are sent as handles, so null for any of them is sent as 0.
   */
  public void search(DistanceComputer qdis, int topk, SWIGTYPE_p_long indices, SWIGTYPE_p_float dists, VisitedTable vt) {
    swigfaissJNI.NNDescent_search(swigCPtr, this, DistanceComputer.getCPtr(qdis), qdis, topk, SWIGTYPE_p_long.getCPtr(indices), SWIGTYPE_p_float.getCPtr(dists), VisitedTable.getCPtr(vt), vt);
  }

  public void reset() {
    swigfaissJNI.NNDescent_reset(swigCPtr, this);
  }

  public void init_graph(DistanceComputer qdis) {
    swigfaissJNI.NNDescent_init_graph(swigCPtr, this, DistanceComputer.getCPtr(qdis), qdis);
  }

  public void nndescent(DistanceComputer qdis, boolean verbose) {
    swigfaissJNI.NNDescent_nndescent(swigCPtr, this, DistanceComputer.getCPtr(qdis), qdis, verbose);
  }

  public void join(DistanceComputer qdis) {
    swigfaissJNI.NNDescent_join(swigCPtr, this, DistanceComputer.getCPtr(qdis), qdis);
  }

  public void update() {
    swigfaissJNI.NNDescent_update(swigCPtr, this);
  }

  public void generate_eval_set(DistanceComputer qdis, Int32Vector c, Int32VectorVector v, int N) {
    swigfaissJNI.NNDescent_generate_eval_set(swigCPtr, this, DistanceComputer.getCPtr(qdis), qdis, Int32Vector.getCPtr(c), c, Int32VectorVector.getCPtr(v), v, N);
  }

  public float eval_recall(Int32Vector ctrl_points, Int32VectorVector acc_eval_set) {
    return swigfaissJNI.NNDescent_eval_recall(swigCPtr, this, Int32Vector.getCPtr(ctrl_points), ctrl_points, Int32VectorVector.getCPtr(acc_eval_set), acc_eval_set);
  }

  public void setHas_built(boolean value) {
    swigfaissJNI.NNDescent_has_built_set(swigCPtr, this, value);
  }

  public boolean getHas_built() {
    return swigfaissJNI.NNDescent_has_built_get(swigCPtr, this);
  }

  public void setS(int value) {
    swigfaissJNI.NNDescent_S_set(swigCPtr, this, value);
  }

  public int getS() {
    return swigfaissJNI.NNDescent_S_get(swigCPtr, this);
  }

  public void setR(int value) {
    swigfaissJNI.NNDescent_R_set(swigCPtr, this, value);
  }

  public int getR() {
    return swigfaissJNI.NNDescent_R_get(swigCPtr, this);
  }

  public void setIter(int value) {
    swigfaissJNI.NNDescent_iter_set(swigCPtr, this, value);
  }

  public int getIter() {
    return swigfaissJNI.NNDescent_iter_get(swigCPtr, this);
  }

  public void setSearch_L(int value) {
    swigfaissJNI.NNDescent_search_L_set(swigCPtr, this, value);
  }

  public int getSearch_L() {
    return swigfaissJNI.NNDescent_search_L_get(swigCPtr, this);
  }

  public void setRandom_seed(int value) {
    swigfaissJNI.NNDescent_random_seed_set(swigCPtr, this, value);
  }

  public int getRandom_seed() {
    return swigfaissJNI.NNDescent_random_seed_get(swigCPtr, this);
  }

  public void setK(int value) {
    swigfaissJNI.NNDescent_K_set(swigCPtr, this, value);
  }

  public int getK() {
    return swigfaissJNI.NNDescent_K_get(swigCPtr, this);
  }

  public void setD(int value) {
    swigfaissJNI.NNDescent_d_set(swigCPtr, this, value);
  }

  public int getD() {
    return swigfaissJNI.NNDescent_d_get(swigCPtr, this);
  }

  public void setL(int value) {
    swigfaissJNI.NNDescent_L_set(swigCPtr, this, value);
  }

  public int getL() {
    return swigfaissJNI.NNDescent_L_get(swigCPtr, this);
  }

  public void setNtotal(int value) {
    swigfaissJNI.NNDescent_ntotal_set(swigCPtr, this, value);
  }

  public int getNtotal() {
    return swigfaissJNI.NNDescent_ntotal_get(swigCPtr, this);
  }

  public void setGraph(SWIGTYPE_p_std__vectorT_faiss__nndescent__Nhood_t value) {
    swigfaissJNI.NNDescent_graph_set(swigCPtr, this, SWIGTYPE_p_std__vectorT_faiss__nndescent__Nhood_t.getCPtr(value));
  }

  public SWIGTYPE_p_std__vectorT_faiss__nndescent__Nhood_t getGraph() {
    long cPtr = swigfaissJNI.NNDescent_graph_get(swigCPtr, this);
    // The result does not own its handle, so deleting it never frees anything; a 0 handle becomes
    // null.
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__vectorT_faiss__nndescent__Nhood_t(cPtr, false);
  }

  public void setFinal_graph(Int32Vector value) {
    swigfaissJNI.NNDescent_final_graph_set(swigCPtr, this, Int32Vector.getCPtr(value), value);
  }

  public Int32Vector getFinal_graph() {
    long cPtr = swigfaissJNI.NNDescent_final_graph_get(swigCPtr, this);
    // Like getGraph: a non-owning wrapper, or null when the handle is 0.
    return (cPtr == 0) ? null : new Int32Vector(cPtr, false);
  }

}
