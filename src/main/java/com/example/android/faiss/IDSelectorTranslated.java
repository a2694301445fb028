/*
 * Wraps a native IDSelectorTranslated that pairs an inner IDSelector with an id map. Three
 * constructors build it from an Int64Vector, an IndexBinaryIDMap or an IndexIDMap, and Java picks
 * the overload from the static type of the first argument. The inner selector can be replaced or
 * read back, and the id map can only be read.
 */
package com.example.android.faiss;

public class IDSelectorTranslated extends IDSelector {
  private transient long swigCPtr;

  protected IDSelectorTranslated(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IDSelectorTranslated_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDSelectorTranslated obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IDSelectorTranslated obj) {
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
        swigfaissJNI.delete_IDSelectorTranslated(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The returned Int64Vector is a non-owning view, so deleting it never frees the map held here.
   * The address is wrapped without a null check.
   */
  public Int64Vector getId_map() {
    return new Int64Vector(swigfaissJNI.IDSelectorTranslated_id_map_get(swigCPtr, this), false);
  }

  public void setSel(IDSelector value) {
    swigfaissJNI.IDSelectorTranslated_sel_set(swigCPtr, this, IDSelector.getCPtr(value), value);
  }

  /**
   * A zero address gives null. Any other address gives a non-owning view.
   */
  public IDSelector getSel() {
    long cPtr = swigfaissJNI.IDSelectorTranslated_sel_get(swigCPtr, this);
    return (cPtr == 0) ? null : new IDSelector(cPtr, false);
  }

  public IDSelectorTranslated(Int64Vector id_map, IDSelector sel) {
    this(swigfaissJNI.new_IDSelectorTranslated__SWIG_0(Int64Vector.getCPtr(id_map), id_map, IDSelector.getCPtr(sel), sel), true);
  }

  /**
   * Selected when the first argument's static type is IndexBinaryIDMap, and its address is sent to
   * the matching native constructor.
   */
  public IDSelectorTranslated(IndexBinaryIDMap index_idmap, IDSelector sel) {
    this(swigfaissJNI.new_IDSelectorTranslated__SWIG_1(IndexBinaryIDMap.getCPtr(index_idmap), index_idmap, IDSelector.getCPtr(sel), sel), true);
  }

  public IDSelectorTranslated(IndexIDMap index_idmap, IDSelector sel) {
    this(swigfaissJNI.new_IDSelectorTranslated__SWIG_2(IndexIDMap.getCPtr(index_idmap), index_idmap, IDSelector.getCPtr(sel), sel), true);
  }

}
