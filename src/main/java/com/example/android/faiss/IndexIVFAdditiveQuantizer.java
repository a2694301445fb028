/*
 * Wraps a native inverted-file index that holds an additive quantizer, extending the IndexIVF
 * wrapper. The native address is kept in swigCPtr and passed with this object to swigfaissJNI on
 * each call. delete frees this level's object when owned, then calls IndexIVF.delete. The three
 * constructors create owned native objects from decreasing sets of arguments, each through its own
 * native entry. The encode_vectors overloads differ only in whether include_listnos is passed.
 */
package com.example.android.faiss;

public class IndexIVFAdditiveQuantizer extends IndexIVF {
  private transient long swigCPtr;

  protected IndexIVFAdditiveQuantizer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexIVFAdditiveQuantizer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexIVFAdditiveQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexIVFAdditiveQuantizer obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn) {
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      }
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
        swigfaissJNI.delete_IndexIVFAdditiveQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setAq(AdditiveQuantizer value) {
    // The quantizer object is passed alongside its address; a null value becomes address 0.
    swigfaissJNI.IndexIVFAdditiveQuantizer_aq_set(swigCPtr, this, AdditiveQuantizer.getCPtr(value), value);
  }

  public AdditiveQuantizer getAq() {
    long cPtr = swigfaissJNI.IndexIVFAdditiveQuantizer_aq_get(swigCPtr, this);
    // Not owning (false): deleting the returned quantizer wrapper leaves the native field
    // untouched, and null is returned when the address is 0.
    return (cPtr == 0) ? null : new AdditiveQuantizer(cPtr, false);
  }

  public void setUse_precomputed_table(int value) {
    swigfaissJNI.IndexIVFAdditiveQuantizer_use_precomputed_table_set(swigCPtr, this, value);
  }

  public int getUse_precomputed_table() {
    return swigfaissJNI.IndexIVFAdditiveQuantizer_use_precomputed_table_get(swigCPtr, this);
  }

  public IndexIVFAdditiveQuantizer(AdditiveQuantizer aq, Index quantizer, long d, long nlist, MetricType metric) {
    // The metric is passed as its integer swigValue; aq and quantizer go as addresses, plus their
    // Java objects.
    this(swigfaissJNI.new_IndexIVFAdditiveQuantizer__SWIG_0(AdditiveQuantizer.getCPtr(aq), aq, Index.getCPtr(quantizer), quantizer, d, nlist, metric.swigValue()), true);
  }

  public IndexIVFAdditiveQuantizer(AdditiveQuantizer aq, Index quantizer, long d, long nlist) {
    // This overload omits the metric and calls a separate native entry.
    this(swigfaissJNI.new_IndexIVFAdditiveQuantizer__SWIG_1(AdditiveQuantizer.getCPtr(aq), aq, Index.getCPtr(quantizer), quantizer, d, nlist), true);
  }

  public IndexIVFAdditiveQuantizer(AdditiveQuantizer aq) {
    // Takes only the quantizer and calls its own native entry; the result is owned by this
    // wrapper.
    this(swigfaissJNI.new_IndexIVFAdditiveQuantizer__SWIG_2(AdditiveQuantizer.getCPtr(aq), aq), true);
  }

  public void encode_vectors(int n, SWIGTYPE_p_float x, SWIGTYPE_p_long list_nos, SWIGTYPE_p_unsigned_char codes, boolean include_listnos) {
    // All arrays are raw native buffers given by address, and include_listnos is forwarded as
    // given.
    swigfaissJNI.IndexIVFAdditiveQuantizer_encode_vectors__SWIG_0(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_long.getCPtr(list_nos), SWIGTYPE_p_unsigned_char.getCPtr(codes), include_listnos);
  }

  public void encode_vectors(int n, SWIGTYPE_p_float x, SWIGTYPE_p_long list_nos, SWIGTYPE_p_unsigned_char codes) {
    // The same call without include_listnos, through a separate native entry.
    swigfaissJNI.IndexIVFAdditiveQuantizer_encode_vectors__SWIG_1(swigCPtr, this, n, SWIGTYPE_p_float.getCPtr(x), SWIGTYPE_p_long.getCPtr(list_nos), SWIGTYPE_p_unsigned_char.getCPtr(codes));
  }

}
