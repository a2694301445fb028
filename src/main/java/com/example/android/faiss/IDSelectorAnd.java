/*
 * Wraps a native IDSelectorAnd that is built from two IDSelector operands, lhs and rhs. The
 * operands can be read back and replaced through native field accessors. The constructor marks the
 * new selector as owned. The operand wrappers passed in keep their own flags, and getters return
 * non-owning views, so deleting a getter's result never frees an operand.
 */
package com.example.android.faiss;

public class IDSelectorAnd extends IDSelector {
  private transient long swigCPtr;

  protected IDSelectorAnd(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IDSelectorAnd_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDSelectorAnd obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IDSelectorAnd obj) {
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
        swigfaissJNI.delete_IDSelectorAnd(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Passes the operand's address, which is 0 for null, and the operand wrapper itself to the
   * native field setter.
   */
  public void setLhs(IDSelector value) {
    swigfaissJNI.IDSelectorAnd_lhs_set(swigCPtr, this, IDSelector.getCPtr(value), value);
  }

  /**
   * The base-class wrapper built here never owns the operand. A zero address gives null.
   */
  public IDSelector getLhs() {
    long cPtr = swigfaissJNI.IDSelectorAnd_lhs_get(swigCPtr, this);
    return (cPtr == 0) ? null : new IDSelector(cPtr, false);
  }

  public void setRhs(IDSelector value) {
    swigfaissJNI.IDSelectorAnd_rhs_set(swigCPtr, this, IDSelector.getCPtr(value), value);
  }

  public IDSelector getRhs() {
    long cPtr = swigfaissJNI.IDSelectorAnd_rhs_get(swigCPtr, this);
    return (cPtr == 0) ? null : new IDSelector(cPtr, false);
  }

  /**
   * Both operands are sent by address. A null operand becomes address 0 before the native
   * constructor sees it.
   */
  public IDSelectorAnd(IDSelector lhs, IDSelector rhs) {
    this(swigfaissJNI.new_IDSelectorAnd(IDSelector.getCPtr(lhs), lhs, IDSelector.getCPtr(rhs), rhs), true);
  }

}
