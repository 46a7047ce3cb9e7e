/*
 * Wraps a click handler that saves a page: each value captured at construction is passed back,
 * unchanged, to the owning fragment. The fields are fixed when the listener is built, so every
 * click reports the same page bean, inputs, config and dialog.
 */
package net.elrenix.editor.ui.fragment.drawer;

import android.view.View;
import android.widget.EditText;

import net.elrenix.core.config.ViewConfig;
import net.elrenix.ui.dialog.CommonDialog;

public final class PageConfigClickListener implements View.OnClickListener {
    public final ViewPagerFragment fragment;
    
    public final ViewConfig.ViewPagerBean.PagesBean pagesBean;
    
    public final EditText urlInput;
    
    public final ViewConfig.ViewPagerBean viewPagerBean;
    
    public final EditText nameInput;
    
    public final ViewConfig viewConfig;
    
    public final CommonDialog dialog;
    
    public PageConfigClickListener(ViewPagerFragment fragment, ViewConfig.ViewPagerBean.PagesBean pagesBean, EditText urlInput, ViewConfig.ViewPagerBean viewPagerBean, EditText nameInput, ViewConfig viewConfig, CommonDialog dialog) {
        this.fragment = fragment;
        this.pagesBean = pagesBean;
        this.urlInput = urlInput;
        this.viewPagerBean = viewPagerBean;
        this.nameInput = nameInput;
        this.viewConfig = viewConfig;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view) {
        this.fragment.onSavePageClick(this.pagesBean, this.urlInput, this.viewPagerBean, this.nameInput, this.viewConfig, this.dialog, view);
    }
}
