/*
 * Builds the navigation action from the tool fragment to the local "other" fragment, which carries
 * one optional FileCategory argument under "keyCategory". A caller gets a builder from
 * actionToolFragmentToLocalOtherFragment and may call setKeyCategory; the navigation component
 * then reads getActionId and getArguments. When no category was set, the bundle carries AUDIO as
 * the default. Equality and the hash code both depend on the category and the action id.
 */
package com.syteza.filemanager.latest;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.syteza.filemanager.R;
import com.syteza.filemanager.fileCategory.other.FileCategory;

import java.io.Serializable;
import java.util.HashMap;

public class ToolFragmentDirections {
    @NonNull
    public static ActionToolFragmentToLocalOtherFragment actionToolFragmentToLocalOtherFragment() {
        return new ActionToolFragmentToLocalOtherFragment();
    }

    public static class ActionToolFragmentToLocalOtherFragment implements NavDirections {
        /**
         * Holds only the "keyCategory" entry, and only once it has been set; with no entry,
         * getArguments falls back to the default.
         */
        private final HashMap arguments = new HashMap();

        private ActionToolFragmentToLocalOtherFragment() {
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("keyCategory")) {
                FileCategory keyCategory = (FileCategory) this.arguments.get("keyCategory");
                // Parcelable is used when FileCategory implements it, otherwise Serializable; a
                // null value goes to putParcelable because casting null always succeeds, and the
                // exception is thrown only when FileCategory implements neither interface.
                if (Parcelable.class.isAssignableFrom(FileCategory.class) || keyCategory == null) {
                    bundle.putParcelable("keyCategory", (Parcelable) Parcelable.class.cast(keyCategory));
                } else if (Serializable.class.isAssignableFrom(FileCategory.class)) {
                    bundle.putSerializable("keyCategory", (Serializable) Serializable.class.cast(keyCategory));
                } else {
                    throw new UnsupportedOperationException(FileCategory.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                // The default is always written with putSerializable, whichever branch an explicit
                // value would take.
                bundle.putSerializable("keyCategory", FileCategory.AUDIO);
            }
            return bundle;
        }

        @Override
        public int getActionId() {
            return R.id.action_toolFragment_to_localOtherFragment;
        }

        @NonNull
        public FileCategory getKeyCategory() {
            return (FileCategory) this.arguments.get("keyCategory");
        }

        @NonNull
        public ActionToolFragmentToLocalOtherFragment setKeyCategory(@NonNull FileCategory keyCategory) {
            // An explicit null is rejected, so setKeyCategory never stores a null entry.
            if (keyCategory == null) {
                throw new IllegalArgumentException("Argument \"keyCategory\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("keyCategory", keyCategory);
                // Returns this so the call can be chained after the factory method.
                return this;
            }
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionToolFragmentToLocalOtherFragment that = (ActionToolFragmentToLocalOtherFragment) object;
                // A direction with no category and one set explicitly to AUDIO build the same
                // bundle but still compare unequal here.
                if (this.arguments.containsKey("keyCategory") != that.arguments.containsKey("keyCategory")) {
                    return false;
                } else if (this.getKeyCategory() != null) {
                    if (!this.getKeyCategory().equals(that.getKeyCategory())) {
                        return false;
                    }
                } else if (that.getKeyCategory() != null) {
                    return false;
                }

                return this.getActionId() == that.getActionId();
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            byte result = 1;
            // Example: with no category set, result1 is 31 * 1 + 0 = 31, and the next line gives
            // 31 * 31 + actionId = 961 + actionId.
            int result1 = 31 * result + (this.getKeyCategory() != null ? this.getKeyCategory().hashCode() : 0);
            result1 = 31 * result1 + this.getActionId();
            return result1;
        }

        @Override
        public String toString() {
            // Shows the action id and the stored category, which prints as null when none was set,
            // not the AUDIO default.
            return "ActionToolFragmentToLocalOtherFragment(actionId=" + this.getActionId() + "){keyCategory=" + this.getKeyCategory() + "}";
        }
    }
}
