/*
 * Hosts one fragment, chosen by the integer code in its launch intent, inside a shared layout that
 * has a toolbar and a progress bar. Callers go through start or startWithArgs. onCreate reads the
 * code, asks FragmentFactory for the fragment, passes it every intent extra as its arguments, and
 * adds it only on first creation.
 */
package net.elrenix.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar

import androidx.fragment.app.FragmentContainerView

import net.elrenix.BaseActivity
import net.elrenix.R

class GeneralActivity : BaseActivity() {
    /**
     * Set in onCreate. ToolbarFragment reads it through its progressBar property, and reading it
     * before onCreate throws because it is lateinit.
     */
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        setContentView(R.layout.activity_general)
        val containerView = findViewById<FragmentContainerView>(R.id.fragment_container_view)

        progressBar = findViewById(R.id.progressbar)

        val code = intent.getIntExtra(FragmentArgs.fragmentCodeKey, -1)
        val frag = FragmentFactory.createFragment(code)

        // The arguments bundle holds all the extras, so it contains fragmentCodeKey alongside the
        // caller's own keys.
        val args = intent.extras
        if (args != null) {
            frag?.arguments = args
        }

        // After recreation the fragment manager restores the fragment, so it is added only once.
        if (savedState == null && frag != null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container_view, frag)
                .commit()

        }

    }

    companion object {
        @JvmStatic
        fun start(context: Context, code: Int) {
            startWithArgs(context, code, null)
        }

        @JvmStatic
        fun startWithArgs(context: Context, code: Int, args: Bundle?) {
            val intent = Intent()
            intent.putExtra(FragmentArgs.fragmentCodeKey, code)
            intent.setClass(context, GeneralActivity::class.java)
            // The bundle is merged after the code has been put, so a bundle that also holds
            // fragmentCodeKey replaces the code.
            args?.also {
                intent.putExtras(it)
            }
            context.startActivity(intent)
        }
    }
}
