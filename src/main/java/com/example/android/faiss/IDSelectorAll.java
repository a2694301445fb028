/*
 * Wraps a native IDSelectorAll. The public constructor creates a new native object and marks the
 * wrapper as its owner. The protected constructor passes an upcast address to the IDSelector base
 * so that base methods reach the same object.
 */
package com.example.android.faiss;

public class IDSelectorAll extends IDSelector {
  private transient long swigCPtr;

  protected IDSelectorAll(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IDSelectorAll_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDSelectorAll obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IDSelectorAll obj) {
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
   * Frees this level only when owned, zeroes the address, then always lets the base delete run.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IDSelectorAll(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public IDSelectorAll() {
    this(swigfaissJNI.new_IDSelectorAll(), true);
  }

}
