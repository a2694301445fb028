/*
 * Follows the same wrapper pattern as ProductLocalSearchQuantizer but for the native product
 * residual quantizer: each constructor builds an owned native object from d, nsplits, Msub and
 * nbits, and the quantizer operations are inherited from ProductAdditiveQuantizer through the
 * upcast address.
 */
package com.example.android.faiss;

public class ProductResidualQuantizer extends ProductAdditiveQuantizer {
  private transient long swigCPtr;

  protected ProductResidualQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.ProductResidualQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ProductResidualQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(ProductResidualQuantizer obj) {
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
   * Runs the ProductResidualQuantizer destructor only while owned and clears the flag first, so
   * the chained super.delete() calls never free the same object a second time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_ProductResidualQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ProductResidualQuantizer(long d, long nsplits, long Msub, long nbits, AdditiveQuantizer.Search_type_t search_type) {
    this(swigfaissJNI.new_ProductResidualQuantizer__SWIG_0(d, nsplits, Msub, nbits, search_type.swigValue()), true);
  }

  public ProductResidualQuantizer(long d, long nsplits, long Msub, long nbits) {
    this(swigfaissJNI.new_ProductResidualQuantizer__SWIG_1(d, nsplits, Msub, nbits), true);
  }

  public ProductResidualQuantizer() {
    this(swigfaissJNI.new_ProductResidualQuantizer__SWIG_2(), true);
  }

}
