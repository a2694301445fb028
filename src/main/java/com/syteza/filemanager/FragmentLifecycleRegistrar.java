/*
 * Attaches a fragment lifecycle callbacks object to an AppCompatActivity's support
 * FragmentManager. Every callback defers to the base implementation, and only onFragmentResumed
 * adds behaviour: it logs the resumed fragment's class name under the same tag as the activity
 * tracker. ActivityLifecycleTracker creates one registrar per created AppCompatActivity, so each
 * activity gets its own callbacks object.
 */
package com.syteza.filemanager;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

public class FragmentLifecycleRegistrar {

    /**
     * One callbacks object per registrar. Apart from onFragmentResumed, these overrides only call
     * super and add nothing.
     */
    private final FragmentManager.FragmentLifecycleCallbacks lifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
            super.onFragmentAttached(fm, f, context);
        }

        @Override
        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            super.onFragmentCreated(fm, f, savedInstanceState);
        }

        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentDestroyed(fm, f);
        }

        @Override
        public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentDetached(fm, f);
        }

        @Override
        public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentPaused(fm, f);
        }

        @Override
        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentResumed(fm, f);
            // Logs the fragment's fully qualified class name, not its tag, after the base call.
            LogUtil.d("SimpleActivityLifecycle", f.getClass().getName());
        }

        @Override
        public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
            super.onFragmentSaveInstanceState(fm, f, outState);
        }

        @Override
        public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentStopped(fm, f);
        }

        @Override
        public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentViewDestroyed(fm, f);
        }

    };

    /**
     * 注册 Fragment 生命周期监听
     */
    void registerFragmentCallbacks(AppCompatActivity activity) {
        // The true argument makes the registration recursive, so fragments in nested child
        // FragmentManagers also report their lifecycle.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycleCallbacks, true);
    }
}
