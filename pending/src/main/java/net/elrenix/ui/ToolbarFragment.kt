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
        mToolbar.setTitle(id)
    }

    /**
     * Only valid after onViewCreated, once mToolbar is set.
     */
    fun setTitle2(title: String) {
        mToolbar.title = title
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar lives in the activity layout, so it is looked up there rather than in this
        // fragment's view.
        mToolbar = requireActivity().findViewById(R.id.toolbar)
        requireGeneralActivity().setSupportActionBar(mToolbar)
    }
}
