/*
 * Wraps a native IDSelectorOr built from two IDSelector operands, lhs and rhs. The operands are
 * readable and replaceable through native field accessors. The wrapper owns the selector it
 * constructs. Getter results are non-owning base-class views, so deleting them leaves the operands
 * in place.
 */
package com.example.android.faiss;

public class IDSelectorOr extends IDSelector {
  private transient long swigCPtr;

  /**
   * Used for native objects returned elsewhere. cMemoryOwn decides whether delete frees the
   * object.
   */
  protected IDSelectorOr(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IDSelectorOr_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDSelectorOr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IDSelectorOr obj) {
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
        swigfaissJNI.delete_IDSelectorOr(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setLhs(IDSelector value) {
    swigfaissJNI.IDSelectorOr_lhs_set(swigCPtr, this, IDSelector.getCPtr(value), value);
  }

  /**
   * Returns null for address 0, otherwise a wrapper that does not own the operand.
   */
  public IDSelector getLhs() {
    long cPtr = swigfaissJNI.IDSelectorOr_lhs_get(swigCPtr, this);
    return (cPtr == 0) ? null : new IDSelector(cPtr, false);
  }

  public void setRhs(IDSelector value) {
    swigfaissJNI.IDSelectorOr_rhs_set(swigCPtr, this, IDSelector.getCPtr(value), value);
  }

  public IDSelector getRhs() {
    long cPtr = swigfaissJNI.IDSelectorOr_rhs_get(swigCPtr, this);
    return (cPtr == 0) ? null : new IDSelector(cPtr, false);
  }

  /**
   * Each operand is passed as address plus wrapper, and null becomes address 0.
   */
  public IDSelectorOr(IDSelector lhs, IDSelector rhs) {
    this(swigfaissJNI.new_IDSelectorOr(IDSelector.getCPtr(lhs), lhs, IDSelector.getCPtr(rhs), rhs), true);
  }

}
