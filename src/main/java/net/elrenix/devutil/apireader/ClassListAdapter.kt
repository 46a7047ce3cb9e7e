/*
 * Adapts a list of ApiInfo to rows, showing only the entries that pass the current class filter.
 * data holds the full list and filteredItems the subset that is actually bound. The constructor
 * and setFilter rebuild filteredItems from data, and the default filter stands in whenever no
 * filter is set.
 */
package net.elrenix.devutil.apireader

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.elrenix.R

open class ClassListAdapter(
  private val activity: Activity,
  private var data: List<ApiInfo>
  ): RecyclerView.Adapter<ApiItemViewHolder>() {

  private var filteredItems = mutableListOf<ApiInfo>()
  private var filter: ClassFilter? = null

  init {
    for (apiInfo in data) {
      if (ClassFilters.defaultFilter.matches(apiInfo.apiClass)) {
        filteredItems.add(apiInfo)
      }
    }
  }

  fun getFilteredItems(): List<ApiInfo> {
    return filteredItems
  }

  override fun onBindViewHolder(holder: ApiItemViewHolder, position: Int) {
    getFilteredItems()[position].run {
      holder.nameView.text = description
      holder.summaryView.text = title
      // A negative tagId hides the tag, while zero leaves it visible with empty text.
      holder.tagView.visibility = if (tagId < 0) View.GONE else View.VISIBLE
      if (tagId > 0) {
        holder.tagView.setText(tagId)
      } else {
        holder.tagView.text = ""
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApiItemViewHolder {
    return ApiItemViewHolder(
      activity.layoutInflater.inflate(
        R.layout.list_item_class_details, parent, false
      )
    )
  }

  /**
   * Only replaces the source list, so the rows shown change on the next setFilter call.
   */
  fun setData(data: List<ApiInfo>) {
    this.data = data
  }

  fun setFilter(filter: ClassFilter?) {
    this.filter = filter

    filteredItems.clear()
    filteredItems = mutableListOf()

    // A given filter replaces the default filter rather than adding to it.
    if (filter != null) {
      for (apiInfo in data) {
        if (filter.matches(apiInfo.apiClass)) {
          filteredItems.add(apiInfo)
        }
      }
    } else {
      for (apiInfo in data) {
        if (ClassFilters.defaultFilter.matches(apiInfo.apiClass)) {
          filteredItems.add(apiInfo)
        }
      }
    }

    notifyDataSetChanged()
  }

  override fun getItemCount() = getFilteredItems().size
}
