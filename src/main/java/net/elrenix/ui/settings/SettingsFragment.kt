/*
 * Loads the root preference screen and makes the host activity's toolbar its action bar with the
 * settings title. It opens the about page when the about preference is clicked.
 */
package net.elrenix.ui.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import net.elrenix.R
import net.elrenix.ui.FragmentArgs
import net.elrenix.ui.GeneralActivity

class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey)
        // The host must be an AppCompatActivity whose layout has a view with id toolbar; otherwise
        // this setup throws.
        val activity: AppCompatActivity = requireActivity() as AppCompatActivity
        val toolbar: Toolbar = activity.findViewById(R.id.toolbar)
        activity.setSupportActionBar(toolbar)
        activity.setTitle(R.string.title_settings)
        val aboutPreference = findPreference<Preference>("about")
        aboutPreference?.setOnPreferenceClickListener {
            // Opens the about page in GeneralActivity
            GeneralActivity.start(requireActivity(), FragmentArgs.FRAG_ID_ABOUT)
            // Returning true marks the click as handled.
            true
        }
    }
}
