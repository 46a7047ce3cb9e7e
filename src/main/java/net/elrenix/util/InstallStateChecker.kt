/*
 * Classifies this launch by comparing the package's version code with the one in
 * SharedPreferences, where -1 marks that no code was stored.
 */
package net.elrenix.util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import androidx.preference.PreferenceManager

/** Compares the installed version code with the one stored at the last start, then stores it. */
object InstallStateChecker {
    enum class InstallState { FIRST_INSTALL, UPDATED, UNCHANGED }

    private const val KEY = "install_version_code"

    @JvmStatic
    fun determine(context: Context): InstallState {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val current = PackageInfoCompat.getLongVersionCode(info)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val stored = prefs.getLong(KEY, -1L)
        // The code is stored before the comparison, so a second call in the same run already
        // returns UNCHANGED; apply updates memory at once and writes the file later.
        prefs.edit().putLong(KEY, current).apply()
        return when {
            stored == -1L -> InstallState.FIRST_INSTALL
            stored != current -> InstallState.UPDATED
            else -> InstallState.UNCHANGED
        }
    }
}
