// Stand-in for rxkprefs (com.afollestad:rxkprefs), not served by any registry here: typed
// preferences over the default SharedPreferences, read and written with get()/set().
package com.afollestad.rxkprefs

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

fun rxkPrefs(context: Context): RxkPrefs = RxkPrefs(PreferenceManager.getDefaultSharedPreferences(context))

class RxkPrefs(private val prefs: SharedPreferences) {
    fun boolean(key: String, defaultValue: Boolean = false): Pref<Boolean> =
        Pref({ prefs.getBoolean(key, defaultValue) }, { prefs.edit().putBoolean(key, it).apply() })

    fun integer(key: String, defaultValue: Int = 0): Pref<Int> =
        Pref({ prefs.getInt(key, defaultValue) }, { prefs.edit().putInt(key, it).apply() })

    fun string(key: String, defaultValue: String = ""): Pref<String> =
        Pref({ prefs.getString(key, defaultValue) ?: defaultValue }, { prefs.edit().putString(key, it).apply() })
}

class Pref<T>(private val getter: () -> T, private val setter: (T) -> Unit) {
    fun get(): T = getter()

    fun set(value: T) = setter(value)
}
