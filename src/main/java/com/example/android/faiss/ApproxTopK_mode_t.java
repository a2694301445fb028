/*
 * Maps the native top-k selection modes to Java constants, each pairing a name with an integer
 * read from the native library when the class loads. swigToEnum turns a native integer back into
 * the matching constant. The constructors keep swigNext one past the last value assigned, so a
 * constant built with only a name would take the previous value plus one; all five constants here
 * pass an explicit value.
 */
package com.example.android.faiss;

public final class ApproxTopK_mode_t {
  public final static ApproxTopK_mode_t EXACT_TOPK = new ApproxTopK_mode_t("EXACT_TOPK", swigfaissJNI.EXACT_TOPK_get());
  public final static ApproxTopK_mode_t APPROX_TOPK_BUCKETS_B32_D2 = new ApproxTopK_mode_t("APPROX_TOPK_BUCKETS_B32_D2", swigfaissJNI.APPROX_TOPK_BUCKETS_B32_D2_get());
  public final static ApproxTopK_mode_t APPROX_TOPK_BUCKETS_B8_D3 = new ApproxTopK_mode_t("APPROX_TOPK_BUCKETS_B8_D3", swigfaissJNI.APPROX_TOPK_BUCKETS_B8_D3_get());
  public final static ApproxTopK_mode_t APPROX_TOPK_BUCKETS_B16_D2 = new ApproxTopK_mode_t("APPROX_TOPK_BUCKETS_B16_D2", swigfaissJNI.APPROX_TOPK_BUCKETS_B16_D2_get());
  public final static ApproxTopK_mode_t APPROX_TOPK_BUCKETS_B8_D2 = new ApproxTopK_mode_t("APPROX_TOPK_BUCKETS_B8_D2", swigfaissJNI.APPROX_TOPK_BUCKETS_B8_D2_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static ApproxTopK_mode_t swigToEnum(int swigValue) {
    // Fast path: when a constant sits at the array index equal to its value, that slot is returned
    // directly. For example, value 3 returns swigValues[3] once its stored value is confirmed to
    // be 3. Negative or too-large values skip this check.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Fallback linear scan for values that do not match their index; an integer matching no
    // constant throws IllegalArgumentException.
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + ApproxTopK_mode_t.class + " with value " + swigValue);
  }

  private ApproxTopK_mode_t(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private ApproxTopK_mode_t(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Advances the counter so that a later name-only constructor would continue from this value.
    swigNext = swigValue+1;
  }

  private ApproxTopK_mode_t(String swigName, ApproxTopK_mode_t swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static ApproxTopK_mode_t[] swigValues = { EXACT_TOPK, APPROX_TOPK_BUCKETS_B32_D2, APPROX_TOPK_BUCKETS_B8_D3, APPROX_TOPK_BUCKETS_B16_D2, APPROX_TOPK_BUCKETS_B8_D2 };
  private static int swigNext = 0;
}
