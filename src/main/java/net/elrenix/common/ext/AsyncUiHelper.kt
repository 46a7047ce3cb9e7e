/*
 * Ties a coroutine to a view's window attachment, so work started for a view ends when the view is
 * detached.
 */
package net.elrenix.common.ext

import android.view.View
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object AsyncUiHelper {
    /** Runs the block now in the given context; it is cancelled when the view leaves its window. */
    @JvmStatic
    fun launchAsync(view: View, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
        val job = CoroutineScope(context).launch(block = block)
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                // The listener removes itself first, so one detach cancels the job once; a view
                // that is never detached leaves the job running until it ends or the caller
                // cancels it.
                v.removeOnAttachStateChangeListener(this)
                job.cancel()
            }
        })
        return job
    }
}
