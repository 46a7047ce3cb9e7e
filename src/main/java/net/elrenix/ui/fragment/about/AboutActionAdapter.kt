/*
 * Binds each AboutItem to a list row: its title and icon come from resource ids, and its summary
 * is shown only when summaryRes is set.
 */
package net.elrenix.ui.fragment.about

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.elrenix.R

class AboutActionAdapter(layoutResId: Int) :
    com.chad.library.adapter.base.BaseQuickAdapter<AboutFragment.AboutItem, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: AboutFragment.AboutItem) {
        helper.setText(R.id.name, item.titleRes)
        helper.setImageResource(R.id.icon, item.iconRes)
        val summaryRes = item.summaryRes
        if (summaryRes != null) {
            helper.setText(R.id.summary, summaryRes)
            helper.setGone(R.id.summary, false)
        } else {
            // Clearing as well as hiding keeps a reused row from carrying an earlier item's
            // summary.
            helper.setText(R.id.summary, "")
            helper.setGone(R.id.summary, true)
        }
    }
}
