/*
 * Keeps one process-wide, ordered list of live activities: BaseActivity adds itself in onCreate
 * and removes itself in onDestroy, and findActivity scans from the newest end.
 */
package net.elrenix

import android.app.Activity
import java.util.concurrent.CopyOnWriteArrayList

/** The live BaseActivity instances, oldest first. */
class ActivityStackManager private constructor() {
    /**
     * A copy-on-write list lets findActivity iterate a snapshot while other threads push or
     * remove.
     */
    private val activities = CopyOnWriteArrayList<Activity>()

    fun push(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    /** The newest live activity of that class, or null. */
    fun <T : Activity> findActivity(cls: Class<T>): T? = activities.lastOrNull { cls.isInstance(it) }?.let { cls.cast(it) }

    companion object {
        private val instance = ActivityStackManager()

        @JvmStatic
        fun getInstance(): ActivityStackManager = instance
    }
}
