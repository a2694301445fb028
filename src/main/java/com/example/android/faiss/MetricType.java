package com.example.android.faiss;

/**
 * Distance metric of an index. Type-safe enum pattern like the other enums of this package: each
 * constant takes its integer from the native library at class load, so values match the C++ enum.
 */
public final class MetricType {
  public final static MetricType METRIC_INNER_PRODUCT = new MetricType("METRIC_INNER_PRODUCT", swigfaissJNI.METRIC_INNER_PRODUCT_get());
  public final static MetricType METRIC_L2 = new MetricType("METRIC_L2", swigfaissJNI.METRIC_L2_get());
  public final static MetricType METRIC_Canberra = new MetricType("METRIC_Canberra", swigfaissJNI.METRIC_Canberra_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static MetricType swigToEnum(int swigValue) {
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + MetricType.class + " with value " + swigValue);
  }

  private MetricType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
  }

  private final int swigValue;
  private final String swigName;
  private static MetricType[] swigValues = { METRIC_INNER_PRODUCT, METRIC_L2, METRIC_Canberra };
}
