package com.example.android.faiss;

/**
 * Wraps a native faiss index that maps its own ids to the caller's ids. The base class receives the upcast pointer; this class keeps the
 * raw one and frees it on delete when it owns it.
 */
public class IndexIDMap extends Index {
  private transient long swigCPtr;

  protected IndexIDMap(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexIDMap_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIDMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIDMap(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
