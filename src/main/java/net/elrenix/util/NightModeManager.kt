package net.elrenix.util

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import com.afollestad.rxkprefs.Pref

object NightModeManager {
    private fun isSystemNightMode(context: Context): Boolean {
        // Masks uiMode down to the night bits before comparing.
        val nightModeFlags: Int = context.resources.getConfiguration().uiMode and
                Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Read fresh on each access; defaults to following the system when nothing is stored.
     */
    private val nightModePref: Pref<Int>
        get() = PrefsHolder.prefs.integer("night_mode_key", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    private fun getNightModeSetting(context: Context): Int {
        return nightModePref.get()
    }

    /**
     * A choice made in the app wins; with none stored the system's night mode is reported.
     */
    fun isNightModeEnabled(context: Context): Boolean {
        // A stored value of 1 means night mode was switched on in the app, 0 that it was switched off
        return when (getNightModeSetting(context)) { 1 -> true; 0 -> false; else -> isSystemNightMode(context) }
    }

    /**
     * Applies the mode to AppCompat first and then persists it as 1 or 0.
     */
    fun setNightMode(enabled: Boolean) {
        if (enabled) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            nightModePref.set(1)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            nightModePref.set(0)
        }
    }

    /** Applies the stored choice at start (1 night, 0 day); with nothing stored the system decides. */
    fun applyStoredMode() {
        when (nightModePref.get()) { 1 -> setNightMode(true); 0 -> setNightMode(false) }
    }

}
