/*
 * Edits the pager section of a view config: five fixed settings and an ordered list of pages.
 * onCreate reads the config from a ViewModel scoped to the parent fragment and the project from an
 * activity-scoped one, then builds the settings items. onViewCreated binds both lists. Every
 * change is written into the config's ViewPagerBean and then passed to saveViewConfig. Pages are
 * added and edited in a dialog whose icon comes back through onActivityResult into selectedIcon,
 * which savePage then reads. pageItems keeps the same order as the config's page list, so each
 * add, edit, delete, drag or swipe changes both lists at the same index.
 */
package net.elrenix.editor.ui.fragment.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.elrenix.R;
import net.elrenix.browser.util.UrlValidator;
import net.elrenix.editor.adapter.EditorItemAdapter;
import net.elrenix.editor.adapter.ImageTextAdapter;
import net.elrenix.editor.storage.EditorItemFactory;
import net.elrenix.editor.storage.EditorConstants;
import net.elrenix.editor.storage.FileViewUtils;
import net.elrenix.common.viewmodel.ProjectViewModel;
import net.elrenix.common.viewmodel.ViewConfigViewModel;
import net.elrenix.core.config.ViewConfig;
import net.elrenix.editor.bean.EditorItem;
import net.elrenix.picker.IconPickerLauncher;
import net.elrenix.project.ProjectInfo;
import net.elrenix.project.IndicatorStyles;
import net.elrenix.ui.dialog.CheckListDialog;
import net.elrenix.ui.dialog.CommonDialog;
import net.elrenix.ui.dialog.ImagePickerDialog;
import net.elrenix.ui.dialog.NumberSelectDialog;
import net.elrenix.ui.dialog.DialogHelper;
import net.elrenix.util.DragSortHelper;
import net.elrenix.util.ToastUtils;

/**
 * The fields hold state shared between dialogs and callbacks. iconView and nameView point at the
 * open page dialog's views, and selectedIcon carries the picked icon from onActivityResult to
 * savePage. The fieldNames indices match the indicatorItems rows, and the null entries mark rows 2
 * and 3, which are handled without reflection.
 */
public class ViewPagerFragment extends KeyEventFragment {

    /**
     * 选择的图标文件
     */
    private File selectedIcon;

    /**
     * 名称图标
     */
    private ImageView iconView;

    /**
     * 名称文本
     */
    private TextView nameView;

    /**
     * 当前所属项目
     */
    private ProjectInfo projectInfo;

    /**
     * viewConfig 的 ViewModel
     */
    private ViewConfigViewModel viewModel;

    /**
     * 指示器列表项
     */
    List<EditorItem> indicatorItems;

    /**
     * 页面项
     */
    List<EditorItem> pageItems = new ArrayList<>();

    /**
     * 指示器列表项的适配器
     */
    private EditorItemAdapter indicatorAdapter;

    /**
     * 当前配置
     */
    private ViewConfig viewConfig;

    /**
     * 页面列表的适配器
     */
    private ImageTextAdapter pagesAdapter;

    /**
     * 指示器样式数组
     */
    private String[] indStyleNames;

    /**
     * 指示器位置数组
     */
    private String[] indGravityNames;

    /**
     * 切换动画
     */
    private String[] transformNames;

    /**
     * 通过字符串获取字段
     */
    private final String[] fieldNames = {"indStyle", "indGravity", null, null, "transformer"};

    /**
     * 获取 ViewPagerFragment 的实例对象
     *
     * @return ViewPagerFragment的实例
     */
    public static ViewPagerFragment newInstance() {
        return new ViewPagerFragment();
    }


    /**
     * 保存配置文件到 ViewModel
     */
    private void saveConfig() {
        // Saves whatever config the ViewModel holds at the moment of the call, not the viewConfig
        // field read in onCreate.
        viewModel.saveViewConfig(viewModel.getViewConfig().getValue());
    }

    /**
     * 设置 ViewPagerBean 的相关字段
     *
     * @param name  属性名
     * @param value 值
     */
    private void setViewPagerField(String name, Object value) {
        // Looks up the field by name on ViewPagerBean and writes the value into the pager of the
        // viewConfig field. A missing field or a wrong value type is shown as a toast with the
        // exception text, and nothing is written.
        try {
            Field field = ViewConfig.ViewPagerBean.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(viewConfig.getViewPager(), value);
            field.setAccessible(false);
        } catch (Exception e) {
            ToastUtils.showShortToast(requireActivity(), e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 列表项点击监听器
     */
    private final com.chad.library.adapter.base.listener.OnItemClickListener itemClickListener = this::onPageClick;

    /**
     * 加载图标
     *
     * @param iconFile 图标文件
     */
    private void loadIcon(File iconFile) {
        FileViewUtils.loadPreview(iconView, nameView, iconFile);
    }

    /**
     * 显示网页配置对话框
     *
     * @param pagesBean 页面对象
     */
    @SuppressLint("RestrictedApi")
    private void showPageDialog(ViewConfig.ViewPagerBean.PagesBean pagesBean) {
        // Clears any icon left from an earlier dialog, so a new page starts with no icon and an
        // edited page gets only its own stored one.
        selectedIcon = null;
        // This local config shadows the field. It is read fresh from the ViewModel, and the delete
        // and save paths persist it.
        ViewConfig viewConfig = Objects.requireNonNull(viewModel.getViewConfig().getValue());
        ViewConfig.ViewPagerBean viewPager = viewConfig.getViewPager();
        CommonDialog pageDialog = new CommonDialog(requireActivity());
        pageDialog.setTitleRes(R.string.project_item_browser_page_add);
        pageDialog.setCustomLayout(R.layout.dialog_project_add_page);
        pageDialog.setIcon(R.drawable.ic_public_24dp);
        // 获取 EditText
        @SuppressLint("CutPasteId")
        EditText urlInput = pageDialog.findViewById(R.id.url_input);
        EditText nameInput = pageDialog.findViewById(R.id.name_input);
        LinearLayout iconParent = pageDialog.findViewById(R.id.icon_parent);
        // Points the fragment's fields at this dialog's views, so loadIcon can update the open
        // dialog after onActivityResult returns.
        iconView = iconParent.findViewById(R.id.icon);
        nameView = iconParent.findViewById(R.id.name);
        // The button's real handler is set on the next line. savePage dismisses the dialog itself
        // only after validation passes, so bad input leaves the dialog open with an error shown.
        pageDialog.setPositiveButton(R.string.complete, null);
        // 给按钮设置监听器
        pageDialog.getPositiveButton().setOnClickListener(new PageConfigClickListener(this,
                pagesBean, urlInput, viewPager, nameInput, viewConfig, pageDialog)
        );
        // 显示对话框
        pageDialog.show();
        // A non-null bean means an existing page is being edited. Its values fill the inputs, its
        // stored icon file name is resolved against the project, and a delete button is added.
        if (pagesBean != null) {
            urlInput.setText(pagesBean.getUrl());
            nameInput.setText(pagesBean.getIndTitle());
            String indIcon = pagesBean.getIndIcon();
            if (indIcon != null && !indIcon.isEmpty()) {
                selectedIcon = projectInfo.getImageFile(indIcon);
                loadIcon(selectedIcon);
            }
            DialogHelper.addDeleteButton(requireActivity(), pageDialog)
                    .setOnClickListener((deleteButton) -> {
                        ToastUtils.showShortToastRes(requireActivity(), R.string.delete_success);
                        // The index is looked up in the config's page list. Because pageItems and
                        // the adapter are kept in the same order, that one index removes the
                        // matching row from all three.
                        int pos = viewPager.getPages().indexOf(pagesBean);
                        if (pos != -1) {
                            viewPager.getPages().remove(pagesBean);
                            pagesAdapter.removeAt(pos);
                            pageItems.remove(pos);
                            viewModel.saveViewConfig(viewConfig);
                        }
                        pageDialog.dismiss();
                    });
        }
        // Icon selection is offered only for indicator styles that show icons. For
        // other styles the icon row is hidden, and savePage also skips the icon requirement.
        if (!IndicatorStyles.showsIcons(viewModel.getViewConfig().getValue().getViewPager().getIndStyle()))
            iconParent.setVisibility(View.GONE);
        else
            iconParent.setOnClickListener(this::showIconPicker);
    }

    /**
     * 显示图标选择器
     *
     * @param v 点击的视图
     */
    private void showIconPicker(View v) {
        // The two request codes are the ones onActivityResult checks: 2 for the icon picker result
        // and 3 for the image picker result.
        ImagePickerDialog iconPicker = new ImagePickerDialog(this);
        iconPicker.setIconRequestCode(2);
        iconPicker.setImageRequestCode(3);
        iconPicker.setTitleRes(R.string.select_icon);
        iconPicker.show();
    }

    /**
     * 获取当前配置
     *
     * @return ViewConfig 当前配置对象
     */
    private ViewConfig getCurrentConfig() {
        return viewModel.getViewConfig().getValue();
    }

    /**
     * 获取当前指示器类型
     *
     * @return 当前指示器类型
     */
    private int currentIndicatorType() {
        // The result is the EditorItem type used for page rows. bindItem sets an icon path only
        // for type 1.
        if (viewConfig == null) return -1;
        // Returns type 1 (icon rows) for styles that show icons and 4 otherwise. It
        // returns -1 before a config is loaded.
        return IndicatorStyles.showsIcons(viewConfig.getViewPager().getIndStyle()) ? 1 : 4;
    }

    /**
     * 创建列表项
     *
     * @param iconRes    图标资源ID
     * @param titleRes   标题资源ID
     * @param textString 描述文本
     * @return EditorItem 创建的编辑项
     */
    private EditorItem createItem(int iconRes, int titleRes, String textString) {
        // Every item built here uses type 1. Only the icon, title and summary text differ.
        EditorItem item = new EditorItem(1);
        item.setIconRes(iconRes);
        item.setTitleRes(titleRes);
        item.setSummary(textString);
        return item;
    }

    /**
     * 构建指示器项
     */
    private void buildIndicatorItems() {
        // The items are built once per fragment instance, and nothing is built while the config is
        // still null. Because onCreate calls this, the same items back the adapter each time the
        // view is recreated.
        if (indicatorItems != null || getCurrentConfig() == null) return;
        final String pageString = requireActivity().getString(R.string.num_page,
                getCurrentConfig().getViewPager().getOffscreenPageLimit());
        indicatorItems = new ArrayList<>();
        // The stored style and gravity values are used directly as indices into the resource name
        // arrays, so they must lie inside those arrays' ranges.
        indicatorItems.add(createItem(R.drawable.ic_style_24dp, R.string.project_item_indicator_style, indStyleNames[getCurrentConfig().getViewPager().getIndStyle()]));
        indicatorItems.add(createItem(R.drawable.ic_pin_drop_24dp, R.string.project_item_indicator_gravity, indGravityNames[viewModel.getViewConfig().getValue().getViewPager().getIndGravity()]));
        indicatorItems.add(createItem(R.drawable.ic_restore_page_24, R.string.config_item_offscreen_page_limit, pageString));
        // Row 3 is a type 5 item that holds a checked state. onIndicatorItemClick toggles it at
        // position 3.
        EditorItem item = new EditorItem(5);
        item.setIconRes(R.drawable.ic_touch_24dp);
        item.setTitleRes(R.string.project_item_user_swipe);
        item.setChecked(viewConfig.getViewPager().isUserInputEnabled());
        indicatorItems.add(item);
        transformNames = requireActivity().getResources().getStringArray(R.array.project_transform_names);
        // Row 4 is built through the factory with type 8. Its summary is the transformer name at
        // the stored index, and it also gets a description.
        EditorItem animItem = EditorItemFactory.create(8,
                R.string.project_item_transform_anim, R.drawable.ic_transform_24,
                transformNames[viewConfig.getViewPager().getTransformer()]
        );
        animItem.setDescription(requireActivity().getString(R.string.project_item_description_transfromer));
        indicatorItems.add(animItem);
    }

    /**
     * 刷新页面项
     */
    private void refreshPageItems() {
        // Clears the old rows before rebuilding. The rows are then rebuilt from the config in page
        // order, which keeps the index alignment that the delete, edit and drag paths depend on.
        if (pageItems != null && !pageItems.isEmpty()) {
            pageItems.clear();
            pagesAdapter.setList(null);
        }
        // The type is read once for all rows. When the style changes whether icons show, the whole
        // list is rebuilt with the new type.
        final int type = currentIndicatorType();
        for (ViewConfig.ViewPagerBean.PagesBean pagesBean : viewConfig.getViewPager().getPages()) {
            EditorItem item = bindItem(type, pagesBean, null);
            pageItems.add(item);
        }
        pagesAdapter.setList(pageItems);
    }

    /**
     * 页面点击事件
     *
     * @param adapter  列表项适配器
     * @param view     点击的视图
     * @param position 点击项的位置
     */
    private void onPageClick(BaseQuickAdapter adapter, View view, int position) {
        // The click position is used as an index into the config's pages, which relies on the rows
        // and the pages sharing one order.
        showPageDialog(viewConfig.getViewPager().getPages().get(position));
    }

    /**
     * 添加页面点击事件
     *
     * @param view 点击的视图
     */
    private void onAddPageClick(View view) {
        showPageDialog(null);
    }

    /**
     * 指示器项点击事件
     *
     * @param adapter  列表项适配器
     * @param view     点击的视图
     * @param position 点击项的位置
     */
    private void onIndicatorItemClick(BaseQuickAdapter adapter, View view, int position) {
        EditorItem item = indicatorItems.get(position);
        // Rows 0, 1 and 4 have a field name and open a choice dialog that writes the field by
        // reflection. Rows 2 and 3 have null entries and are handled below.
        if (fieldNames[position] != null) {
            if (position == 0) {
                // The icon check result is taken before the dialog opens, because the field is
                // overwritten before the listener runs. The page list is rebuilt only when the new
                // style moves across that threshold, which switches whether page rows show icons.
                boolean hadIcons = IndicatorStyles.showsIcons(viewConfig.getViewPager().getIndStyle());
                showOptionDialog(item.getIconRes(), item.getTitleRes(), indStyleNames, viewConfig.getViewPager().getIndStyle(), position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (hadIcons != IndicatorStyles.showsIcons(which)) {
                            refreshPageItems();
                        }
                    }
                });
            } else if (position == 1) {
                showOptionDialog(item.getIconRes(), item.getTitleRes(), indGravityNames, viewConfig.getViewPager().getIndGravity(), position, null);
            } else if (position == 4) {
                showOptionDialog(item.getIconRes(), item.getTitleRes(), transformNames, viewConfig.getViewPager().getTransformer(), position, null);
            }
        } else if (position == 3) {
            // Toggles the swipe flag, saves it, and sets the switch on the clicked row directly so
            // it shows the new state at once.
            boolean newValue = !item.isChecked();
            item.setChecked(newValue);
            viewConfig.getViewPager().setUserInputEnabled(newValue);
            viewModel.saveViewConfig(viewConfig);
            CompoundButton compoundButton = view.findViewById(R.id.list_switch);
            compoundButton.setChecked(newValue);
            adapter.notifyItemChanged(position);
        } else if (position == 2) {
            // The offscreen limit can be at most the page count minus one. For example, 4 pages
            // allow 0 to 3. With 0 or 1 pages only a toast is shown.
            int pages = viewConfig.getViewPager().getPages().size();
            if (pages <= 1) {
                ToastUtils.showShortToastRes(requireActivity(), R.string.message_off_screen_page_limit_no_page);
                return;
            }
            NumberSelectDialog selectDialog = new NumberSelectDialog(requireActivity());
            selectDialog.setTextFormat(R.string.num_page);
            selectDialog.setMaxValue(pages - 1);
            selectDialog.setValue(viewConfig.getViewPager().getOffscreenPageLimit());
            selectDialog.setConfirmButton(android.R.string.ok, new NumberSelectDialog.NumberCallback() {
                @Override
                public void onNumberSelected(NumberSelectDialog dialog, int number) {
                    viewConfig.getViewPager().setOffscreenPageLimit(number);
                    viewModel.saveViewConfig(viewConfig);
                    item.setSummary(requireActivity().getString(R.string.num_page, number));
                    adapter.notifyItemRangeChanged(position, 1);
                }
            });
            selectDialog.show();
        }
    }

    /**
     * 创建或更新列表项
     *
     * @param type 列表项类型
     * @param pagesBean 页面对象
     * @param view 要更新的列表项，为 null 时新建
     * @return 创建的列表项
     */
    public EditorItem bindItem(int type, ViewConfig.ViewPagerBean.PagesBean pagesBean, EditorItem view) {
        // A null item means a new row is created with the given type. Otherwise the passed row is
        // filled again in place and returned.
        if (view == null) view = new EditorItem(type);
        view.setTitle(pagesBean.getIndTitle());
        // The icon path is set only for type 1 and a non-empty icon name. The name is resolved to
        // a file inside the project.
        if (pagesBean.getIndIcon() != null && !pagesBean.getIndIcon().isEmpty() && type == 1) {
            view.setIconPath(projectInfo.getImageFile(pagesBean.getIndIcon()).getAbsolutePath());
        }
        view.setSummary(pagesBean.getUrl());
        return view;
    }

    /**
     * 显示选项对话框
     *
     * @param icon 图标资源ID
     * @param title 标题资源ID
     * @param items 选项列表项
     * @param checked 选中的选项
     * @param pos 选项位置
     * @param listener 对话框点击监听器
     */
    public void showOptionDialog(int icon, int title, String[] items, int checked, final int pos, final DialogInterface.OnClickListener listener) {
        CheckListDialog optionDialog = new CheckListDialog(requireActivity());
        optionDialog.setTitleRes(title);
        optionDialog.setIcon(icon);
        // The current value is passed as the selected index, so the dialog opens with the stored
        // option marked.
        optionDialog.setItemsWithSelectedIndex(Arrays.asList(items), checked);
        // Each click applies the choice at once through onIndicatorOptionSelected, which writes
        // and saves the value, updates the row and closes the dialog.
        optionDialog.setItemClickListener((adapter, view, which) ->
                onIndicatorOptionSelected(pos, items, listener, optionDialog, adapter, view, which)
        );
        optionDialog.show();
    }

    /**
     * 指示器选项被选中
     *
     * @param pos          位置
     * @param items     选项列表项
     * @param listener     对话框点击监听器
     * @param optionDialog 选项对话框
     * @param adapter      列表项适配器
     * @param view         点击的视图
     * @param which        选中的选项
     */
    private void onIndicatorOptionSelected(final int pos, String[] items, DialogInterface.OnClickListener listener, CheckListDialog optionDialog, BaseQuickAdapter adapter, View view, int which) {
        // 设置选中的值
        setViewPagerField(fieldNames[pos], which);
        // Saves the viewConfig field that setViewPagerField just changed. The row summary then
        // shows the chosen name, for example items[which] for the picked style.
        viewModel.saveViewConfig(viewConfig);
        // 修改列表项
        indicatorItems.get(pos).setSummary(items[which]);
        indicatorAdapter.notifyItemChanged(pos);
        // 调用对话框监听
        if (listener != null) listener.onClick(optionDialog, which);
        // 关闭对话框
        optionDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 请求码与 showIconPicker 中设置的一致
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Request 2 returns an icon file through IconPickerLauncher. It becomes the pending
            // icon and is shown in the open dialog.
            selectedIcon = IconPickerLauncher.getIconFile(data);
            loadIcon(selectedIcon);
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Get file paths
            List<String> uris = com.zhihu.matisse.Matisse.obtainPathResult(data);
            // Only the first chosen file is used. Files larger than EditorConstants.getMaxSize() are
            // rejected and the previous selection is kept.
            File selectedFile = new File(uris.get(0));
            // Request 3 uses only the first chosen path. A file larger than the limit is rejected
            // with a toast and returns early, before the super call.
            if (selectedFile.length() > EditorConstants.getMaxSize()) {
                ToastUtils.showShortToastRes(requireActivity(), R.string.file_is_too_large);
                return;
            } else {
                selectedIcon = selectedFile;
                loadIcon(selectedFile);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        indStyleNames = getResources().getStringArray(R.array.indicator_styles);
        indGravityNames = getResources().getStringArray(R.array.indicator_gravity);
        // Scoping the ViewModel to the parent fragment means this fragment shares the same config
        // instance with anything else that asks that parent for the same ViewModel.
        viewModel = new ViewModelProvider(requireParentFragment()).get(ViewConfigViewModel.class);
        // The project is taken once from the activity-scoped ViewModel. It resolves icon names to
        // files and receives the copied icons.
        projectInfo = new ViewModelProvider(requireActivity()).get(ProjectViewModel.class).getProject().getValue();
        viewConfig = viewModel.getViewConfig().getValue();
        // This needs indStyleNames, indGravityNames and viewConfig, so it has to run after the
        // lines above.
        buildIndicatorItems();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor_view_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = getView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter wraps the list built in onCreate. If the config was null then, the list is
        // null here too.
        indicatorAdapter = new EditorItemAdapter(indicatorItems);
        FileViewUtils.addDivider(recyclerView);
        recyclerView.setAdapter(indicatorAdapter);
        view.findViewById(R.id.add_browse_page).setOnClickListener(this::onAddPageClick);
        // 绑定页面列表
        final RecyclerView pagesRecyclerView = getView().findViewById(R.id.pages_recycler_view);
        pagesRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // The adapter starts empty, and refreshPageItems fills it from the config.
        pagesAdapter = new ImageTextAdapter(new ArrayList<>());
        pagesRecyclerView.setAdapter(pagesAdapter);
        refreshPageItems();
        pagesAdapter.setOnItemClickListener(itemClickListener);
        DragSortHelper.attach(pagesRecyclerView, new com.chad.library.adapter.base.listener.OnItemDragListener() {

            // Stores the start index from onItemDragStart, because onItemDragEnd receives only the
            // end index.
            private int from;

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int to) {
                // Repeats the move on both lists: remove at from, then insert at to. For example,
                // from 0 to 2 turns [A,B,C] into [B,C,A].
                pageItems.add(to, pageItems.remove(from));
                // The page is moved in the config from the start position saved in onItemDragStart to
                // the final position given here, as the list moved the row, so both orders stay the same.
                List<ViewConfig.ViewPagerBean.PagesBean> pages = viewModel.getViewConfig().getValue().getViewPager().getPages();
                pages.add(to, pages.remove(from));
                saveConfig();
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int fromPosition, RecyclerView.ViewHolder target, int toPosition) {

            }

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
                from = position;
            }

        }, new com.chad.library.adapter.base.listener.OnItemSwipeListener() {
            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                // Removes the row and the config page at the same swiped index, then saves.
                pageItems.remove(pos);
                viewModel.getViewConfig().getValue().getViewPager().getPages().remove(pos);
                saveConfig();
                ToastUtils.showShortToastRes(requireActivity(), R.string.message_remove_success);
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {

            }

            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int actionState) {

            }
        });

        // 指示器列表点击事件
        indicatorAdapter.setOnItemClickListener(this::onIndicatorItemClick);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unhandled by this fragment.
        return false;
    }

    /**
     * 保存网页按钮的点击事件
     * @param pagesBean 页面对象
     * @param urlInput 网页 URL 输入框
     * @param viewPager ViewPager 配置对象
     * @param nameInput 页面名称输入框
     * @param viewConfig 当前配置对象
     * @param pageDialog 页面对话框
     * @param view 点击的视图
     */
    public void onSavePageClick(ViewConfig.ViewPagerBean.PagesBean pagesBean, EditText urlInput, ViewConfig.ViewPagerBean viewPager, EditText nameInput, ViewConfig viewConfig, CommonDialog pageDialog, View view) {
        // Public entry point that just forwards to savePage with the same arguments.
        savePage(pagesBean, urlInput, viewPager, nameInput, viewConfig, pageDialog, view);
    }

    /**
     * 保存页面配置
     *
     * @param pagesBean  页面对象
     * @param urlEdit    URL 输入框
     * @param viewPager  ViewPager 配置对象
     * @param nameEdit   名称 输入框
     * @param viewConfig 当前配置对象
     * @param pageDialog 页面对话框
     * @param view       点击的视图
     */
    private void savePage(ViewConfig.ViewPagerBean.PagesBean pagesBean, EditText urlEdit, ViewConfig.ViewPagerBean viewPager, EditText nameEdit, ViewConfig viewConfig, CommonDialog pageDialog, View view) {
        // A null bean means a new page. A fresh bean is created here and appended to the list once
        // validation passes.
        if (pagesBean == null) {
            pagesBean = new ViewConfig.ViewPagerBean.PagesBean();
        }
        String url = urlEdit.getText().toString();
        // 检查url
        if (!UrlValidator.getInstance().isValid(url) && !url.startsWith("file://") && !url.equals("about:blank")
                && !url.equals("about:none") && !url.equals("about:empty")) {
            urlEdit.setError(requireActivity().getResources().getString(R.string.url_is_illegal));
            return;
        }
        // For styles that show icons, a page cannot be saved without a picked icon. The icon file
        // is copied into the project, and only its file name is stored on the page.
        if (IndicatorStyles.showsIcons(viewPager.getIndStyle())) {
            if (selectedIcon == null) {
                ToastUtils.showShortToastRes(requireActivity(), R.string.indicator_icon_not_selected);
                return;
            }
            FileViewUtils.copyToProject(requireActivity(), selectedIcon, projectInfo);
            pagesBean.setIndIcon(selectedIcon.getName());
        }

        String name = nameEdit.getText().toString();// 6+名称可以为空
        // The name may be blank only for styles that allow an empty title.
        if (name.trim().isEmpty() && !IndicatorStyles.allowsEmptyTitle(viewPager.getIndStyle())) {
            nameEdit.setError(requireActivity().getResources().getString(R.string.not_allowed_to_be_empty));
            return;
        }
        pagesBean.setUrl(url);
        pagesBean.setIndTitle(name);
        // A bean that is not yet in the list is appended along with a new row. An existing one
        // keeps its index, and its current row is refilled at that same index.
        if (!viewPager.getPages().contains(pagesBean)) {
            viewPager.getPages().add(pagesBean);
            EditorItem item = bindItem(currentIndicatorType(), pagesBean, null);
            pageItems.add(item);
            pagesAdapter.addData(item);
        } else {
            final int pos = viewPager.getPages().indexOf(pagesBean);
            final EditorItem item = pageItems.get(pos);
            bindItem(currentIndicatorType(), pagesBean, item);
            pagesAdapter.notifyItemChanged(pos);
        }
        viewModel.saveViewConfig(viewConfig);
        // Clears the pending icon so the next dialog does not reuse it, then closes the dialog.
        selectedIcon = null;// 清空选择的文件
        pageDialog.dismiss();
    }

}
