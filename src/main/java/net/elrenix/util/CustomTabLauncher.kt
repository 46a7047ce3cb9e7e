/*
 * Builds one Custom Tabs intent at construction, with the primary color on the toolbar, secondary
 * toolbar and navigation bar. Each launch then opens the current url with that intent.
 */
package net.elrenix.util

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import net.elrenix.R

class CustomTabLauncher(
    private val context: Context
) {
    var url: String = ""
    private val customTabsIntent: CustomTabsIntent
    init {
        val builder = CustomTabsIntent.Builder()
        val colorSchemeParams = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setNavigationBarColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .build()
        // These colors are set for the light scheme only.
        builder.setColorSchemeParams(
            CustomTabsIntent.COLOR_SCHEME_LIGHT,
            colorSchemeParams
        )
        customTabsIntent = builder.build()
    }

    fun launch() {
        // url is read at call time, so it must be set before launch; the default empty string is
        // parsed as it stands.
        val uri = Uri.parse(url)
        customTabsIntent.launchUrl(context, uri)
    }
}
