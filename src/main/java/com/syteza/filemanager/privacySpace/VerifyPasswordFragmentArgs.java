/*
 * Rebuilds the verify-password screen's arguments from its launch Bundle, reading a
 * VerifyPasswordFragment.Type under the key "type". fromBundle validates the bundle and fills a
 * private map that getType, equals, hashCode and toString read. When the key is absent the
 * argument falls back to Type.ENTER, so this screen can be opened with an empty bundle; an
 * explicit null stored under the key still throws IllegalArgumentException.
 */
package com.syteza.filemanager.privacySpace;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class VerifyPasswordFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private VerifyPasswordFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static VerifyPasswordFragmentArgs fromBundle(@NonNull Bundle bundle) {
    VerifyPasswordFragmentArgs __result = new VerifyPasswordFragmentArgs();
    // The loader must be set before the bundle is read so a custom value can be rebuilt with this
    // app's classes.
    bundle.setClassLoader(VerifyPasswordFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("type")) {
      // Tests the declared Type class, not the bundle's value, so the outcome is the same for
      // every bundle.
      if (!Parcelable.class.isAssignableFrom(VerifyPasswordFragment.Type.class) && !Serializable.class.isAssignableFrom(VerifyPasswordFragment.Type.class)) {
        throw new UnsupportedOperationException(VerifyPasswordFragment.Type.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // An object of another type under "type" makes this cast throw ClassCastException.
      VerifyPasswordFragment.Type type = (VerifyPasswordFragment.Type) bundle.get("type");
      if (type == null) {
        throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("type", type);
    } else {
      // The key being absent and the key holding null are handled differently: absence yields
      // Type.ENTER, while a stored null threw above.
      __result.arguments.put("type", VerifyPasswordFragment.Type.ENTER);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public VerifyPasswordFragment.Type getType() {
    return (VerifyPasswordFragment.Type) arguments.get("type");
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
    VerifyPasswordFragmentArgs that = (VerifyPasswordFragmentArgs) object;
    if (arguments.containsKey("type") != that.arguments.containsKey("type")) {
      return false;
    }
    if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Gives 31 + h for a value hash h; since fromBundle always stores a non-null type, the null
    // branch yields 31 only if that changes.
    result = 31 * result + (getType() != null ? getType().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "VerifyPasswordFragmentArgs{"
        + "type=" + getType()
        + "}";
  }
}
