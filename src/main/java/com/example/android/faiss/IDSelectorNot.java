/*
 * Wraps a native IDSelectorNot that holds one inner IDSelector, set at construction and
 * replaceable through setSel. The inner selector is read back as a non-owning view. The
 * constructor marks the new native object as owned by this wrapper, and delete releases it before
 * the base delete runs.
 */
package com.example.android.faiss;

public class IDSelectorNot extends IDSelector {
  private transient long swigCPtr;

  protected IDSelectorNot(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IDSelectorNot_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDSelectorNot obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IDSelectorNot obj) {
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
   * Clearing swigCMemOwn here also affects the base class, because the flag is the field this
   * subclass inherits.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IDSelectorNot(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setSel(IDSelector value) {
    swigfaissJNI.IDSelectorNot_sel_set(swigCPtr, this, IDSelector.getCPtr(value), value);
  }

  /**
   * A zero address yields null. Any other address is wrapped without ownership.
   */
  public IDSelector getSel() {
    long cPtr = swigfaissJNI.IDSelectorNot_sel_get(swigCPtr, this);
    return (cPtr == 0) ? null : new IDSelector(cPtr, false);
  }

  /**
   * A null sel is sent as address 0.
   */
  public IDSelectorNot(IDSelector sel) {
    this(swigfaissJNI.new_IDSelectorNot(IDSelector.getCPtr(sel), sel), true);
  }

}
