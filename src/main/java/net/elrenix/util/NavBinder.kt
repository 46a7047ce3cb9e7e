/*
 * Two listeners mirror each other: a page change selects the item at that index, and an item tap
 * moves the pager to that item's index in itemIds.
 */
package net.elrenix.util

import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView

/** Keeps the pager page and the selected navigation item in step; item i is page i. */
object NavBinder {
    @JvmStatic
    fun bindNavigation(pager: ViewPager, navigation: BottomNavigationView, vararg itemIds: Int) {
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                navigation.selectedItemId = itemIds[position]
            }
        })
        navigation.setOnItemSelectedListener { item ->
            pager.currentItem = itemIds.indexOf(item.itemId)
            // Returning true shows the tapped item as selected.
            true
        }
    }
}
