/*
 * Exposes a native product local search quantizer through the ProductAdditiveQuantizer wrapper:
 * the constructors create the native object and take ownership, and the inherited methods run
 * against the upcast address. delete() frees it through its own native destructor first, then each
 * parent's delete() only zeroes its pointer because the shared ownership flag is already cleared.
 */
package com.example.android.faiss;

public class ProductLocalSearchQuantizer extends ProductAdditiveQuantizer {
  private transient long swigCPtr;

  protected ProductLocalSearchQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.ProductLocalSearchQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ProductLocalSearchQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(ProductLocalSearchQuantizer obj) {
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

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_ProductLocalSearchQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * A null search_type throws NullPointerException from swigValue() before the native constructor
   * is reached.
   */
  public ProductLocalSearchQuantizer(long d, long nsplits, long Msub, long nbits, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_ProductLocalSearchQuantizer__SWIG_0(d, nsplits, Msub, nbits, search_type.swigValue()), true);
  }

  public ProductLocalSearchQuantizer(long d, long nsplits, long Msub, long nbits) {
    this(swigfaissJNI.new_ProductLocalSearchQuantizer__SWIG_1(d, nsplits, Msub, nbits), true);
  }

  public ProductLocalSearchQuantizer() {
    this(swigfaissJNI.new_ProductLocalSearchQuantizer__SWIG_2(), true);
  }

}
