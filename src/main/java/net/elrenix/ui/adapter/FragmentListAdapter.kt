/*
 * Pages through a mutable list, returning the stored fragment for each position. addFragment
 * appends and notifies the new last index, and getFragments returns that same list typed
 * read-only.
 */
package net.elrenix.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2 pages over a list of fragments. Callers that add to the list themselves notify the
 * insert.
 */
class FragmentListAdapter(activity: FragmentActivity, private val fragments: MutableList<Fragment>) :
    FragmentStateAdapter(activity) {

    fun getFragments(): List<Fragment> = fragments

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
        notifyItemInserted(fragments.size - 1)
    }

    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int) = fragments[position]
}
