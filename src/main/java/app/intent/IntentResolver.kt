/*
 * Checks whether any installed service can handle an intent, using PackageManager.resolveService
 * with MATCH_ALL, and logs the result under the tag demo-tools.
 */
package app.intent

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

object IntentResolver {
  @JvmStatic
  fun isTargetExist(intent: Intent, context: Context): Boolean {
    val resolveService = context.getPackageManager()
      .resolveService(intent, PackageManager.MATCH_ALL)
    val exist: Boolean = (resolveService != null)
    Log.i("demo-tools", "target exist: " + exist)
    return exist
  }
}
