/*
 * Builds NavDirections objects for leaving the last fragment toward four destinations, each
 * pairing a fixed action id with an argument map. Static factories create three of them: optional
 * arguments are added later through chaining setters, and a required argument goes through the
 * constructor. Values are kept in a per-instance HashMap keyed by argument name. getArguments
 * turns that map into a Bundle, putting a value as Parcelable when its type implements Parcelable
 * and as Serializable otherwise. Two of the classes fill a default when their argument was never
 * set. equals, hashCode and toString cover the action id and the one argument.
 */
package com.syteza.filemanager.latest;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.syteza.filemanager.R;
import com.syteza.filemanager.cloud.GridImageListFragment;
import com.syteza.filemanager.fileCategory.other.FileCategory;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.pathBrowser.PathBrowserType;

import java.io.Serializable;
import java.util.HashMap;

public class LastFragmentDirections {
  @NonNull
  public static ActionLastFragmentToGridImageListFragment toGridImageListFragment() {
    return new ActionLastFragmentToGridImageListFragment();
  }

  @NonNull
  public static ActionLastFragmentToLocalOtherFragment toLocalOtherFragment() {
    return new ActionLastFragmentToLocalOtherFragment();
  }

  @NonNull
  public static ActionLastFragmentToPathBrowserFragment toPathBrowserFragment(
      @NonNull PathBrowserType type) {
    // type is required, so it is passed straight to the constructor, which rejects null.
    return new ActionLastFragmentToPathBrowserFragment(type);
  }

  public static class ActionLastFragmentToGridImageListFragment implements NavDirections {
    /**
     * Raw map keyed by argument name; whether the key is present, not only its value, decides if
     * the default is used and takes part in equals.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Private, so instances come only from toGridImageListFragment.
     */
    private ActionLastFragmentToGridImageListFragment() {
    }

    @NonNull
    public ActionLastFragmentToGridImageListFragment setFromType(
        @NonNull GridImageListFragment.FromType fromType) {
      // The annotation does not stop callers from passing null at runtime, so this check rejects
      // it before the map is touched.
      if (fromType == null) {
        throw new IllegalArgumentException("Argument \"fromType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("fromType", fromType);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // A set value picks putParcelable if FromType implements Parcelable, else putSerializable if
      // it is Serializable, else throws. An unset value still produces a fromType entry with HOME,
      // so the receiving side always finds the key.
      if (arguments.containsKey("fromType")) {
        GridImageListFragment.FromType fromType = (GridImageListFragment.FromType) arguments.get("fromType");
        if (Parcelable.class.isAssignableFrom(GridImageListFragment.FromType.class) || fromType == null) {
          __result.putParcelable("fromType", (Parcelable) Parcelable.class.cast(fromType));
        } else if (Serializable.class.isAssignableFrom(GridImageListFragment.FromType.class)) {
          __result.putSerializable("fromType", (Serializable) Serializable.class.cast(fromType));
        } else {
          throw new UnsupportedOperationException(GridImageListFragment.FromType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        __result.putSerializable("fromType", GridImageListFragment.FromType.HOME);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_last_fragment_to_GridImageListFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public GridImageListFragment.FromType getFromType() {
      // Returns null when setFromType was never called, even though getArguments would send HOME
      // in that case.
      return (GridImageListFragment.FromType) arguments.get("fromType");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionLastFragmentToGridImageListFragment that = (ActionLastFragmentToGridImageListFragment) object;
      // Key presence is compared first: one instance with HOME set explicitly and another left
      // unset are unequal, although both would produce the same Bundle.
      if (arguments.containsKey("fromType") != that.arguments.containsKey("fromType")) {
        return false;
      }
      if (getFromType() != null ? !getFromType().equals(that.getFromType()) : that.getFromType() != null) {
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
      // Combines the argument's hash and the action id with multiplier 31; an unset argument adds
      // 0, and instances that compare equal hash the same.
      result = 31 * result + (getFromType() != null ? getFromType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionLastFragmentToGridImageListFragment(actionId=" + getActionId() + "){"
          + "fromType=" + getFromType()
          + "}";
    }
  }

  public static class ActionLastFragmentToLocalOtherFragment implements NavDirections {
    /**
     * Same presence-sensitive map as the grid-image direction; the value lives under
     * "keyCategory", which is the key the receiver reads, not "category".
     */
    private final HashMap arguments = new HashMap();

    private ActionLastFragmentToLocalOtherFragment() {
    }

    @NonNull
    public ActionLastFragmentToLocalOtherFragment setCategory(
        @NonNull FileCategory keyCategory) {
      // Runtime null check backing @NonNull; on rejection the map is left as it was.
      if (keyCategory == null) {
        throw new IllegalArgumentException("Argument \"keyCategory\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("keyCategory", keyCategory);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // A set category goes in as Parcelable or Serializable depending on what FileCategory
      // implements; an unset one yields AUDIO under the same key, so the key is always present.
      if (arguments.containsKey("keyCategory")) {
        FileCategory keyCategory = (FileCategory) arguments.get("keyCategory");
        if (Parcelable.class.isAssignableFrom(FileCategory.class) || keyCategory == null) {
          __result.putParcelable("keyCategory", (Parcelable) Parcelable.class.cast(keyCategory));
        } else if (Serializable.class.isAssignableFrom(FileCategory.class)) {
          __result.putSerializable("keyCategory", (Serializable) Serializable.class.cast(keyCategory));
        } else {
          throw new UnsupportedOperationException(FileCategory.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        __result.putSerializable("keyCategory", FileCategory.AUDIO);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_last_fragment_to_local_other_fragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public FileCategory getCategory() {
      // Returns null if setCategory was never called, while getArguments would send AUDIO.
      return (FileCategory) arguments.get("keyCategory");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionLastFragmentToLocalOtherFragment that = (ActionLastFragmentToLocalOtherFragment) object;
      // One instance with AUDIO set and another unset compare unequal, since key presence differs
      // even though the Bundles match.
      if (arguments.containsKey("keyCategory") != that.arguments.containsKey("keyCategory")) {
        return false;
      }
      if (getCategory() != null ? !getCategory().equals(that.getCategory()) : that.getCategory() != null) {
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
      // 31-based combination of category hash and action id; an unset category contributes 0.
      result = 31 * result + (getCategory() != null ? getCategory().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionLastFragmentToLocalOtherFragment(actionId=" + getActionId() + "){"
          + "keyCategory=" + getCategory()
          + "}";
    }
  }

  /**
   * The only direction whose argument is required; it has no setter, so the type is fixed at
   * construction.
   */
  public static class ActionLastFragmentToPathBrowserFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionLastFragmentToPathBrowserFragment(@NonNull PathBrowserType type) {
      // Rejects null at runtime, so the map always holds a type key once construction succeeds.
      if (type == null) {
        throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("type", type);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // There is no default branch, because the constructor guarantees the key; the value goes in
      // as Parcelable or Serializable depending on what PathBrowserType implements.
      if (arguments.containsKey("type")) {
        PathBrowserType type = (PathBrowserType) arguments.get("type");
        if (Parcelable.class.isAssignableFrom(PathBrowserType.class) || type == null) {
          __result.putParcelable("type", (Parcelable) Parcelable.class.cast(type));
        } else if (Serializable.class.isAssignableFrom(PathBrowserType.class)) {
          __result.putSerializable("type", (Serializable) Serializable.class.cast(type));
        } else {
          throw new UnsupportedOperationException(PathBrowserType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_last_fragment_to_pathBrowserFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public PathBrowserType getType() {
      return (PathBrowserType) arguments.get("type");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionLastFragmentToPathBrowserFragment that = (ActionLastFragmentToPathBrowserFragment) object;
      if (arguments.containsKey("type") != that.arguments.containsKey("type")) {
        return false;
      }
      if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null) {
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
      // 31-based combination of type hash and action id, consistent with equals.
      result = 31 * result + (getType() != null ? getType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionLastFragmentToPathBrowserFragment(actionId=" + getActionId() + "){"
          + "type=" + getType()
          + "}";
    }
  }

  /**
   * No factory method creates this class, and its implicit public constructor leaves the map
   * empty. No setter fills it, so getArguments returns an empty Bundle and getDeviceInfo returns
   * null.
   */
  public static class ActionLastFragmentToRemoteDeviceFragment implements NavDirections {
    private HashMap arguments = new HashMap();

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Only a stored deviceInfo is written: a Parcelable type or a null value goes through
      // putParcelable, otherwise putSerializable; an absent key adds nothing.
      if (arguments.containsKey("deviceInfo")) {
        DeviceInfo deviceInfo = (DeviceInfo) arguments.get("deviceInfo");
        if (Parcelable.class.isAssignableFrom(DeviceInfo.class) || deviceInfo == null) {
          __result.putParcelable("deviceInfo", (Parcelable) Parcelable.class.cast(deviceInfo));
        } else if (Serializable.class.isAssignableFrom(DeviceInfo.class)) {
          __result.putSerializable("deviceInfo", (Serializable) Serializable.class.cast(deviceInfo));
        } else {
          throw new UnsupportedOperationException(DeviceInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_last_fragment_to_remote_device_fragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DeviceInfo getDeviceInfo() {
      return (DeviceInfo) arguments.get("deviceInfo");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionLastFragmentToRemoteDeviceFragment that = (ActionLastFragmentToRemoteDeviceFragment) object;
      // As in the other directions, key presence is compared before values, so a stored null and
      // an absent key still compare unequal.
      if (arguments.containsKey("deviceInfo") != that.arguments.containsKey("deviceInfo")) {
        return false;
      }
      if (getDeviceInfo() != null ? !getDeviceInfo().equals(that.getDeviceInfo()) : that.getDeviceInfo() != null) {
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
      // 31-based combination of the deviceInfo hash, 0 when absent, and the action id.
      result = 31 * result + (getDeviceInfo() != null ? getDeviceInfo().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionLastFragmentToRemoteDeviceFragment(actionId=" + getActionId() + "){"
          + "deviceInfo=" + getDeviceInfo()
          + "}";
    }
  }
}
