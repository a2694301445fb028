package com.example.android.faiss;

/**
 * Wraps a native faiss visited-node table of a graph search. The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class VisitedTable {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VisitedTable(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VisitedTable obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_VisitedTable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
