package com.example.android.faiss;

/**
 * Wraps a native faiss flat binary index. The base class receives the upcast pointer; this class keeps the
 * raw one and frees it on delete when it owns it.
 */
public class IndexBinaryFlat extends IndexBinary {
  private transient long swigCPtr;

  protected IndexBinaryFlat(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexBinaryFlat_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexBinaryFlat obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexBinaryFlat(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
