/*
 * Shows a list of contributors inside a CommonDialog with the contribute title and icon.
 * showContributions builds an adapter over the given list. Each row shows a name and a summary, an
 * arrow only when the entry has a url, and an avatar loaded through Glide only when avatar_url is
 * set. Tapping a row opens its url: web addresses open in a custom tab and other schemes go
 * through an ACTION_VIEW intent. showContributions also shows the dialog itself.
 */
package net.elrenix.ui.fragment.about

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import net.elrenix.R
import net.elrenix.common.util.IntentUtils
import net.elrenix.common.util.ViewUtil
import net.elrenix.core.util.JsonUtil
import net.elrenix.ui.dialog.CommonDialog
import net.elrenix.util.CustomTabLauncher

class ContributeDialog(private val activity: Activity) {
    /**
     * One CommonDialog per instance; the title and icon set in init apply to every later show.
     */
    private val dialog = CommonDialog(activity)

    init {
        dialog.setTitle(R.string.label_contribute)
        dialog.setIcon(R.drawable.ic_local_florist_24)
    }

    fun showContributions(list: List<ContributeDataModel.DataBean>) {
        val adapter: com.chad.library.adapter.base.BaseQuickAdapter<ContributeDataModel.DataBean, BaseViewHolder> =
            object : com.chad.library.adapter.base.BaseQuickAdapter<ContributeDataModel.DataBean, BaseViewHolder>(R.layout.list_item_contribute) {
                override fun convert(helper: BaseViewHolder, item: ContributeDataModel.DataBean) {
                    helper.setText(R.id.name, item.name).setText(
                        R.id.summary,
                        item.summary
                    )
                        .setGone(
                            R.id.arrow,
                            !JsonUtil.isNotEmpty(
                                item.url
                            )
                        )
                    val avatarView: ImageView = helper.getView(R.id.avatar)
                    // When there is no avatar_url, no image is loaded and the avatar view is
                    // hidden instead.
                    if (JsonUtil.isNotEmpty(item.avatar_url)) {
                        Glide.with(activity).load(item.avatar_url).into(avatarView)
                    }
                    ViewUtil.setVisible(
                        avatarView,
                        JsonUtil.isNotEmpty(
                            item.avatar_url
                        )
                    )
                }
            }
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseAdapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
                // position comes from the same list passed to setList, so it maps straight to the
                // tapped entry. A null url makes the click do nothing.
                val url = list[position].url
                if (url != null) {
                    // Web links open in a custom tab, other schemes go to the system
                    if (url.startsWith("http")) {
                        val launcher = CustomTabLauncher(activity)
                        launcher.url = url
                        launcher.launch()
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        IntentUtils.startActivity(intent, activity)
                    }
                }
            }
        })
        adapter.setList(list)
        dialog.setRecyclerAdapter(adapter)
        dialog.show()
    }

    /**
     * Shows the dialog again with whatever adapter it already holds.
     */
    fun show() {
        dialog.show()
    }
}
