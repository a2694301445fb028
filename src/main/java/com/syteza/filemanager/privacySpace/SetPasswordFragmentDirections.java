/*
 * Builds the navigation request that moves from the set-password screen to the turn-on-biometrics
 * screen, carrying one required TurnOnBiometricsFragment.EnterType under "enterType". The static
 * factory passes the value to a private constructor that rejects null and stores it in a private
 * map. getArguments copies that map into a Bundle for the destination, which
 * TurnOnBiometricsFragmentArgs.fromBundle later reads under the same key, and getActionId names
 * the navigation action.
 */
package com.syteza.filemanager.privacySpace;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.syteza.filemanager.R;

import java.io.Serializable;
import java.util.HashMap;

public class SetPasswordFragmentDirections {
  /**
   * Callers must go through this factory because the constructor is private.
   */
  @NonNull
  public static ActionSetPasswordFragmentToTurnOnBiometricsFragment actionSetPasswordFragmentToTurnOnBiometricsFragment(
      @NonNull TurnOnBiometricsFragment.EnterType enterType) {
    return new ActionSetPasswordFragmentToTurnOnBiometricsFragment(enterType);
  }

  public static class ActionSetPasswordFragmentToTurnOnBiometricsFragment implements NavDirections {
    /**
     * Holds exactly one "enterType" entry, written once in the constructor and only read
     * afterwards.
     */
    private final HashMap arguments = new HashMap();

    private ActionSetPasswordFragmentToTurnOnBiometricsFragment(
        @NonNull TurnOnBiometricsFragment.EnterType enterType) {
      if (enterType == null) {
        throw new IllegalArgumentException("Argument \"enterType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("enterType", enterType);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("enterType")) {
        TurnOnBiometricsFragment.EnterType enterType = (TurnOnBiometricsFragment.EnterType) arguments.get("enterType");
        // Parcelable wins over Serializable when both apply; the choice depends on the declared
        // class, so it is the same for every instance.
        if (Parcelable.class.isAssignableFrom(TurnOnBiometricsFragment.EnterType.class) || enterType == null) {
          __result.putParcelable("enterType", Parcelable.class.cast(enterType));
        } else if (Serializable.class.isAssignableFrom(TurnOnBiometricsFragment.EnterType.class)) {
          __result.putSerializable("enterType", Serializable.class.cast(enterType));
        } else {
          // Reached only if EnterType is neither Parcelable nor Serializable, which would make
          // every call fail.
          throw new UnsupportedOperationException(TurnOnBiometricsFragment.EnterType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_setPasswordFragment_to_turnOnBiometricsFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public TurnOnBiometricsFragment.EnterType getEnterType() {
      return (TurnOnBiometricsFragment.EnterType) arguments.get("enterType");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSetPasswordFragmentToTurnOnBiometricsFragment that = (ActionSetPasswordFragmentToTurnOnBiometricsFragment) object;
      if (arguments.containsKey("enterType") != that.arguments.containsKey("enterType")) {
        return false;
      }
      // Null-safe comparison: two nulls match, otherwise EnterType.equals decides, and the action
      // id is checked after it.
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
      // For value hash h and action id a the result is 31 * (31 + h) + a, so two actions with
      // equal values and ids hash alike.
      result = 31 * result + (getEnterType() != null ? getEnterType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSetPasswordFragmentToTurnOnBiometricsFragment(actionId=" + getActionId() + "){"
          + "enterType=" + getEnterType()
          + "}";
    }
  }
}
