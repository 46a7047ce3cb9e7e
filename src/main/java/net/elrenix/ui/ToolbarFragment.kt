package net.elrenix.ui

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import net.elrenix.R

/**
 * A [Fragment] that provides access to a 'Toolbar' and 'progressBar'
 */
open class ToolbarFragment(): Fragment() {
    lateinit var mToolbar: Toolbar

    private fun requireGeneralActivity(): GeneralActivity {
        // Throws ClassCastException when hosted by any activity other than GeneralActivity.
        return requireActivity() as GeneralActivity
    }

    val progressBar: ProgressBar
        get() = requireGeneralActivity().progressBar

    fun setTitleRes(id: Int) {
        requireGeneralActivity().supportActionBar?.setTitle(id)
    }

    /**
     * Only valid after onViewCreated, once mToolbar is the action bar. Set through the action bar so
     * the activity's own title, applied after onViewCreated, does not replace it.
     */
    fun setTitle(title: String) {
        requireGeneralActivity().supportActionBar?.title = title
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar lives in the activity layout, so it is looked up there rather than in this
        // fragment's view.
        mToolbar = requireActivity().findViewById(R.id.toolbar)
        requireGeneralActivity().setSupportActionBar(mToolbar)
    }
}
