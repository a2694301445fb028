/*
 * Wraps a native IcmEncoder, which is built from a LocalSearchQuantizer and then used to encode
 * vectors into integer codes. The binaries, verbose and lsq fields are read and written through
 * the swigfaissJNI bridge. encode passes raw native buffers and a native random generator straight
 * to the native encoder. Getters return non-owning wrappers, so the returned objects do not free
 * the fields they point into.
 */
package com.example.android.faiss;

public class IcmEncoder {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected IcmEncoder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IcmEncoder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IcmEncoder obj) {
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
        swigfaissJNI.delete_IcmEncoder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setBinaries(Float32Vector value) {
    swigfaissJNI.IcmEncoder_binaries_set(swigCPtr, this, Float32Vector.getCPtr(value), value);
  }

  public Float32Vector getBinaries() {
    long cPtr = swigfaissJNI.IcmEncoder_binaries_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Float32Vector(cPtr, false);
  }

  public void setVerbose(boolean value) {
    swigfaissJNI.IcmEncoder_verbose_set(swigCPtr, this, value);
  }

  public boolean getVerbose() {
    return swigfaissJNI.IcmEncoder_verbose_get(swigCPtr, this);
  }

  public void setLsq(LocalSearchQuantizer value) {
    swigfaissJNI.IcmEncoder_lsq_set(swigCPtr, this, LocalSearchQuantizer.getCPtr(value), value);
  }

  public LocalSearchQuantizer getLsq() {
    long cPtr = swigfaissJNI.IcmEncoder_lsq_get(swigCPtr, this);
    return (cPtr == 0) ? null : new LocalSearchQuantizer(cPtr, false);
  }

  /**
   * Only lsq's pointer is passed, and lsq keeps its own ownership flag, so deleting lsq frees the
   * quantizer independently of this encoder.
   */
  public IcmEncoder(LocalSearchQuantizer lsq) {
    this(swigfaissJNI.new_IcmEncoder(LocalSearchQuantizer.getCPtr(lsq), lsq), true);
  }

  public void set_binary_term() {
    swigfaissJNI.IcmEncoder_set_binary_term(swigCPtr, this);
  }

  /**
   * Each buffer argument is reduced to its raw pointer with getCPtr, so a null wrapper reaches
   * native code as pointer 0; n and ils_iters are passed unchanged.
   */
  public void encode(SWIGTYPE_p_int codes, SWIGTYPE_p_float x, SWIGTYPE_p_std__mt19937 gen,
      long n, long ils_iters) {
    swigfaissJNI.IcmEncoder_encode(swigCPtr, this, SWIGTYPE_p_int.getCPtr(codes),
        SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_std__mt19937.getCPtr(gen), n, ils_iters);
  }

}
