/*
 * Callback from DrawerListAdapter with the whole grouped list and the tapped item's group and
 * index.
 */
package net.elrenix.core.ui.adapter;

import java.util.List;

import net.elrenix.core.config.ViewConfig;

public interface OnDrawerItemClickListener {
    void onDrawerItemClick(List<List<ViewConfig.DrawerBean.ListBean>> list, int groupPosition, int itemPosition);
}
