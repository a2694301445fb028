package com.example.android.faiss;

/**
 * Wraps a native faiss additive quantizer (the codebooks that LocalSearchQuantizer, ResidualQuantizer and ProductAdditiveQuantizer build). The wrapper holds the native address and whether it must free the
 * object; an owning wrapper frees it on delete.
 */
public class AdditiveQuantizer {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AdditiveQuantizer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AdditiveQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_AdditiveQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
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
