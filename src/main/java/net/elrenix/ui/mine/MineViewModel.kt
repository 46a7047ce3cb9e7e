/*
 * Builds the Mine page's rows once, when the model is created, from the application's strings and
 * drawables, and serves them as LiveData. setItems replaces the whole list, and a null list
 * reaches observers as null. Titles are resolved at creation, so a language change shows only in a
 * new model.
 */
package net.elrenix.ui.mine

import android.app.Application
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import net.elrenix.R
import net.elrenix.ui.adapter.bean.ListItemBean
import net.elrenix.util.NightModeManager

/**
 * The Mine page's tool rows, in the order MineFragment's click handler expects: icon designer,
 * icon library, manual, API reader, night-mode switch, settings.
 */
class MineViewModel(application: Application) : AndroidViewModel(application) {
    private val liveItems = MutableLiveData(createItems())

    val items: LiveData<ArrayList<ListItemBean>>
        get() = liveItems

    fun setItems(list: ArrayList<ListItemBean>?) {
        liveItems.value = list
    }

    private fun createItems(): ArrayList<ListItemBean> {
        val app = getApplication<Application>()
        // getDrawable may return null, which the nullable icon field accepts.
        fun row(type: Int, title: Int, icon: Int) =
            ListItemBean(type, app.getString(title), ContextCompat.getDrawable(app, icon))
        return arrayListOf(
            row(1, R.string.title_icon_designer, R.drawable.ic_color_lens_24dp),
            row(1, R.string.title_icon_library, R.drawable.ic_style_24dp),
            row(1, R.string.title_manual, R.drawable.ic_short_text_24),
            row(1, R.string.title_api_reader, R.drawable.ic_computer_24),
            row(2, R.string.night_mode, R.drawable.ic_nights_stay_24).apply {
                // The switch shows the night-mode setting as read at creation and does not follow
                // later changes.
                isChecked = NightModeManager.isNightModeEnabled(app)
            },
            row(1, R.string.title_settings, R.drawable.ic_tune_24)
        )
    }
}
