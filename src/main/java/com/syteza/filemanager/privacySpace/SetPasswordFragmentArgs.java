/*
 * Rebuilds the set-password screen's arguments from the Bundle it was opened with, pulling out the
 * required SetPasswordFragment.EnterType stored under "enterType". fromBundle is the only way to
 * create an instance; it validates the bundle and fills a private map that getEnterType, equals,
 * hashCode and toString then read. A missing key or a null value makes fromBundle throw
 * IllegalArgumentException, so every instance holds a non-null value.
 */
package com.syteza.filemanager.privacySpace;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class SetPasswordFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private SetPasswordFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static SetPasswordFragmentArgs fromBundle(@NonNull Bundle bundle) {
    SetPasswordFragmentArgs __result = new SetPasswordFragmentArgs();
    // The loader is set before any read so the stored value can be rebuilt with this app's classes
    // if the bundle still has to be unparcelled.
    bundle.setClassLoader(SetPasswordFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("enterType")) {
      // Checks the declared EnterType class, not the stored value, so this throws only when that
      // type is neither Parcelable nor Serializable.
      if (!Parcelable.class.isAssignableFrom(SetPasswordFragment.EnterType.class) && !Serializable.class.isAssignableFrom(SetPasswordFragment.EnterType.class)) {
        throw new UnsupportedOperationException(SetPasswordFragment.EnterType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // The cast throws ClassCastException if the key holds an object of another type.
      SetPasswordFragment.EnterType enterType = (SetPasswordFragment.EnterType) bundle.get("enterType");
      if (enterType == null) {
        throw new IllegalArgumentException("Argument \"enterType\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("enterType", enterType);
    } else {
      throw new IllegalArgumentException("Required argument \"enterType\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SetPasswordFragment.EnterType getEnterType() {
    return (SetPasswordFragment.EnterType) arguments.get("enterType");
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
    SetPasswordFragmentArgs that = (SetPasswordFragmentArgs) object;
    if (arguments.containsKey("enterType") != that.arguments.containsKey("enterType")) {
      return false;
    }
    // Two null values count as equal; otherwise EnterType.equals decides.
    if (getEnterType() != null ? !getEnterType().equals(that.getEnterType()) : that.getEnterType() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Equal instances give equal hashes: with value hash h the result is 31 + h, and 31 when the
    // value is null.
    result = 31 * result + (getEnterType() != null ? getEnterType().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SetPasswordFragmentArgs{"
        + "enterType=" + getEnterType()
        + "}";
  }
}
