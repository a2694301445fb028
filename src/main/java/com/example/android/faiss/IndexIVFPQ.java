package com.example.android.faiss;

/**
 * Wraps a native faiss inverted-file product-quantizer index. The base class receives the upcast pointer; this class keeps the
 * raw one and frees it on delete when it owns it.
 */
public class IndexIVFPQ extends IndexIVF {
  private transient long swigCPtr;

  protected IndexIVFPQ(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexIVFPQ_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFPQ obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIVFPQ(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
