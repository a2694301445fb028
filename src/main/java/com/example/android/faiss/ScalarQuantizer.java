package com.example.android.faiss;

/**
 * Wraps a native faiss scalar quantizer. The wrapper holds the native address and whether it must
 * free the object; an owning wrapper frees it on delete.
 */
public class ScalarQuantizer {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ScalarQuantizer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ScalarQuantizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_ScalarQuantizer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Type-safe enum of the native library, as the other enums of this package: values come from
   * native code; swigToEnum maps a native value back to its constant.
   */
  public final static class QuantizerType {
    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    public static QuantizerType swigToEnum(int swigValue) {
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + QuantizerType.class + " with value " + swigValue);
    }

    private QuantizerType(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
    }

    private final int swigValue;
    private final String swigName;
    private static QuantizerType[] swigValues = { };
  }
}
