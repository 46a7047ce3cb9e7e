/*
 * Uses the inflated RecyclerView as the page and fills it from a string array. Each entry is split
 * on "|", its first two parts are bound to the row, and a tap opens the third in a custom tab.
 */
package net.elrenix.ui.fragment.about.opensource

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.elrenix.R
import net.elrenix.ui.ToolbarFragment
import net.elrenix.util.CustomTabLauncher

/** The outside libraries this build uses ("name|licence|page" rows); a tap opens the page. */
class OpenSourceFragment : ToolbarFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.recycler_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleRes(R.string.label_open_source)
        // Every entry needs three parts, because binding reads parts 0 and 1 and a click reads
        // part 2. The click position indexes this same list, which the adapter shows in order.
        val libraries = resources.getStringArray(R.array.open_source_libraries).map { it.split("|") }
        val adapter = object : BaseQuickAdapter<List<String>, BaseViewHolder>(R.layout.list_item_vertical_text_vale) {
            override fun convert(holder: BaseViewHolder, item: List<String>) {
                holder.setText(R.id.name, item[0]).setText(R.id.value, item[1])
            }
        }
        adapter.setList(libraries)
        adapter.setOnItemClickListener { _, _, position ->
            CustomTabLauncher(requireContext()).apply { url = libraries[position][2] }.launch()
        }
        (view as RecyclerView).layoutManager = LinearLayoutManager(requireContext())
        view.adapter = adapter
    }
}
