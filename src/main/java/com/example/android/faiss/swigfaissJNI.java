package com.example.android.faiss;

public class swigfaissJNI {

  /**
   * Each pointer argument is paired with its Java wrapper, which keeps that wrapper reachable
   * during the call.
   */
  public final static native void Index_add(long jarg1, Index jarg1_, int jarg2, long jarg3);
  public final static native void Index_reconstruct(long jarg1, Index jarg1_, int jarg2, long jarg3);
  public final static native int Index_ntotal_get(long jarg1, Index jarg1_);
  public final static native long Index_remove_ids(long jarg1, Index jarg1_, long jarg2, IDSelector jarg2_);
  /**
   * Arguments are the index, count, query pointer, k, then result distance and label pointers.
   */
  public final static native void Index_search__SWIG_1(long jarg1, Index jarg1_, int jarg2, long jarg3, int jarg4, long jarg5, long jarg6);
  public final static native void delete_Index(long jarg1);
  public final static native long new_IDSelectorRange__SWIG_1(int jarg1, int jarg2);
  public final static native void delete_IDSelector(long jarg1);
  /**
   * Converts a range selector pointer into its base selector pointer.
   */
  public final static native long IDSelectorRange_SWIGUpcast(long jarg1);
  public final static native void delete_IDSelectorRange(long jarg1);
  /**
   * Metric codes are read from the native library, not fixed in Java.
   */
  public final static native int METRIC_L2_get();
  public final static native int METRIC_INNER_PRODUCT_get();
  public final static native int METRIC_Canberra_get();
  /**
   * Returns 0 when the factory fails.
   */
  public final static native long index_factory__SWIG_0(int jarg1, String jarg2, int jarg3);
  public final static native void write_index__SWIG_0(long jarg1, Index jarg1_, String jarg2);
  public final static native long read_index__SWIG_1(String jarg1);
  public final static native long new_longArray(int jarg1);
  public final static native void delete_longArray(long jarg1);
  public final static native int longArray_getitem(long jarg1, longArray jarg1_, int jarg2);
  public final static native long longArray_cast(long jarg1, longArray jarg1_);
  public final static native long new_floatArray(int jarg1);
  public final static native void delete_floatArray(long jarg1);
  public final static native float floatArray_getitem(long jarg1, floatArray jarg1_, int jarg2);
  public final static native void floatArray_setitem(long jarg1, floatArray jarg1_, int jarg2, float jarg3);
  public final static native long floatArray_cast(long jarg1, floatArray jarg1_);
}
