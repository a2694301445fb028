/*
 * Builds the navigation request that moves from the forgot-password verification-code screen to
 * the set-password screen, carrying one required SetPasswordFragment.EnterType under the key
 * "enterType". A caller gets an instance from the static factory. The navigation component then
 * reads getActionId for the destination and getArguments for the Bundle handed to that screen,
 * where SetPasswordFragmentArgs.fromBundle reads the same key back. The value sits in a private
 * map that only the constructor fills, so the key is always present once an instance exists.
 */
package com.syteza.filemanager.privacySpace;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.syteza.filemanager.R;

import java.io.Serializable;
import java.util.HashMap;

public class ForgetPasswordVerificationCodeFragmentDirections {
  /**
   * The only public way to obtain the action; the private constructor it calls throws
   * IllegalArgumentException when enterType is null.
   */
  @NonNull
  public static ActionForgetPasswordVerificationCodeFragmentToSetPasswordFragment actionToSetPasswordFragment(
      @NonNull SetPasswordFragment.EnterType enterType) {
    return new ActionForgetPasswordVerificationCodeFragmentToSetPasswordFragment(enterType);
  }

  public static class ActionForgetPasswordVerificationCodeFragmentToSetPasswordFragment implements NavDirections {
    /**
     * Raw map keyed by argument name; the constructor is its only writer, so it holds exactly the
     * "enterType" entry.
     */
    private final HashMap arguments = new HashMap();

    private ActionForgetPasswordVerificationCodeFragmentToSetPasswordFragment(
        @NonNull SetPasswordFragment.EnterType enterType) {
      if (enterType == null) {
        throw new IllegalArgumentException("Argument \"enterType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("enterType", enterType);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built on each call, so changing a returned bundle does not alter this
      // object's map.
      Bundle __result = new Bundle();
      if (arguments.containsKey("enterType")) {
        SetPasswordFragment.EnterType enterType = (SetPasswordFragment.EnterType) arguments.get("enterType");
        // Parcelable is tried before Serializable, and the test looks at the declared class rather
        // than the value, so the branch taken is fixed by how EnterType is declared; a null value
        // also goes down the putParcelable path.
        if (Parcelable.class.isAssignableFrom(SetPasswordFragment.EnterType.class) || enterType == null) {
          __result.putParcelable("enterType", Parcelable.class.cast(enterType));
        } else if (Serializable.class.isAssignableFrom(SetPasswordFragment.EnterType.class)) {
          __result.putSerializable("enterType", Serializable.class.cast(enterType));
        } else {
          throw new UnsupportedOperationException(SetPasswordFragment.EnterType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_forgetPasswordVerificationCodeFragment_to_setPasswordFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public SetPasswordFragment.EnterType getEnterType() {
      return (SetPasswordFragment.EnterType) arguments.get("enterType");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionForgetPasswordVerificationCodeFragmentToSetPasswordFragment that = (ActionForgetPasswordVerificationCodeFragmentToSetPasswordFragment) object;
      // Presence of the key is compared before the value so that an absent key and a key holding
      // null are not treated alike.
      if (arguments.containsKey("enterType") != that.arguments.containsKey("enterType")) {
        return false;
      }
      if (getEnterType() != null ? !getEnterType().equals(that.getEnterType()) : that.getEnterType() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With an enterType hash h and action id a, the result is 31 * (31 + h) + a; int overflow
      // wraps silently, which is harmless for a hash.
      result = 31 * result + (getEnterType() != null ? getEnterType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionForgetPasswordVerificationCodeFragmentToSetPasswordFragment(actionId=" + getActionId() + "){"
          + "enterType=" + getEnterType()
          + "}";
    }
  }
}
