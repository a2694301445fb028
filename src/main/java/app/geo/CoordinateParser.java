/*
 * Converts a string of three comma-separated rationals (degrees, minutes, seconds) plus a
 * hemisphere reference into signed decimal degrees. It returns 0 for empty or malformed input.
 */
package app.geo;

import android.text.TextUtils;

public class CoordinateParser {

  public static double parseCoordinate(String value, String ref) {

    // Either part being empty yields 0, so 0 stands for missing data as well as for a real zero
    // coordinate.
    if (TextUtils.isEmpty(value) || TextUtils.isEmpty(ref)) {
      return 0;
    }

    double coordinate;

    try {
      String[] split = value.split(",");
      String[] degreeRational = split[0].split("/");
      // A non-numeric numerator becomes 0 and a non-numeric denominator becomes 1. A part without
      // a slash throws on index 1, which the catch below turns into 0.
      double degree = parseDoubleOr(degreeRational[0].trim(), 0.0)
          / parseDoubleOr(degreeRational[1].trim(), 1.0);

      String[] minuteRational = split[1].split("/");
      double minute = parseDoubleOr(minuteRational[0].trim(), 0.0)
          / parseDoubleOr(minuteRational[1].trim(), 1.0);

      String[] secondRational = split[2].split("/");
      double second = parseDoubleOr(secondRational[0].trim(), 0.0)
          / parseDoubleOr(secondRational[1].trim(), 1.0);

      // Example: "40/1,30/1,360/10" gives 40 + 30/60 + 36/3600 = 40.51.
      coordinate = degree + minute / 60 + second / 3600;

      // Only the exact strings "S" and "W" negate the value; any other reference, including
      // lowercase, leaves it positive.
      if ("S".equals(ref) || "W".equals(ref)) {
        coordinate *= -1;
      }

    } catch (Throwable t) {
      return 0;
    }
    return coordinate;
  }

  private static double parseDoubleOr(String value, double defaultValue) {
    try {
      // Any parse failure, including a null token, returns the caller's default instead of failing
      // the whole coordinate.
      return Double.parseDouble(value);
    } catch (Throwable tr) {
      return defaultValue;
    }
  }
}
