/*
 * Gives each main-screen page an initView hook, called from onViewCreated with the new view, and a
 * floating-button handler that does nothing unless overridden. getMainActivity returns the host,
 * or null when the page isn't attached to a MainActivity.
 */
package net.elrenix.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import net.elrenix.MainActivity

/** A page of the main screen. */
abstract class BaseFragment : Fragment() {
    /** The main screen's floating action button was clicked while this page is shown. */
    open fun onFloatingActionButtonClick(v: View) {}

    open fun initView(view: View?) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    fun getMainActivity(): MainActivity? = activity as? MainActivity
}
