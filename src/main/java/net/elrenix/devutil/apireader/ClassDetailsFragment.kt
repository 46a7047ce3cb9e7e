package net.elrenix.devutil.apireader

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.elrenix.R

/**
 * Shows the detail list of its item adapter, which must be set before the view is created, or the
 * list has no adapter.
 */
class ClassDetailsFragment: Fragment(R.layout.recycler_view) {
  companion object {
    fun itemAdapterOf(fragment: ClassDetailsFragment): ClassDetailsActivity.DetailsAdapter? {
      return fragment.itemAdapter
    }
  }

  private lateinit var recyclerView: RecyclerView

  private var itemAdapter: ClassDetailsActivity.DetailsAdapter? = null

  fun setItemAdapter(adapter: ClassDetailsActivity.DetailsAdapter) {
    itemAdapter = adapter
  }

  fun getItemAdapter() = itemAdapter

  @SuppressLint("RestrictedApi")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    recyclerView = view.findViewById(R.id.recycler_view)
    recyclerView.layoutManager = LinearLayoutManager(requireContext())
    recyclerView.adapter = itemAdapter
    // Wraps the adapter's own click listener (not an earlier wrapper) so a tap can open a menu instead.
    itemAdapter.also { adapter ->
      val current = adapter?.getOnItemClickListener()
      adapter?.setOnItemClickListener(ItemClickListener(this, (current as? ItemClickListener)?.delegate ?: current))
    }
  }

  /**
   * Intercepts row clicks: passes them straight on in direct-click mode, otherwise offers a popup
   * menu.
   */
  private class ItemClickListener(
      private val fragment: ClassDetailsFragment,
      val delegate: com.chad.library.adapter.base.listener.OnItemClickListener?
  ): com.chad.library.adapter.base.listener.OnItemClickListener {
    inner class MenuItemCallback(
        private val strings: Array<String>,
        private val position: Int,
        private val itemView: View
    ): MenuBuilder.Callback {
      /**
       * The first menu string triggers the adapter's summary listener and the second replays the
       * original click; other titles do nothing.
       */
      override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val itemTitle = item.title
        when {
          itemTitle == strings[0] -> {
            itemAdapterOf(fragment)?.getListener()?.onItemClick(position)
          }
          itemTitle == strings[1] -> {
            // Assumes the adapter is still set; a null adapter here throws.
            delegate?.onItemClick(itemAdapterOf(fragment)!!, itemView, position)
          }
        }
        // Returning false means the selection is not reported as consumed.
        return false
      }

      override fun onMenuModeChange(menu: MenuBuilder) {}
    }

    override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, itemView: View, position: Int) {
      var position = position
      val itemAdapter = itemAdapterOf(fragment)
      // While filtered, the clicked row is remapped to its index in the full list, which the
      // handlers index.
      if (itemAdapter != null && itemAdapter.isFiltered()) {
        // Map the clicked row to its index among all items
        val item = itemAdapterOf(fragment)?.data?.get(position)
        itemAdapterOf(fragment)?.getAllItems()?.let { position = it.indexOf(item) }
      }
      if (itemAdapterOf(fragment)?.isClickable() == true) {
        delegate?.onItemClick(itemAdapterOf(fragment)!!, itemView, position)
        return
      }

      // The menu entries come from the api_reador_menu string array, whose order must match
      // strings[0] and strings[1] above.
      val menuBuilder = MenuBuilder(fragment.requireContext())
      val strings = fragment.resources.getStringArray(R.array.api_reador_menu)
      for (str in strings) {
        menuBuilder.add(str)
      }
      menuBuilder.setCallback(MenuItemCallback(strings, position, itemView))
      MenuPopupHelper(fragment.requireContext(), menuBuilder, itemView).show()
    }
  }
}
