/*
 * Rebuilds the turn-on-biometrics screen's arguments from its launch Bundle, reading the required
 * TurnOnBiometricsFragment.EnterType under "enterType". fromBundle is the only way to create an
 * instance: it validates the bundle and stores the value in a private map that getEnterType,
 * equals, hashCode and toString read. No default exists, so a missing key or a stored null throws
 * IllegalArgumentException and every instance holds a non-null value.
 */
package com.syteza.filemanager.privacySpace;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class TurnOnBiometricsFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private TurnOnBiometricsFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static TurnOnBiometricsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    TurnOnBiometricsFragmentArgs __result = new TurnOnBiometricsFragmentArgs();
    // Setting the loader before reading lets the stored object be rebuilt with this app's classes
    // when the bundle has not yet been unparcelled.
    bundle.setClassLoader(TurnOnBiometricsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("enterType")) {
      // Looks only at the declared EnterType class, so whether this throws never depends on what
      // the bundle contains.
      if (!Parcelable.class.isAssignableFrom(TurnOnBiometricsFragment.EnterType.class) && !Serializable.class.isAssignableFrom(TurnOnBiometricsFragment.EnterType.class)) {
        throw new UnsupportedOperationException(TurnOnBiometricsFragment.EnterType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // An object of another type under this key makes the cast throw ClassCastException.
      TurnOnBiometricsFragment.EnterType enterType = (TurnOnBiometricsFragment.EnterType) bundle.get("enterType");
      if (enterType == null) {
        throw new IllegalArgumentException("Argument \"enterType\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("enterType", enterType);
    } else {
      // Unlike VerifyPasswordFragmentArgs, this argument has no fallback value, so opening the
      // screen without it fails here.
      throw new IllegalArgumentException("Required argument \"enterType\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public TurnOnBiometricsFragment.EnterType getEnterType() {
    return (TurnOnBiometricsFragment.EnterType) arguments.get("enterType");
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    TurnOnBiometricsFragmentArgs that = (TurnOnBiometricsFragmentArgs) object;
    if (arguments.containsKey("enterType") != that.arguments.containsKey("enterType")) {
      return false;
    }
    if (getEnterType() != null ? !getEnterType().equals(that.getEnterType()) : that.getEnterType() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // A value hash h gives 31 + h; a null value would give 31.
    result = 31 * result + (getEnterType() != null ? getEnterType().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TurnOnBiometricsFragmentArgs{"
        + "enterType=" + getEnterType()
        + "}";
  }
}
