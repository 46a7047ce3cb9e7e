/*
 * Edits the toolbar section of a shared view configuration: seven fixed settings (switches, a
 * style choice, title and subtitle text) and a reorderable list of menu entries. In onCreate the
 * toolbar bean is copied with Gson into a JSONObject, keyConfig. Setting clicks change that JSON
 * and saveToolbar turns it back into a bean, while style and menu edits change the ViewConfig
 * directly; each path ends in saveViewConfig on the view model shared with the parent fragment.
 * Menu icons come back through onActivityResult into iconFile, and are copied into the project
 * only when the menu dialog is saved.
 */
package net.elrenix.editor.ui.fragment.drawer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.google.gson.Gson;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import net.elrenix.R;
import net.elrenix.core.config.ViewConfig;
import net.elrenix.core.config.ViewConfig.ToolbarBean;
import net.elrenix.picker.IconPickerLauncher;
import net.elrenix.theme.ThemeManager;
import net.elrenix.editor.adapter.EditorItemAdapter;
import net.elrenix.editor.bean.EditorItem;
import net.elrenix.editor.storage.EditorConstants;
import net.elrenix.editor.storage.FileViewUtils;
import net.elrenix.common.viewmodel.ProjectViewModel;
import net.elrenix.common.viewmodel.ViewConfigViewModel;
import net.elrenix.project.ProjectInfo;
import net.elrenix.ui.adapter.CheckListAdapter;
import net.elrenix.ui.adapter.viewholder.GeneralCheckViewHolder;
import net.elrenix.ui.adapter.viewholder.MyBaseViewHolder;
import net.elrenix.ui.dialog.CommonDialog;
import net.elrenix.ui.dialog.ImagePickerDialog;
import net.elrenix.ui.dialog.InputDialog;
import net.elrenix.ui.view.AlertMessageView;
import net.elrenix.ui.dialog.DialogHelper;
import net.elrenix.util.DragSortHelper;
import net.elrenix.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarEditFragment extends KeyEventFragment implements OnItemClickListener {

    /**
     * Key i belongs to row i of R.array.toolbar_config_items: initItems and onItemClick index this
     * array by row position, and buildIconArray writes indices 0 to 6, so that string array must
     * have exactly seven entries.
     */
    private final String[] keys = new String[] {"enabled", "style", "autoHide", "homeButtonEnabled", "searchEnabled", "title", "subTitle"};

    private ViewConfigViewModel configViewModel;
    private ProjectInfo projectInfo;

    private ImageView iconView;

    private TextView nameView;

    /**
     * Icon picked for the open menu dialog and not yet saved. onActivityResult sets it, and
     * showMenuDialog and saveMenu reset it to null.
     */
    private File iconFile;

    /**
     * JSON copy of the toolbar bean's fields. The settings rows read and write it, and saveToolbar
     * turns it back into a bean.
     */
    private JSONObject keyConfig;

    private ViewConfig viewConfig;

    /**
     * Only used to seed keyConfig in onCreate. Later code reads viewConfig.getToolbar(), because
     * saveToolbar swaps in a new bean and this reference then points at the old one.
     */
    private ToolbarBean toolbar;

    private EditorItemAdapter adapter;

    /**
     * Built once by initItems; the field outlives the view, so it is not rebuilt when the view is
     * recreated.
     */
    private List<EditorItem> items = new ArrayList<>();

    /**
     * Display names of toolbar styles; the integer style value is used as an index, so style 2
     * shows styles[2].
     */
    private String[] styles;

    private CheckListAdapter<ToolbarBean.MenusBean, GeneralCheckViewHolder> menuAdapter;
    /**
     * Select and delete toggle for the menu list in the fragment layout. It is not the same view
     * as the local removeButton inside showMenuDialog.
     */
    private ImageView removeButton;

    /**
     * The input starts with the current text. Confirming calls applyValue, which updates the row
     * summary and keyConfig, then saves.
     */
    public void showInputDialog(final EditorItem baseItem, String val, final String key) {
        InputDialog inputDialog = new InputDialog(requireActivity());
        inputDialog.setInputText(val);
        inputDialog.setConfirmButton(R.string.complete, (dialog, inputVal) -> applyValue(baseItem, key, dialog, inputVal));
        inputDialog.setTitle(baseItem.getTitle());
        inputDialog.setIcon(baseItem.getIconRes());
        inputDialog.show();
    }

    public static ToolbarEditFragment newInstance() {
        return new ToolbarEditFragment();
    }

    /**
     * This replaces the whole toolbar bean with one parsed from keyConfig; the menus, which
     * keyConfig does not follow, are carried over from the current bean.
     */
    private void saveToolbar() {
        ToolbarBean bean = new Gson().fromJson(keyConfig.toString(), ViewConfig.ToolbarBean.class);
        bean.setMenus(viewConfig.getToolbar().getMenus());
        // The old bean is dropped from the config here. Code that later needs the toolbar must
        // fetch it again through viewConfig.getToolbar().
        viewConfig.setToolbar(bean);
        configViewModel.saveViewConfig(viewConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the parent fragment, so saved changes are seen by whatever else uses that view
        // model. requireParentFragment throws if this fragment is not nested.
        configViewModel = new ViewModelProvider(requireParentFragment()).get(ViewConfigViewModel.class);
        // Read once; used to resolve menu icon names to files and to copy picked icons into the
        // project.
        projectInfo = new ViewModelProvider(requireActivity()).get(ProjectViewModel.class).getProject().getValue();
        // Throws at once if the config has not been loaded yet, instead of failing later inside
        // the views.
        toolbar = Objects.requireNonNull(configViewModel.getViewConfig().getValue()).getToolbar();
        viewConfig = configViewModel.getViewConfig().getValue();
        // Gson leaves null fields out of its output by default, so a bean with no title would have
        // no "title" key in keyConfig.
        String confJson = new Gson().toJson(toolbar, ToolbarBean.class);
        try {
            keyConfig = new JSONObject(confJson);
            // Seeding empty strings makes both text rows String-typed, so initItems gives them a
            // summary and onItemClick opens the input dialog instead of failing with a
            // JSONException on a missing key.
            for (String k : new String[]{"title", "subTitle"}) if (!keyConfig.has(k)) keyConfig.put(k, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        styles = requireActivity().getResources().getStringArray(R.array.toolbar_styles);
    }

    /**
     * Draws into the iconView and nameView of the most recently opened menu dialog.
     */
    private void loadIconPreview(File iconFile) {
        FileViewUtils.loadPreview(iconView, nameView, iconFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_toolbar_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Must run before the adapter is built so the adapter receives a filled list. The size
        // guard in initItems stops duplicate rows when the view is recreated.
        initItems();
        adapter = new EditorItemAdapter(items) {
            @Override
            protected void convert(MyBaseViewHolder holder, EditorItem item) {
                super.convert(holder, item);
                int pos = holder.getAdapterPosition();
                // 第 5 项上方留出间距
                if (pos == 5) {
                    Resources r = requireActivity().getResources();
                    int px = r.getDimensionPixelSize(R.dimen.item_small_spacing);
                    holder.setItemMarginTop(px);
                }
                // 设置箭头图标
                if (holder.getItemViewType() == 1) {
                    if (pos == 1) {
                        holder.setImageResource(R.id.arrow, R.drawable.ic_more_horiz_24);
                    } else {
                        holder.setImageResource(R.id.arrow, R.drawable.ic_arrow_forward_24);
                    }
                }
            }
        };
        FileViewUtils.addDivider(recyclerView);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        setupMenus();
    }

    /**
     * The caller must pass a length of at least seven; any slot past index 6 stays 0.
     */
    private int[] buildIconArray(int length) {
        int[] icons = new int[length];
        icons[0] = R.drawable.ic_tune_24;
        icons[2] = R.drawable.ic_visibility_off_24;
        icons[3] = R.drawable.ic_menu_open_24;
        icons[4] = R.drawable.ic_search_24;
        icons[5] = R.drawable.ic_title_24;
        icons[6] = R.drawable.ic_text_fields_24;
        icons[1] = R.drawable.ic_style_24dp;
        return icons;
    }

    /**
     * Builds one EditorItem per name; keys[i] supplies each row's value and getItemType(i) its
     * view type.
     */
    private void initItems() {
        if (items.size() != 0) {
            return;
        }
        String[] itemNames = requireContext().getResources().getStringArray(R.array.toolbar_config_items);
        int[] icons = buildIconArray(itemNames.length);
        for (int i = 0; i < itemNames.length; i++) {
            String name = itemNames[i];
            int type = getItemType(i);
            EditorItem item = new EditorItem(type);
            item.setTitle(name);
            try {
                // The JSON type decides how the row shows its value. Booleans set the checked
                // state and strings become the summary. Integers are style indices: a stored 2 is
                // parsed by JSONObject as Integer 2 and shows styles[2].
                Object configValue = this.keyConfig.get(keys[i]);
                String value = String.valueOf(configValue);
                if (configValue instanceof Boolean) {
                    item.setChecked(Boolean.parseBoolean(value));
                } else if(configValue instanceof String) {
                    item.setSummary(value);
                } else if(configValue instanceof Integer) {
                    item.setSummary(styles[Integer.parseInt(value)]);
                } else {
                    // Any other value type, such as a nested JSON object or array, gets only an
                    // add icon.
                    item.setIconValue(R.drawable.ic_add_24dp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showShortToast(requireActivity(), e.toString());
            }
            if(icons[i] != -1) {
                item.setIconRes(icons[i]);
            }
            this.items.add(item);
        }
    }

    /**
     * The style goes into both the live bean and keyConfig. If keyConfig kept the old value, a
     * later switch toggle would run saveToolbar and quietly revert the style.
     */
    private void onStyleSelected(AlertDialog dialog, int i, View view) {
        dialog.dismiss();
        viewConfig.getToolbar().setStyle(i);
        try {
            keyConfig.put(keys[1], i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        configViewModel.saveViewConfig(viewConfig);
        items.get(1).setSummary(styles[i]);
        // Only row 1, the style row, is redrawn to show the new style name.
        adapter.notifyItemRangeChanged(1, 1);
    }

    private void showStylePicker() {
        int style = viewConfig.getToolbar().getStyle();
        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), ThemeManager.getInstance().getDialogTheme()).setView(R.layout.dialog_toolbar_style_pick).create();
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimations);
        // The dialog is shown before any findViewById call, because the content view set with
        // setView is installed when the dialog is created at show time.
        dialog.show();
        LinearLayoutCompat rootLayout = dialog.findViewById(R.id.root_layout);
        Toolbar toolbar = dialog.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow_back_24);
        toolbar.setNavigationOnClickListener(v -> dialog.dismiss());

        // These views style the preview header at the top of the dialog; none of them change the
        // config.
        TextView title = dialog.findViewById(R.id.fusion_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        title.setTextColor(ContextCompat.getColor(requireActivity(), R.color.toolbarIconTint));
        ((CardView) (dialog.findViewById(R.id.search_bar_ly))).setCardBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.windowBackground));
        ImageView home = dialog.findViewById(R.id.fusion_home);
        home.setImageResource(R.drawable.ic_menu_24dp);
        home.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.toolbarIconTint)));
        ImageView search = dialog.findViewById(R.id.search);
        search.setImageResource(R.drawable.ic_search_24);
        search.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.toolbarIconTint)));

        // Child 0 of rootLayout is the preview header, so child i stands for style i - 1. For
        // example, child 3 selects style 2, and its radio is checked when the current style is 2.
        for (int i = 1; i < rootLayout.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) rootLayout.getChildAt(i);
            CompoundButton radio = child.getChildAt(0).findViewById(R.id.radio);
            radio.setChecked(i - 1 == style);
            // A separate local copy, because the lambda needs an effectively final value and the
            // loop counter changes.
            int styleIndex = i - 1;
            child.getChildAt(0).setOnClickListener(v -> onStyleSelected(dialog, styleIndex, v));
        }
    }

    /**
     * A null bean means a new menu is being added. iconFile is cleared so an icon picked in an
     * earlier dialog is not applied here. iconModified records that the user removed an existing
     * icon.
     */
    private void showMenuDialog(String title, ViewConfig.ToolbarBean.MenusBean bean) {
        iconFile = null;
        AtomicBoolean iconModified = new AtomicBoolean(false);
        CommonDialog dialog = new CommonDialog(requireActivity());
        dialog.setTitle(title);
        dialog.setIcon(R.drawable.ic_more_24);
        dialog.setCustomLayout(R.layout.dialog_project_add_menu);
        dialog.show();

        final EditText input = dialog.findViewById(R.id.input_edit_text);
        dialog.setPositiveButton(R.string.complete, null);
        // The click goes straight to saveMenu, which dismisses only after a non-empty name is
        // saved. An empty name leaves the dialog open with an error on the input.
        dialog.getPositiveButton().setOnClickListener(v -> saveMenu(input, bean, iconModified, dialog, v));

        LinearLayout iconLayout = dialog.findViewById(R.id.icon_parent);
        View removeButton = iconLayout.findViewById(R.id.remove);
        // Repointing these fields makes onActivityResult preview the picked icon inside this
        // dialog.
        iconView = iconLayout.findViewById(R.id.icon);
        nameView = iconLayout.findViewById(R.id.name);
        iconLayout.setOnClickListener(this::openIconPicker);

        AlertMessageView messageView = dialog.findViewById(R.id.message_view);
        messageView.setNeverShowAgain("menus_edit_message");
        if (bean != null) {
            View deleteButton = DialogHelper.addDeleteButton(requireActivity(), dialog);
            deleteButton.setOnClickListener(v -> deleteMenu(bean, dialog, v));
            input.setText(bean.getTitle());
            // Type 1 marks a menu with no icon, which the list draws with a vertical-dots image.
            // The icon row is removed for such a menu, so an icon cannot be added while editing
            // it.
            if (bean.getType() == 1) {
                ((ViewGroup)iconLayout.getParent()).removeView(iconLayout);
            } else {
                FileViewUtils.loadPreview(iconView, nameView, projectInfo.getImageFile(bean.getIcon()));
                removeButton.setVisibility(View.VISIBLE);
                // Hiding the row only marks the icon for removal. saveMenu deletes the icon file
                // and changes the type on save.
                removeButton.setOnClickListener(v -> {
                    iconLayout.setVisibility(View.GONE);
                    iconModified.set(true);
                });
            }
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * The entry is removed from the adapter and from the config list, so the shown list and the
     * saved config match.
     */
    private void deleteMenu(ViewConfig.ToolbarBean.MenusBean bean, CommonDialog dialog, View v) {
        menuAdapter.remove(bean);
        viewConfig.getToolbar().getMenus().remove(bean);
        configViewModel.saveViewConfig(viewConfig);
        ToastUtils.showShortToastRes(requireActivity(), R.string.delete_success);
        dialog.dismiss();
    }

    /**
     * Request code 2 is the icon picker and 3 is the gallery; onActivityResult has a branch for
     * each.
     */
    private void openIconPicker(View view) {
        ImagePickerDialog dialog = new ImagePickerDialog(this);
        dialog.setIconRequestCode(2);
        dialog.setImageRequestCode(3);
        dialog.setTitleRes(R.string.select_icon);
        dialog.show();
    }

    private void setupMenus() {
        RecyclerView menuRecyclerView =  requireView().findViewById(R.id.menus_recycler_view);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // 添加分割线
        FileViewUtils.addDivider(menuRecyclerView);
        View addMenuButton = requireView().findViewById(R.id.add);
        addMenuButton.setOnClickListener(this::onAddMenuClick);
        removeButton = requireView().findViewById(R.id.remove);
        removeButton.setOnClickListener(this::onRemoveClick);

        menuAdapter = new CheckListAdapter<ToolbarBean.MenusBean, GeneralCheckViewHolder>(R.layout.list_item_project_menu_item) {
            @Override
            protected void convert(GeneralCheckViewHolder helper, ToolbarBean.MenusBean item) {
                helper.setText(R.id.name, item.getTitle());
                final ImageView imageView = helper.findView(R.id.icon);
                if (item.getType() == 0) {
                    Glide.with(requireActivity()).load(projectInfo.getImageFile(item.getIcon())).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.ic_more_vert_white_24dp);
                }
            }
        };
        // The list starts in the config's menu order.
        menuAdapter.setList(viewConfig.getToolbar().getMenus());
        menuAdapter.setOnItemClickListener(this::onMenuItemClick);
        menuRecyclerView.setAdapter(menuAdapter);
        DragSortHelper.attach(menuRecyclerView, new OnItemDragListener() {
            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder source, int from) {
                // 拖动排序后保存菜单顺序
                viewConfig.getToolbar().setMenus(new ArrayList<>(menuAdapter.getData()));
                configViewModel.saveViewConfig(viewConfig);

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }
        }, null);
    }

    private void onAddMenuClick(View view) {
        showMenuDialog(requireActivity().getString(R.string.menus_add), null);
    }

    /**
     * Outside select mode nothing is deleted. In select mode, each checked menu is removed from
     * the config and the adapter, the config is saved once, and the adapter is reloaded from the
     * config list. setDeleteIcon runs in both cases.
     */
    private void onRemoveClick(View view) {
        if (menuAdapter.isSelectMode()) {
            // 删除选中的菜单
            List<ViewConfig.ToolbarBean.MenusBean> items = menuAdapter.getCheckedItems();
            for (ViewConfig.ToolbarBean.MenusBean item : items) {
                viewConfig.getToolbar().getMenus().remove(item);
                menuAdapter.remove(item);
            }
            configViewModel.saveViewConfig(viewConfig);
            menuAdapter.setList(viewConfig.getToolbar().getMenus());
        }
        FileViewUtils.setDeleteIcon(menuAdapter, removeButton);
    }

    /**
     * Position i indexes the adapter data, whose order matches the config because onItemDragEnd
     * writes each reorder back.
     */
    private void onMenuItemClick(BaseQuickAdapter adapter, View view, final int i) {
        showMenuDialog(requireActivity().getString(R.string.editor_edit_menu_item), menuAdapter.getData().get(i));
    }

    /**
     * Builds a new MenusBean or updates the given one. It runs the icon steps, sets the title,
     * adds or refreshes the entry in the list, and saves.
     */
    private void saveMenu(EditText input, ViewConfig.ToolbarBean.MenusBean bean, AtomicBoolean iconModified, CommonDialog dialog, View v) {
        String menuName = input.getText().toString();
        if (menuName.isEmpty()) {
            input.setError(requireActivity().getString(R.string.content_is_empty));
            return;
        }
        List<ViewConfig.ToolbarBean.MenusBean> menusBeans = viewConfig.getToolbar().getMenus();
        ViewConfig.ToolbarBean.MenusBean menu = bean;
        if (menu == null) {
            menu = new ViewConfig.ToolbarBean.MenusBean();
        }
        // The picked file is copied into the project and only its name is stored;
        // projectInfo.getImageFile later turns the name back into a file. Clearing iconFile stops
        // a later dialog from using it again.
        if (iconFile != null) {
            FileViewUtils.copyToProject(requireActivity(), iconFile, projectInfo);
            menu.setIcon(iconFile.getName());
            menu.setType(0);
            // 引用被清空
            iconFile = null;
        } else if (bean == null) {
            // A new menu with no picked icon becomes type 1. An edited menu keeps its type unless
            // a new icon was picked.
            menu.setType(1);
        }
        menu.setTitle(menuName);

        if (bean == null) {
            // A new menu is appended to both the config list and the adapter, so the two keep the
            // same order.
            menusBeans.add(menu);
            menuAdapter.addData(menu);
        } else {
            if (iconModified.get()) {
                bean.setType(1);
                File icon = projectInfo.getImageFile(bean.getIcon());
                // The removed icon's file is deleted from the project and the menu becomes type 1,
                // so the list draws the vertical-dots image for it.
                icon.delete();
                configViewModel.saveViewConfig(viewConfig);
                menuAdapter.notifyDataSetChanged();
            }
            // indexOf searches the config list; the position is correct only while the adapter's
            // order matches the config's order.
            menuAdapter.notifyItemChanged(menusBeans.indexOf(menu));
        }
        configViewModel.saveViewConfig(viewConfig);
        dialog.dismiss();
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        String key = keys[position];
        EditorItem item = items.get(position);
        Object configValue;
        try {
            configValue = this.keyConfig.get(key);
            String val = String.valueOf(configValue);
            if(configValue instanceof Boolean) {
                boolean newStatus = !Boolean.parseBoolean(val);
                keyConfig.put(key, newStatus);
                item.setChecked(newStatus);
                // The visible switch is set directly because the adapter is not notified of this
                // change.
                CompoundButton switchView = view.findViewById(R.id.list_switch);
                switchView.setChecked(newStatus);
                saveToolbar();
            } else if(configValue instanceof Integer) {
                showStylePicker();
            } else if(configValue instanceof String) {
                showInputDialog(item, val, key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, entering "Home" for the subtitle sets the row summary and keyConfig's subTitle
     * to "Home", rebuilds the toolbar bean, saves it and redraws row 6.
     */
    private void applyValue(EditorItem baseItem, String key, Dialog dialog, String inputVal) {
        baseItem.setSummary(inputVal);
        try {
            keyConfig.put(key, inputVal);
            saveToolbar();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyItemChanged(items.indexOf(baseItem));
    }

    /**
     * Indices 0, 2, 3 and 4, whose keys hold booleans, get type 5. Index 1 and indices 5 to 7 get
     * type 1, and index 8 or higher gets type 3.
     */
    private int getItemType(int index) {
        if(index <= 4 && index != 1) {
            return 5;
        } else if(index < 8){
            return 1;
        } else {
            return 3;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The icon from the icon picker is kept until saveMenu copies it into the project.
            iconFile = IconPickerLauncher.getIconFile(data);
            loadIconPreview(iconFile);
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Only the first picked path is used. A file larger than EditorConstants.getMaxSize()
            // shows a toast and leaves any earlier pick in place.
            List<String> uriEncodedPathLists = Matisse.obtainPathResult(data);
            File input = new File(uriEncodedPathLists.get(0));
            // 检查文件大小
            if (input.length() > EditorConstants.getMaxSize()) {
                ToastUtils.showShortToastRes(requireActivity(), R.string.file_is_too_large);
                return;
            }
            iconFile = input;
            loadIconPreview(iconFile);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Before setupMenus has run there is no menu list to act on, so the event is passed on.
        if (menuAdapter == null) {
            return false;
        }
        // In select mode any key event is consumed after setDeleteIcon runs; otherwise it is left
        // for other handlers.
        if (menuAdapter.isSelectMode()) {
            FileViewUtils.setDeleteIcon(menuAdapter, removeButton);
            return true;
        }
        return false;
    }
}
