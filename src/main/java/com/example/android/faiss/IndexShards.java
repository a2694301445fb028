package com.example.android.faiss;

/**
 * Wraps a native faiss index that spreads its vectors over several sub-indexes. The base class receives the upcast pointer; this class keeps the
 * raw one and frees it on delete when it owns it.
 */
public class IndexShards extends Index {
  private transient long swigCPtr;

  protected IndexShards(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexShards_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexShards obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexShards(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
