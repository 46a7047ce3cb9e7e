/*
 * Lets the user turn the project's floating action button (FAB) on or off, set its icon, and
 * replace five named fixed icons with images of their own. onCreate reads the view config from the
 * parent fragment's ViewModel and the project from the activity's ViewModel, then builds the
 * two-row settings list. onViewCreated binds that list and the fixed-icon list. Clicks open an
 * ImagePickerDialog whose request codes route the result back to onActivityResult, which copies
 * the chosen file into the project and saves the config. The config, the project and
 * selectedIconName are shared between the click handlers and the result handler.
 */
package net.elrenix.editor.ui.fragment.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elrenix.R;
import net.elrenix.editor.adapter.EditorItemAdapter;
import net.elrenix.editor.storage.EditorConstants;
import net.elrenix.editor.storage.FileViewUtils;
import net.elrenix.common.viewmodel.ProjectViewModel;
import net.elrenix.common.viewmodel.ViewConfigViewModel;
import net.elrenix.core.config.ViewConfig;
import net.elrenix.core.loader.IconLoader;
import net.elrenix.data.CollectionUtils;
import net.elrenix.editor.bean.EditorItem;
import net.elrenix.picker.IconPickerLauncher;
import net.elrenix.project.ProjectInfo;
import net.elrenix.ui.adapter.viewholder.MyBaseViewHolder;
import net.elrenix.ui.dialog.ImagePickerDialog;
import net.elrenix.core.util.AppFileUtils;
import net.elrenix.util.ToastUtils;

public class OtherViewEditFragment extends KeyEventFragment {
    /**
     * Shared with the parent fragment's ViewConfigViewModel; it is changed in place and then
     * passed to saveViewConfig after every edit.
     */
    private ViewConfig viewConfig;
    private ViewConfigViewModel viewModel;
    private ProjectInfo project;
    /**
     * Built once in onCreate; its order fixes the click positions: index 0 is the FAB switch and
     * index 1 the FAB icon picker.
     */
    private ArrayList<EditorItem> items;
    private IconAdapter iconAdapter;

    private void initItems() {
        // Returns early when the list already exists, so the rows are built only once per fragment
        // instance.
        if (this.items != null) {
            return;
        }
        this.items = new ArrayList<>();
        EditorItem fabItem = new EditorItem(7);
        fabItem.setChecked(viewConfig.getFab().isEnabled());
        fabItem.setIconRes(R.drawable.ic_tune_24);
        fabItem.setTitleRes(R.string.project_item_enable_fab);
        fabItem.setDescription(requireActivity().getString(R.string.project_item_enable_fab_description));
        this.items.add(fabItem);

        EditorItem fabIconItem = new EditorItem(3);
        // This row's checked flag also mirrors the FAB enabled state, taken at build time.
        fabIconItem.setChecked(viewConfig.getFab().isEnabled());
        fabIconItem.setIconRes(R.drawable.ic_baseline_add_circle_24);
        fabIconItem.setTitleRes(R.string.project_item_set_fab_icon);
        this.items.add(fabIconItem );

    }

    /**
     * Dispatches on position, matching the order in which initItems adds the rows.
     */
    OnItemClickListener itemClickListener = (adapter, view, position) -> {

        if (position == 0) {
            // The new state comes from viewConfig rather than from the row, so enabled true gives
            // false. The switch, the row and the config are then all set to it and saved, which
            // keeps them in agreement.
            boolean isSwitchOn = !viewConfig.getFab().isEnabled();
            ((Checkable) view.findViewById(R.id.list_switch)).setChecked(isSwitchOn);

            items.get(0).setChecked(isSwitchOn);
            viewConfig.getFab().setEnabled(isSwitchOn);
            viewModel.saveViewConfig(viewConfig);
        } else if (position == 1) {
            // Icon results come back under REQUEST_SELECT_ICON (1) and gallery images under
            // REQUEST_SELECT_ICON_FROM_MATISSE; onActivityResult treats both as the FAB image.
            ImagePickerDialog imagePicker = new ImagePickerDialog(this);
            imagePicker.setIconRequestCode(1);
            imagePicker.setImageRequestCode(REQUEST_SELECT_ICON_FROM_MATISSE);
            imagePicker.setTitleRes(R.string.select_icon);
            imagePicker.show();
        }
    };

    public static OtherViewEditFragment newInstance() {
        return new OtherViewEditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_other_view_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both setups read fields set in onCreate: items for the settings list and project for the
        // fixed-icon directory.
        setupItemList();
        setupFixedIcons();
    }

    /**
     * Codes 1 and 2 target the FAB icon and codes 3 and 4 one of the fixed icons; the dialogs are
     * given some of these as literals, so the values must stay in step.
     */
    private static final int REQUEST_SELECT_ICON = 1;
    private static final int REQUEST_SELECT_ICON_FROM_MATISSE = 2;
    private static final int REQUEST_SELECT_ICON_FROM_ICON_PICKER = 3;
    private static final int REQUEST_SELECT_FIXED_ICON = 4;

    /**
     * Name of the fixed icon last clicked. onActivityResult uses it as the target file name, so it
     * must be set before the picker opens.
     */
    private String selectedIconName = "";
    private void setupFixedIcons() {
        RecyclerView recyclerView = requireView().findViewById(R.id.fixed_icons_recycler_view);
        // These names serve both as file names under the private_app directory and as keys for the
        // bundled fallback icons; their order must match the fixed_icon_names title array.
        String[] fixedIconNames = new String[]{"menu", "more_vert", "search", "delete", "arrow_left"};
        String[] iconTitles = requireActivity().getResources().getStringArray(R.array.fixed_icon_names);

        iconAdapter = new IconAdapter(requireActivity()) {
            // Resolved once, when the adapter is created.
            private File iconDir = project.getImageFile("private_app");

            @Override
            public File getIconFile(String iconName) {
                // Creates the directory on demand so that the later copy can write into it. The
                // returned file may still not exist, in which case convert falls back to the
                // bundled icon.
                if (!iconDir.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    iconDir.mkdirs();
                }
                return new File(iconDir.getAbsolutePath() + File.separatorChar + iconName);
            }
        };
        iconAdapter.setList(CollectionUtils.toList(fixedIconNames));
        iconAdapter.setIconTitles(iconTitles);
        iconAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Position indexes fixedIconNames directly, so position 2 stores search.
            selectedIconName = fixedIconNames[position];
            ImagePickerDialog imagePicker = new ImagePickerDialog(OtherViewEditFragment.this);
            // 3 is REQUEST_SELECT_ICON_FROM_ICON_PICKER, so both picker paths land in the
            // fixed-icon branch of onActivityResult.
            imagePicker.setIconRequestCode(3);
            imagePicker.setImageRequestCode(REQUEST_SELECT_FIXED_ICON);
            imagePicker.setTitleRes(R.string.select_icon);
            imagePicker.show();
        });
        recyclerView.setAdapter(iconAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
    }

    private void setupItemList() {
        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        EditorItemAdapter adapter = new EditorItemAdapter(this.items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        FileViewUtils.addDivider(recyclerView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(requireParentFragment()).get(ViewConfigViewModel.class);
        viewConfig = viewModel.getViewConfig().getValue();
        ProjectViewModel projectViewModel = new ViewModelProvider(requireActivity()).get(ProjectViewModel.class);
        project = projectViewModel.getProject().getValue();

        initItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Without an Intent there is nothing to read, so the method leaves at once.
        if (data == null) {
            return;
        }
        File selectedFile = null;
        File selectedFixedIconFile = null;
        // Each branch also requires RESULT_OK; any other code or result leaves both files null,
        // and nothing is saved.
        if (requestCode == REQUEST_SELECT_ICON && resultCode == Activity.RESULT_OK) {
            selectedFile = IconPickerLauncher.getIconFile(data);
        } else if (requestCode == REQUEST_SELECT_ICON_FROM_MATISSE && resultCode == Activity.RESULT_OK) {
            List<String> paths = com.zhihu.matisse.Matisse.obtainPathResult(data);
            // Only the first returned path is used.
            selectedFile = new File(paths.get(0));
        } else if (requestCode == REQUEST_SELECT_FIXED_ICON && resultCode == Activity.RESULT_OK) {
            List<String> paths = com.zhihu.matisse.Matisse.obtainPathResult(data);
            selectedFixedIconFile = new File(paths.get(0));
        } else if (requestCode == REQUEST_SELECT_ICON_FROM_ICON_PICKER && resultCode == Activity.RESULT_OK) {
            selectedFixedIconFile = IconPickerLauncher.getIconFile(data);
        }
        // At most one branch runs, since only one of the two files can be set.
        if (selectedFile != null) {
            // Files larger than EditorConstants.getMaxSize() are refused with a toast before any
            // copy.
            if (selectedFile.length() > EditorConstants.getMaxSize()) {
                ToastUtils.showShortToastRes(requireActivity(), R.string.file_is_too_large);
                return;
            }

            FileViewUtils.copyToProject(requireActivity(), selectedFile, project);
            // The config stores only the file name, relying on copyToProject to place the file in
            // the project.
            viewConfig.getFab().setSrc(selectedFile.getName());
            viewModel.saveViewConfig(viewConfig);
            ToastUtils.showShortToastRes(requireActivity(), R.string.save_success);
        }else if (selectedFixedIconFile != null) {
            if (selectedFixedIconFile.length() > EditorConstants.getMaxSize()) {
                ToastUtils.showShortToastRes(requireActivity(), R.string.file_is_too_large);
                return;
            }
            //save
            FileViewUtils.copyToPrivateApp(requireActivity(), selectedFixedIconFile, project, selectedIconName);
            viewModel.saveViewConfig(viewConfig);
            ToastUtils.showShortToastRes(requireActivity(), R.string.save_success);
            // Clearing the cache and rebinding makes convert reload the replaced file. Glide skips
            // its caches there too, since the path stays the same while the content changes.
            AppFileUtils.clearCache(requireContext());
            iconAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Reports every key as unhandled.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Binds one row per icon name: a custom image file when getIconFile returns one that exists,
     * otherwise the bundled icon from IconLoader.
     */
    private static class IconAdapter extends BaseQuickAdapter<String, MyBaseViewHolder> {
        private String[] iconTitles;
        private Activity activity;

        public IconAdapter(Activity activity) {
            super(R.layout.list_item_icon_text_general);
            this.activity = activity;

            int iconSize =
                    activity.getResources().getDimensionPixelOffset(R.dimen.view_general_spacing);
            int textSize = this.activity.getResources().getDimensionPixelOffset(R.dimen.normal_size);
        }

        @Override
        protected void convert(MyBaseViewHolder helper, String iconName) {
            // The adapter position selects the title from iconTitles, so setIconTitles must be
            // called before the list is bound and must be at least as long as the data.
            final int position = helper.getAdapterPosition();
            ImageView imageView = helper.findView(R.id.icon);
            File iconFile = getIconFile(iconName);
            // The base getIconFile returns null, so an adapter without an override always shows
            // bundled icons.
            if (iconFile == null || !iconFile.exists()) {
                imageView.setImageResource(IconLoader.getInstance().getIconResId(iconName));
            } else {
                Glide.with(activity).load(iconFile).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
            }

            // The same fixed tint is applied to bundled and custom icons alike.
            imageView.setColorFilter(-9079435);
            helper.setText(R.id.name, iconTitles[position]);

        }

        public void setIconTitles(String[] iconTitles) {
            this.iconTitles = iconTitles;
        }

        /**
         * Hook for subclasses to map an icon name to its custom file; null means there is none.
         */
        public File getIconFile(String iconName) {
            return null;
        }
    }
}
