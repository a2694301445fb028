package com.example.android.faiss;

/**
 * Wraps a native faiss product-quantizer index. The base class receives the upcast pointer; this class keeps the
 * raw one and frees it on delete when it owns it.
 */
public class IndexPQ extends IndexFlatCodes {
  private transient long swigCPtr;

  protected IndexPQ(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexPQ_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexPQ obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IndexPQ(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Type-safe enum of the native library, as the other enums of this package: values come from
   * native code; swigToEnum maps a native value back to its constant.
   */
  public final static class Search_type_t {
    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    public static Search_type_t swigToEnum(int swigValue) {
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Search_type_t.class + " with value " + swigValue);
    }

    private Search_type_t(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
    }

    private final int swigValue;
    private final String swigName;
    private static Search_type_t[] swigValues = { };
  }
}
