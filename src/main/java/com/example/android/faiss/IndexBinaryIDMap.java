package com.example.android.faiss;

/**
 * Wraps a native faiss binary index that maps its own ids to the caller's ids. The base class receives the upcast pointer; this class keeps the
 * raw one and frees it on delete when it owns it.
 */
public class IndexBinaryIDMap extends IndexBinary {
  private transient long swigCPtr;

  protected IndexBinaryIDMap(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexBinaryIDMap_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexBinaryIDMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexBinaryIDMap(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
