/*
 * Lazily creates one RxkPrefs over the application and hands back that same instance on later
 * reads.
 */
package net.elrenix.util

import com.afollestad.rxkprefs.RxkPrefs
import com.afollestad.rxkprefs.rxkPrefs
import com.androlua.LuaApplication

object PrefsHolder {
    private var cachedPrefs: RxkPrefs? = null

    val prefs: RxkPrefs
        get() {
            if (cachedPrefs == null) {
                val application = LuaApplication.getInstance()
                cachedPrefs = rxkPrefs(application)
            }
            return cachedPrefs as RxkPrefs
        }
}
