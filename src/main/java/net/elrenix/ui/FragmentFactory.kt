/*
 * Maps a FragmentArgs code to a new fragment for GeneralActivity to host. Any other code gives
 * null, including the -1 that GeneralActivity falls back to when the intent carries no code.
 */
package net.elrenix.ui

import androidx.fragment.app.Fragment

import net.elrenix.devutil.apireader.ApiFragment
import net.elrenix.editor.ui.fragment.LocalHistoryFragment
import net.elrenix.editor.ui.fragment.module.ModuleCreateFragment
import net.elrenix.settings.UserSettingsFragment
import net.elrenix.ui.settings.SettingsFragment
import net.elrenix.ui.fragment.about.AboutFragment
import net.elrenix.ui.fragment.about.opensource.OpenSourceFragment
import net.elrenix.ui.fragment.manual.ArticleDetailFragment

class FragmentFactory {
    companion object {
        /**
         * Each call returns a new instance. The caller sets the arguments afterwards, so nothing
         * here depends on the intent's extras.
         */
        fun createFragment(code: Int): Fragment? {
            return when(code) {
                FragmentArgs.FRAG_ID_ACCOUNT -> UserSettingsFragment()
                FragmentArgs.FRAG_ID_ABOUT -> AboutFragment.newInstance()
                // newInstance only constructs the fragment. Its title and content come from
                // arguments that GeneralActivity attaches later, such as arg_title together with
                // arg_text or arg_file.
                FragmentArgs.FRAG_ID_README -> ReaderFragment.newInstance()
                FragmentArgs.FRAG_ID_SETTINGS -> SettingsFragment()
                FragmentArgs.FRAG_ID_ARTICLE -> ArticleDetailFragment()
                FragmentArgs.FRAG_ID_OPEN_SOURCE -> OpenSourceFragment()
                FragmentArgs.FRAG_ID_LOCAL_HISTORY -> LocalHistoryFragment()
                FragmentArgs.FRAG_ID_NEW_MODULE -> ModuleCreateFragment()
                // ApiFragment is obtained through its companion Factory rather than a constructor.
                FragmentArgs.FRAG_ID_API -> ApiFragment.newInstance()
                else -> null
            }
        }
    }
}
