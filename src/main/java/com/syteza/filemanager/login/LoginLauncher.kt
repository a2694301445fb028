/*
 * Opens LoginActivity from a fragment's host activity; requireActivity throws if the fragment is
 * not attached.
 */
package com.syteza.filemanager.login

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment

fun Fragment.launchLogin(resultLauncher: ActivityResultLauncher<Intent>) {
    LoginActivity.launch(requireActivity(), resultLauncher)
}
