/*
 * Binds each project row from its AppConfig, with the app name on top and the package and version
 * below joined by one space, as in "net.demo 1.2".
 */
package net.elrenix.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import net.elrenix.R;
import net.elrenix.core.config.AppConfig;
import net.elrenix.project.ProjectInfo;

/**
 * The projects page list: icon, app name, package and version.
 */
public class ProjectAdapter extends BaseQuickAdapter<ProjectInfo, BaseViewHolder> {
    public ProjectAdapter(int layoutResId, List<ProjectInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ProjectInfo item) {
        AppConfig config = item.getAppConfig();
        holder.setText(R.id.name, config.getName())
                .setText(R.id.summary, config.getPackageName() + " " + config.getVersionName());
        // Glide loads the project's icon file into the row's icon view, tied to the adapter's
        // context.
        Glide.with(getContext()).load(item.getIconFile()).into(holder.<ImageView>getView(R.id.icon));
    }
}
