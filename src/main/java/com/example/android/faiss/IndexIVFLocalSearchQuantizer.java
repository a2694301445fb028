/*
 * Wraps a native IVF index whose additive quantizer is exposed as a LocalSearchQuantizer, built
 * from a coarse quantizer and size arguments through swigfaissJNI. It keeps its own native address
 * and passes an upcast address to IndexIVFAdditiveQuantizer. delete() frees the object at most
 * once, and only when owned, before chaining upward. Constructors produce an owned native object,
 * while getLsq returns a non-owning view.
 */
package com.example.android.faiss;

public class IndexIVFLocalSearchQuantizer extends IndexIVFAdditiveQuantizer {
  /**
   * Native address as this type; 0 after delete().
   */
  private transient long swigCPtr;

  protected IndexIVFLocalSearchQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexIVFLocalSearchQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFLocalSearchQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Moves ownership to the caller and empties this wrapper; null gives 0 and a non-owning wrapper
   * throws.
   */
  protected static long swigRelease(IndexIVFLocalSearchQuantizer obj) {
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
   * synchronized, and the flag is cleared before the native destructor, so a repeat call frees
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexIVFLocalSearchQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setLsq(LocalSearchQuantizer value) {
    // Stores only the address; value's wrapper keeps its ownership flag.
    swigfaissJNI.IndexIVFLocalSearchQuantizer_lsq_set(swigCPtr, this, LocalSearchQuantizer.getCPtr(value), value);
  }

  public LocalSearchQuantizer getLsq() {
    long cPtr = swigfaissJNI.IndexIVFLocalSearchQuantizer_lsq_get(swigCPtr, this);
    // Non-owning view; null when the native field is null.
    return (cPtr == 0) ? null : new LocalSearchQuantizer(cPtr, false);
  }

  /**
   * Both enums are converted by swigValue(), so a null metric or search_type throws
   * NullPointerException before the native object is created; the result is owned by this wrapper.
   */
  public IndexIVFLocalSearchQuantizer(Index quantizer, long d, long nlist, long M, long nbits, MetricType metric, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_IndexIVFLocalSearchQuantizer__SWIG_0(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits, metric.swigValue(), search_type.swigValue()), true);
  }

  /**
   * The shorter overloads call their own native entry points and leave the omitted arguments to
   * the native side.
   */
  public IndexIVFLocalSearchQuantizer(Index quantizer, long d, long nlist, long M, long nbits, MetricType metric) {
    this(swigfaissJNI.new_IndexIVFLocalSearchQuantizer__SWIG_1(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits, metric.swigValue()), true);
  }

  public IndexIVFLocalSearchQuantizer(Index quantizer, long d, long nlist, long M, long nbits) {
    this(swigfaissJNI.new_IndexIVFLocalSearchQuantizer__SWIG_2(Index.getCPtr(quantizer), quantizer, d, nlist, M, nbits), true);
  }

  public IndexIVFLocalSearchQuantizer() {
    this(swigfaissJNI.new_IndexIVFLocalSearchQuantizer__SWIG_3(), true);
  }

}
