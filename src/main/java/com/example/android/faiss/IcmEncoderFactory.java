/*
 * Wraps a native factory whose get call produces an IcmEncoder for a given LocalSearchQuantizer. A
 * factory made with the public constructor owns its native memory and frees it on delete() or
 * finalize().
 */
package com.example.android.faiss;

public class IcmEncoderFactory {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected IcmEncoderFactory(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IcmEncoderFactory obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IcmEncoderFactory obj) {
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

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IcmEncoderFactory(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IcmEncoder get(LocalSearchQuantizer lsq) {
    long cPtr = swigfaissJNI.IcmEncoderFactory_get(swigCPtr, this,
        LocalSearchQuantizer.getCPtr(lsq), lsq);
    // The encoder is wrapped without ownership, so deleting the returned IcmEncoder does not free
    // it; a zero pointer from native code becomes null.
    return (cPtr == 0) ? null : new IcmEncoder(cPtr, false);
  }

  public IcmEncoderFactory() {
    this(swigfaissJNI.new_IcmEncoderFactory(), true);
  }

}
