/*
 * Edits a project page's navigation drawer. It shows a fixed list of five rows (three switches and
 * two header texts) and a grouped list of drawer entries, both backed by the ViewConfig held in a
 * parent-fragment-scoped ViewConfigViewModel. Tapping a row toggles a boolean or opens a text
 * dialog; for the wallpaper and avatar rows it starts a media pick and crop whose result turns the
 * row on. Row positions index KEYS, whose names are written into DrawerBean by reflection. Drawer
 * entries are added, edited, inserted or removed through CommonDialog instances, with changes
 * persisted through saveViewConfig and the lists redrawn.
 */
package net.elrenix.editor.ui.fragment.drawer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.elrenix.R;
import net.elrenix.core.config.ThemeConfig;
import net.elrenix.core.config.ViewConfig;
import net.elrenix.core.loader.StorageLoader;
import net.elrenix.core.ui.ViewShader;
import net.elrenix.core.ui.adapter.DrawerListAdapter;
import net.elrenix.core.ui.adapter.ItemDividerDecoration;
import net.elrenix.core.ui.adapter.OnDrawerItemClickListener;
import net.elrenix.core.util.AppFileUtils;
import net.elrenix.data.CollectionUtils;
import net.elrenix.editor.bean.EditorItem;
import net.elrenix.picker.IconPickerLauncher;
import net.elrenix.editor.adapter.EditorItemAdapter;
import net.elrenix.editor.storage.EditorItemFactory;
import net.elrenix.editor.storage.EditorConstants;
import net.elrenix.editor.storage.FileViewUtils;
import net.elrenix.common.viewmodel.ProjectViewModel;
import net.elrenix.common.viewmodel.ViewConfigViewModel;
import net.elrenix.project.ProjectInfo;
import net.elrenix.project.ProjectPageInfo;
import net.elrenix.ui.dialog.CommonDialog;
import net.elrenix.ui.dialog.ImagePickerDialog;
import net.elrenix.ui.dialog.InputDialog;
import net.elrenix.util.DisplayUtil;
import net.elrenix.util.MediaPicker;
import net.elrenix.util.ToastUtils;

public class ProjectDrawerFragment extends KeyEventFragment {

    private RecyclerView recyclerView;
    private EditorItemAdapter itemAdapter;
    /**
     * Rows of the settings list, built once in buildItems; index i matches KEYS[i] and the
     * position passed to onItemClick.
     */
    private List<EditorItem> items;
    private ViewConfig viewConfig;
    private DrawerListAdapter adapter;
    private ViewConfigViewModel viewModel;
    private ImageView iconView;
    private TextView nameView;
    /**
     * Icon chosen in the entry dialog. It is reset when a dialog opens, set by an edit preload or
     * by picker results 3 and 4, and must be non-null for onDialogConfirm to accept the entry.
     */
    private File iconFile;
    /**
     * Row awaiting its pick-and-crop result (1 wallpaper, 2 avatar); read when request code 69
     * arrives.
     */
    private int pendingIndex;
    private ProjectInfo projectInfo;
    /**
     * Field names of ViewConfig.DrawerBean in row order; setDrawerField looks them up by
     * reflection, so each must match a declared field name exactly.
     */
    private String KEYS[] = {"enabled", "wallpaperEnabled", "avatarEnabled", "headerMainText", "headerSecondaryText"};

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ProjectDrawerFragment.
     */
    public static ProjectDrawerFragment newInstance() {
        return new ProjectDrawerFragment();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    private ViewConfig.DrawerBean getDrawerConfig() {
        return viewConfig.getDrawer();
    }

    /**
     * Runs from onCreate, so items exist before setupRecycler hands them to the adapter. The
     * config view model is scoped to the parent fragment, so this fragment must be nested in one;
     * the project comes from the activity scope.
     */
    private void initViewModels() {
        // 初始化视图模型
        viewModel = new ViewModelProvider(requireParentFragment()).get(ViewConfigViewModel.class);
        ProjectViewModel projectViewModel = new ViewModelProvider(requireActivity()).get(ProjectViewModel.class);
        // Takes the current LiveData values once; later changes to them are not observed here.
        projectInfo = projectViewModel.getProject().getValue();
        viewConfig = viewModel.getViewConfig().getValue();
        buildItems();
    }

    /**
     * 设置抽屉列表
     */
    private void setupDrawerList() {
        StorageLoader storageLoader = createStorageLoader();
        // The page's theme JSON is parsed with Gson, then its drawer item text color and icon tint
        // are replaced with the host theme's primary text color and the iconColor resource.
        ThemeConfig theme = new Gson().fromJson(storageLoader.getThemeString(), ThemeConfig.class);
        TypedArray typedArray = requireActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        // toHexString of an opaque ARGB int gives eight digits, so the 0xFF757575 fallback becomes
        // #ff757575.
        String hexColor = "#" + Integer.toHexString(typedArray.getColor(0, 0xFF757575));
        theme.getDrawerStyle().setItemTextColor(hexColor);
        theme.getDrawerStyle().setItemIconTint("#" + Integer.toHexString(ContextCompat.getColor(requireActivity(), R.color.iconColor)));
        // Recycled only after the color has been read from it.
        typedArray.recycle();
        List<List<ViewConfig.DrawerBean.ListBean>> beanList = viewConfig.getDrawer().getList();
        ViewShader viewShader = new ViewShader(Color.parseColor(theme.getColors().getColorPrimary()), Color.parseColor(theme.getColors().getColorAccent()));
        adapter = new DrawerListAdapter(requireActivity(), beanList, storageLoader, theme.getDrawerStyle(), viewShader);
        RecyclerView drawerRecyclerView = requireView().findViewById(R.id.drawer_recycler);
        drawerRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        drawerRecyclerView.setAdapter(adapter);
        int alphaLineColor = Color.parseColor(theme.getColors().getTextColorSecondary());
        // The divider keeps the RGB of textColorSecondary with alpha fixed at 77 of 255 (about 30
        // percent), so #757575 becomes 0x4D757575.
        int fullLineColor = Color.argb(77, Color.red(alphaLineColor), Color.green(alphaLineColor), Color.blue(alphaLineColor));
        drawerRecyclerView.addItemDecoration(new ItemDividerDecoration(requireActivity(), RecyclerView.VERTICAL, new ColorDrawable(fullLineColor), DisplayUtil.dp2px(requireActivity(), 8.0F)));
        // Tapping a drawer entry opens its options dialog with the group index and the item index
        // inside that group.
        adapter.setOnDrawerItemClickListener(new OnDrawerItemClickListener() {
            @Override
            public void onDrawerItemClick(List<List<ViewConfig.DrawerBean.ListBean>> list, int groupPosition, int itemPosition) {
                showItemOptions(list, groupPosition, itemPosition);
            }
        });
    }

    private StorageLoader createStorageLoader() {
        // Page info must already be set in the view model; the loader reads from the page's root
        // directory with the name main.
        ProjectPageInfo pageInfo = viewModel.getPageInfo().getValue();
        return new StorageLoader(requireActivity(), pageInfo.getRootDir().getAbsolutePath(), "main");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_drawer, container, false);
    }

    /**
     * Builds rows only once per fragment instance, and only when a config exists, so a recreated
     * view reuses the same rows and their checked states.
     */
    private void buildItems() {
        if (items == null && viewConfig != null) {
            items = new ArrayList<>();
            // Item type 5 is the switch row, type 1 the text row, as used by
            // EditorItemFactory.hasSwitch.
            items.add(EditorItemFactory.createWithoutText(5, R.string.drawer_enable, R.drawable.ic_tune_24, viewConfig.getDrawer().isEnabled()));
            EditorItem wallpaperItem = new EditorItem(5);
            wallpaperItem.setTitleRes(R.string.drawer_wallpaper_enable);
            wallpaperItem.setIconRes(R.drawable.ic_wallpaper_24);
            wallpaperItem.setChecked(viewConfig.getDrawer().isWallpaperEnabled());
            items.add(wallpaperItem);
            EditorItem avatarItem = new EditorItem(5);
            avatarItem.setTitleRes(R.string.project_item_enable_avatar);
            avatarItem.setIconRes(R.drawable.ic_account_circle_black_24);
            avatarItem.setChecked(viewConfig.getDrawer().isAvatarEnabled());
            items.add(avatarItem);
            // Rows 3 and 4 are text rows, so tapping them opens showEditDialog instead of
            // toggling.
            items.add(EditorItemFactory.create(1, R.string.project_item_header_main_text, R.drawable.ic_title_24, getDrawerConfig().getHeaderMainText()));
            items.add(EditorItemFactory.create(1, R.string.project_item_header_secondary_text, R.drawable.ic_short_text_24, getDrawerConfig().getHeaderSecondaryText()));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both setups call requireView, which only succeeds once the view has been created.
        setupRecycler();
        setupDrawerList();
        requireView().findViewById(R.id.add).setOnClickListener(this::onAddClick);
        requireView().findViewById(R.id.clear).setOnClickListener(this::onClearClick);
    }

    private void setupRecycler() {
        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        this.recyclerView = recyclerView;
        FileViewUtils.addDivider(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // The adapter shares this list object, so item state changed in onItemClick appears once
        // the row is rebound.
        this.itemAdapter = new EditorItemAdapter(this.items);
        recyclerView.setAdapter(this.itemAdapter);
        this.itemAdapter.setOnItemClickListener(this::onItemClick);
    }

    /**
     * Row position selects the KEYS entry. When wallpaper (1) or avatar (2) is off, turning it on
     * first needs an image: the pick uses request code 5 or 6, and the switch is set only after
     * the crop result. When either is already on, it toggles off like a plain switch. The other
     * switch row flips the model and the visible switch, writes the field and saves. Text rows
     * open an edit dialog that refreshes only this row.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
        String key = KEYS[position];
        EditorItem item = this.items.get(position);
        if ((position == 1 || position == 2) && !item.isChecked()) {
            pickMedia(position == 1 ? 5 : 6);
            // The pick result arrives later through onActivityResult, which reads this index when
            // code 69 comes back.
            pendingIndex = position;
        } else {
            if (EditorItemFactory.hasSwitch(item)) {
                boolean on = item.isChecked();
                item.setChecked(!on);
                ((CompoundButton) view.findViewById(R.id.list_switch)).setChecked(!on);
                setDrawerField(key, !on);
                // Saves this.viewConfig directly, whereas saveConfig passes the view model's
                // current value.
                this.viewModel.saveViewConfig(this.viewConfig);
            } else {
                showEditDialog(item, key, new Runnable() {
                    @Override
                    public void run() {
                        // Only the edited row is rebound, so its new summary appears.
                        itemAdapter.notifyItemRangeChanged(position, 1);
                    }
                });
            }
        }
    }

    private void pickMedia(int requestCode) {
        // The result comes back to onActivityResult under the same request code and is routed to
        // handleMediaResult.
        MediaPicker.pickFromFragment(this, requestCode, 1);
    }

    /**
     * Sets a field value in the ViewConfig.DrawerBean object.
     *
     * @param fieldName the name of the field
     * @param value     the value to set
     */
    private void setDrawerField(String fieldName, Object value) {
        // getDeclaredField finds only fields declared on DrawerBean itself, and access is opened
        // just for the write. Any failure, such as an unknown name or a value of the wrong type,
        // is shown as a toast and the field is left unwritten.
        try {
            Field field = ViewConfig.DrawerBean.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(this.viewConfig.getDrawer(), value);
            field.setAccessible(false);
        } catch (Exception e) {
            ToastUtils.showShortToast(requireActivity(), e.toString());
            e.printStackTrace();
        }
    }

    private void saveConfig() {
        // Persists the view model's current config value rather than the viewConfig field.
        viewModel.saveViewConfig(viewModel.getViewConfig().getValue());
    }

    /**
     * The input starts with the row's current summary, and confirming routes the typed text
     * through applyEditedValue.
     */
    private void showEditDialog(EditorItem inputItem, String key, final Runnable onSuccess) {
        InputDialog inputDialog = new InputDialog(requireActivity());
        inputDialog.setTitleRes(inputItem.getTitleRes());
        inputDialog.setIcon(inputItem.getIconRes());
        inputDialog.setInputText(inputItem.getSummary());
        inputDialog.setConfirmButton(
                android.R.string.ok,
                (di, res) ->
                        applyEditedValue(key, inputItem, onSuccess, di, res));
        inputDialog.show();
    }

    private void applyEditedValue(
            String key,
            EditorItem inputItem,
            Runnable onSuccess,
            Dialog dialog,
            String res) {
        // In order: the config field is written, the row summary is set to match, the config is
        // saved, and onSuccess rebinds the row.
        setDrawerField(key, res);
        inputItem.setSummary(res);
        saveConfig();
        onSuccess.run();
    }

    private void onAddClick(View v) {
        // A null bean with -1 for both indexes means a new group, as showItemDialog and
        // onDialogConfirm read it.
        showItemDialog(-1, null, -1);
    }

    private void onClearClick(View v) {
        showClearWarning();
    }

    /**
     * Clears all items in the adapter.
     */
    private void clearAllItems(CommonDialog dialog, DialogInterface d, int w) {
        boolean hasCheck = dialog.isChecked();
        List<List<ViewConfig.DrawerBean.ListBean>> beans = viewConfig.getDrawer().getList();
        if (hasCheck) {
            for (int i = 0; i < beans.size(); i++) {
                List<ViewConfig.DrawerBean.ListBean> beanList = beans.get(i);
                for (ViewConfig.DrawerBean.ListBean list : beanList) {
                    String iconFile = list.getIcon();
                    // Icon names are resolved through projectInfo, the same lookup used for names
                    // stored by onDialogConfirm.
                    File icon = this.projectInfo.getImageFile(iconFile);
                    if (icon.exists()) {
                        icon.delete();
                    }
                }
            }
        } else {
            viewConfig.getDrawer().setList(new ArrayList<>());
        }
        beans.clear();
        saveConfig();
        adapter.setData(viewConfig.getDrawer().getList());
        adapter.notifyDataSetChanged(); // 通知适配器数据已更新
    }

    /**
     * position -1 with no bean adds a new group, titled new_group. position -1 with a bean edits
     * that bean, titled edit. Any other position inserts a new entry into group groupPosition at
     * that index, titled new_item.
     */
    private void showItemDialog(int groupPosition, ViewConfig.DrawerBean.ListBean drawerBean, int position) {
        // Clears the previous dialog's icon so an old choice cannot be confirmed; an edit reloads
        // it below.
        iconFile = null;
        CommonDialog commonDialog = new CommonDialog(requireActivity());
        int titleRes = R.string.new_item;
        if (position == -1) {
            titleRes = drawerBean == null ? R.string.new_group : R.string.edit;
        }
        commonDialog.setTitleRes(titleRes);
        commonDialog.setCustomLayout(R.layout.dialog_new_drawer_item);
        RadioGroup radioGroup = commonDialog.findViewById(R.id.radio_group);
        Objects.requireNonNull(radioGroup);
        EditText nameEditText = commonDialog.findViewById(R.id.input_edit_text);
        Objects.requireNonNull(nameEditText);
        // The button gets its own click listener so that onDialogConfirm dismisses only on
        // success; validation failures return with the dialog still open.
        commonDialog.setPositiveButton(R.string.complete, null);
        commonDialog.getPositiveButton().setOnClickListener(v -> onDialogConfirm(drawerBean, nameEditText, radioGroup, position, groupPosition, commonDialog, v));
        commonDialog.show();
        View iconParent = commonDialog.findViewById(R.id.icon_parent);
        iconParent.setOnClickListener(this::onSelectIconClick);
        iconView = iconParent.findViewById(R.id.icon);
        nameView = iconParent.findViewById(R.id.name);
        if (drawerBean != null) {
            iconFile = this.projectInfo.getImageFile(drawerBean.getIcon());
            showIconPreview(iconFile);
            nameEditText.setText(drawerBean.getTitle());
            ((Checkable) radioGroup.getChildAt(drawerBean.getType())).setChecked(true);
        } else {
            ((Checkable) radioGroup.getChildAt(0)).setChecked(true);
        }
    }

    private void onSelectIconClick(View view) {
        // The dialog's two routes return under code 3 (icon picker) or code 4 (image pick), and
        // onActivityResult handles both.
        ImagePickerDialog imagePickerDialog = new ImagePickerDialog(this);
        imagePickerDialog.setIconRequestCode(3);
        imagePickerDialog.setImageRequestCode(4);
        imagePickerDialog.setTitleRes(R.string.select_icon);
        imagePickerDialog.show();
    }

    private void onDialogConfirm(ViewConfig.DrawerBean.ListBean drawerBean, EditText nameEditText, RadioGroup radioGroup, int position, int groupPosition, CommonDialog commonDialog, View v) {
        // An edit mutates the passed bean in place; otherwise a fresh bean is filled.
        ViewConfig.DrawerBean.ListBean bean = drawerBean != null ? drawerBean : new ViewConfig.DrawerBean.ListBean();
        String name = nameEditText.getText().toString();
        if (name.isEmpty()) {
            nameEditText.setError(requireActivity().getString(R.string.content_is_empty));
            return;
        }
        if (iconFile == null) {
            ToastUtils.showShortToastRes(requireActivity(), R.string.not_select_icon);
            return;
        }
        // The icon is copied into the project before its bare file name is stored, since entries
        // are later resolved by name through projectInfo.getImageFile.
        FileViewUtils.copyToProject(requireActivity(), iconFile, projectInfo);
        bean.setType(radioGroup.getCheckedRadioButtonId() == R.id.normal_radio ? 0 : 1);
        bean.setIcon(iconFile.getName());
        bean.setTitle(name);
        // Edited beans are already in the list. A new bean with position -1 becomes a one-item
        // group appended at the end; otherwise it is inserted at position, shifting later items
        // down. For example, inserting after item 2 arrives as position 3.
        if (drawerBean == null) {
            if (position == -1) {
                List<ViewConfig.DrawerBean.ListBean> beans = new ArrayList<>();
                beans.add(bean);
                viewConfig.getDrawer().getList().add(beans);
            } else {
                viewConfig.getDrawer().getList().get(groupPosition).add(position, bean);
            }
        }
        saveConfig();
        adapter.notifyDataSetChanged();
        commonDialog.dismiss();
    }

    private void showIconPreview(File file) {
        FileViewUtils.loadPreview(iconView, nameView, file);
    }

    /**
     * Builds the options dialog for one entry; the chosen option index goes to onItemMenuSelected
     * along with the entry's group list.
     */
    private void showItemOptions(List<List<ViewConfig.DrawerBean.ListBean>> beans, int groupPosition, int itemPosition) {
        List<ViewConfig.DrawerBean.ListBean> list = beans.get(groupPosition);
        List<String> items = CollectionUtils.toList(requireActivity().getResources().getStringArray(R.array.drawer_options));
        CommonDialog commonDialog = new CommonDialog(requireActivity());
        commonDialog.setTitle(R.string.options);
        commonDialog.setListItems(items, (optionsAdapter, optionView, option) -> onItemMenuSelected(
                groupPosition,
                list,
                itemPosition,
                beans,
                commonDialog,
                optionsAdapter,
                optionView,
                option));
        ((LinearLayout.LayoutParams) commonDialog.getRecyclerView().getLayoutParams()).bottomMargin = requireActivity().getResources().getDimensionPixelOffset(R.dimen.small_padding);
        commonDialog.show();
    }

    private void onItemMenuSelected(
            int groupPosition,
            List<ViewConfig.DrawerBean.ListBean> list,
            final int itemPosition,
            List<List<ViewConfig.DrawerBean.ListBean>> beans,
            CommonDialog commonDialog,
            BaseQuickAdapter adapter,
            View view,
            int position) {
        // Option 0 edits the entry, 1 deletes it, 2 inserts a new entry at its index and 3 inserts
        // one right after it; any other index only closes the dialog.
        if (position == 0) {
            showItemDialog(groupPosition, list.get(itemPosition), -1);
        } else if (position == 1) {
            // Deleting a group's last item removes the whole group so that no empty group remains,
            // which shifts later groups up by one.
            if (list.size() == 1) {
                beans.remove(list);
            } else {
                list.remove(itemPosition);
            }
            this.adapter.notifyDataSetChanged();
            saveConfig();
            commonDialog.dismiss();
        } else if (position == 2) {
            showItemDialog(groupPosition, null, itemPosition);
        } else if (position == 3) {
            showItemDialog(groupPosition, null, itemPosition + 1);
        }
        commonDialog.dismiss();
    }

    private void showClearWarning() {
        CommonDialog commonDialog = new CommonDialog(requireActivity());
        commonDialog.setTitleRes(R.string.warning);
        commonDialog.setIcon(R.drawable.ic_baseline_warning_24);
        commonDialog.setMessage(R.string.message_whether_to_clear_items);
        commonDialog.setCheckText(R.string.include_reference_resources);
        commonDialog.setPositiveButton(
                R.string.clear_all,
                (di, which) ->
                        clearAllItems(commonDialog, di, which));
        commonDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only successful results that carry data are handled. Codes 3 and 4 set the entry
        // dialog's icon; other codes go to handleMediaResult.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 3) {
                iconFile = IconPickerLauncher.getIconFile(data);
                showIconPreview(iconFile);
            } else if (requestCode == 4) {
                List<String> result = Matisse.obtainPathResult(data);
                // Only the first selected path is used.
                File file = new File(result.get(0));
                // Files larger than EditorConstants.getMaxSize() are rejected and the previous
                // icon is kept.
                if (file.length() > EditorConstants.getMaxSize()) {
                    ToastUtils.showShortToastRes(requireActivity(), R.string.file_is_too_large);
                    return;
                }
                iconFile = file;
                showIconPreview(iconFile);
            } else {
                handleMediaResult(requestCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleMediaResult(int requestCode, Intent data) {
        // Codes 5 and 6 crop the picked image into the project's private drawer_wallpaper or
        // drawer_avatar file. The wallpaper crop passes 10 and 6 as its last two arguments, and
        // the avatar crop passes 1 and 1.
        if (requestCode == 5 || requestCode == 6) {
            List<String> result = Matisse.obtainPathResult(data);
            File file = new File(result.get(0));
            MediaPicker.crop(
                    this,
                    file,
                    projectInfo.getPrivateAppFile(requestCode == 5 ? "drawer_wallpaper" : "drawer_avatar"),
                    requestCode == 5 ? 10 : 1,
                    requestCode == 5 ? 6 : 1);
        } else if (requestCode == 69) {
            // Code 69 completes the pending pick: the row at pendingIndex is marked on, its KEYS
            // field set to true, the config saved and that row redrawn, and then the media scanner
            // is notified.
            this.items.get(this.pendingIndex).setChecked(true);
            setDrawerField(KEYS[this.pendingIndex], Boolean.TRUE);
            saveConfig();
            this.itemAdapter.notifyItemRangeChanged(this.pendingIndex, 1);
            AppFileUtils.notifyMediaScanner(requireContext());
            ToastUtils.showShortToastRes(requireActivity(), R.string.toast_set_successfully);
        }
    }
}
