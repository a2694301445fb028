/*
 * Builds the navigation request that moves from the verify-password screen to the
 * turn-on-biometrics screen. The factory takes no arguments and the constructor stores nothing, so
 * the private map stays empty. getArguments then writes the default
 * TurnOnBiometricsFragment.EnterType.ENTER_PRIVACY_SPACE_WITH_OUT_DEAL_BIOMETRIC under
 * "enterType", the key that TurnOnBiometricsFragmentArgs.fromBundle requires on the other side.
 * equals, hashCode and toString combine whatever the map holds with the action id.
 */
package com.syteza.filemanager.privacySpace;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.syteza.filemanager.R;

import java.io.Serializable;
import java.util.HashMap;

public class VerifyPasswordFragmentDirections {
  @NonNull
  public static ActionVerifyPasswordFragmentToTurnOnBiometricsFragment actionVerifyPasswordFragmentToTurnOnBiometricsFragment(
      ) {
    return new ActionVerifyPasswordFragmentToTurnOnBiometricsFragment();
  }

  public static class ActionVerifyPasswordFragmentToTurnOnBiometricsFragment implements NavDirections {
    /**
     * No method in this class writes to this map, so it stays empty for the object's lifetime.
     */
    private final HashMap arguments = new HashMap();

    private ActionVerifyPasswordFragmentToTurnOnBiometricsFragment(
        ) {
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // A value in the map would take precedence over the default; the Parcelable branch is tried
      // first, then the Serializable one.
      if (arguments.containsKey("enterType")) {
        TurnOnBiometricsFragment.EnterType enterType = (TurnOnBiometricsFragment.EnterType) arguments.get("enterType");
        if (Parcelable.class.isAssignableFrom(TurnOnBiometricsFragment.EnterType.class) || enterType == null) {
          __result.putParcelable("enterType", Parcelable.class.cast(enterType));
        } else if (Serializable.class.isAssignableFrom(TurnOnBiometricsFragment.EnterType.class)) {
          __result.putSerializable("enterType", Serializable.class.cast(enterType));
        } else {
          throw new UnsupportedOperationException(TurnOnBiometricsFragment.EnterType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        // The default is written with putSerializable, which requires EnterType to be
        // Serializable, and it makes the destination's required "enterType" key present.
        __result.putSerializable("enterType", TurnOnBiometricsFragment.EnterType.ENTER_PRIVACY_SPACE_WITH_OUT_DEAL_BIOMETRIC);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_verifyPasswordFragment_to_turnOnBiometricsFragment;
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
      ActionVerifyPasswordFragmentToTurnOnBiometricsFragment that = (ActionVerifyPasswordFragmentToTurnOnBiometricsFragment) object;
      // With the map empty on both sides, presence and value always match, so equality here comes
      // down to the action id.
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
      // With the map empty the value term is 0, giving 31 * 31 + a = 961 + a for action id a.
      result = 31 * result + (getEnterType() != null ? getEnterType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionVerifyPasswordFragmentToTurnOnBiometricsFragment(actionId=" + getActionId() + "){"
          + "enterType=" + getEnterType()
          + "}";
    }
  }
}
