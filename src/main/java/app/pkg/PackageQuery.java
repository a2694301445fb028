/*
 * Wraps the package manager of the context given at construction. Each method looks up one
 * installed package by name and passes any NameNotFoundException on to the caller.
 */
package app.pkg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class PackageQuery {

    @NonNull
    protected final Context context;

    public PackageQuery(@NonNull Context paramContext) {
        super();
        this.context = paramContext;
    }

    /**
     * The flags go to the package manager unchanged, as in getPackageInfo2.
     */
    @NonNull
    public ApplicationInfo getApplicationInfo2(@NonNull String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Fetches the application info with no flags, then asks for its label. An unknown package name
     * throws before any label is built.
     */
    @NonNull
    public CharSequence getApplicationLabel2(@NonNull String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationLabel(
                this.context.getPackageManager().getApplicationInfo(packageName, 0)
        );
    }

    @NonNull
    public PackageInfo getPackageInfo2(@NonNull String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }
}
