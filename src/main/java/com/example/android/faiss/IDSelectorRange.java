/*
 * Java handle to a native ID selector created from an integer range; the base IDSelector holds the
 * upcast pointer.
 */
package com.example.android.faiss;

public class IDSelectorRange extends IDSelector {
  private transient long swigCPtr;

  protected IDSelectorRange(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IDSelectorRange_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the free, so repeat calls do not free twice.
        swigCMemOwn = false;
        swigfaissJNI.delete_IDSelectorRange(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public IDSelectorRange(int imin, int imax) {
    this(swigfaissJNI.new_IDSelectorRange__SWIG_1(imin, imax), true);
  }

}
