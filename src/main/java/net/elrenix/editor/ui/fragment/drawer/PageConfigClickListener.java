package net.elrenix.editor.ui.fragment.drawer;

import android.view.View;
import android.widget.EditText;

import net.elrenix.core.config.ViewConfig;
import net.elrenix.ui.dialog.CommonDialog;

/**
 * Click handler for the save button of a page config dialog; it forwards everything it was built
 * with to onSavePageClick on the fragment, with the clicked view appended.
 */
public final class PageConfigClickListener implements View.OnClickListener {
    public final ViewPagerFragment fragment;
    
    public final ViewConfig.ViewPagerBean.PagesBean pagesBean;
    
    public final EditText editText1;
    
    public final ViewConfig.ViewPagerBean viewPagerBean;
    
    public final EditText editText2;
    
    public final ViewConfig viewConfig;
    
    public final CommonDialog dialog;
    
    public PageConfigClickListener(ViewPagerFragment fragment, ViewConfig.ViewPagerBean.PagesBean pagesBean, EditText editText1, ViewConfig.ViewPagerBean viewPagerBean, EditText editText2, ViewConfig viewConfig, CommonDialog dialog) {
        this.fragment = fragment;
        this.pagesBean = pagesBean;
        this.editText1 = editText1;
        this.viewPagerBean = viewPagerBean;
        this.editText2 = editText2;
        this.viewConfig = viewConfig;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view) {
        this.fragment.onSavePageClick(this.pagesBean, this.editText1, this.viewPagerBean, this.editText2, this.viewConfig, this.dialog, view);
    }
}
