/*
 * Edits a page's web-view settings and its list of per-host web controls. The settings live in a
 * ViewConfig shared through the parent fragment's ViewModel, and the controls are kept as a JSON
 * array in control.json inside the page directory. onCreateView resolves the config and the file
 * path. onViewCreated then builds two lists: one loaded from that file, and one built by
 * initSettingItems from the config. A settings click either flips a boolean field by reflection or
 * opens a choice dialog. Each change mutates webViewConfig in place and reposts it. Control edits
 * go through WebControlEditDialog, and saveControls rewrites the whole file each time.
 */
package net.elrenix.editor.ui.fragment.viewedit.web;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elrenix.R;
import net.elrenix.editor.adapter.EditorItemAdapter;
import net.elrenix.editor.storage.EditorItemFactory;
import net.elrenix.editor.storage.FileViewUtils;
import net.elrenix.common.viewmodel.ProjectViewModel;
import net.elrenix.common.viewmodel.ViewConfigViewModel;
import net.elrenix.core.config.ViewConfig;
import net.elrenix.core.config.WebControlBean;
import net.elrenix.core.util.FileUtil;
import net.elrenix.data.CollectionUtils;
import net.elrenix.editor.bean.EditorItem;
import net.elrenix.editor.ui.fragment.drawer.KeyEventFragment;
import net.elrenix.project.ProjectInfo;
import net.elrenix.ui.adapter.CheckListAdapter;
import net.elrenix.ui.adapter.viewholder.GeneralCheckViewHolder;
import net.elrenix.ui.dialog.CheckListDialog;
import net.elrenix.ui.dialog.InputDialog;
import net.elrenix.util.ToastUtils;

/**
 * 网页配置
 */
public class WebViewSettingsFragment extends KeyEventFragment {
    /**
     * One entry per settings row, in display order; the click listener indexes it by adapter
     * position, so its order must match switchFieldNames.
     */
    List<EditorItem> settingItems = new ArrayList<>();
    /**
     * The WebViewBean inside the ViewModel's ViewConfig, not a copy, so setters on it change the
     * shared config before applyWebViewConfig reposts it.
     */
    private ViewConfig.WebViewBean webViewConfig;
    private ViewConfigViewModel viewModel;

    private ImageView removeButton;
    /**
     * Created in setupControlList, so onRemoveClick and onKeyEvent rely on onViewCreated having
     * run first.
     */
    private CheckListAdapter<WebControlBean, GeneralCheckViewHolder> controlAdapter;
    private File controlFile;
    /**
     * One list shared by the adapter, every WebControlEditDialog and saveControls; adding,
     * removing or mutating an entry anywhere changes what is saved next.
     */
    private List<WebControlBean> controlBeans;
    private RecyclerView controlRecyclerView;

    /**
     * Filled from array resources in initSettingItems; uaItems and uaCodes pair up by index for
     * the preset agents.
     */
    private String[] darkModeItems;
    private String[] openOtherAppItems;
    private String[] uaItems;
    private String[] uaCodes;

    /**
     * The position indexes controlBeans directly because the adapter's data is that same list.
     */
    private void onControlItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        showControlDialog(controlBeans.get(position));
    }

    /**
     * Passing null makes the dialog build a new bean and append it to controlBeans.
     */
    private void onAddClick(View v) {
        showControlDialog(null);
    }

    /**
     * The first click enters check mode; the second deletes the checked hosts, saves, and leaves
     * check mode.
     */
    private void onRemoveClick(View v) {
        if (controlAdapter.isSelectMode()) {
            for (WebControlBean bean : controlAdapter.getCheckedItems()) {
                // The adapter's data is the backing list, so saveControls writes the file without
                // the deleted entries.
                controlAdapter.remove(bean);
            }
            saveControls();
        }
        // This runs on every click, whether or not anything was deleted.
        FileViewUtils.setDeleteIcon(controlAdapter, removeButton);
    }

    private void setupControlList(RecyclerView recyclerView) {
        // This local array shadows the field of the same name, hence the explicit this. qualifier
        // below.
        WebControlBean[] controlBeans;
        try {
            // An unreadable, missing or malformed file falls back to an empty list rather than
            // failing the screen.
            controlBeans = new Gson().fromJson(FileUtil.read(controlFile), WebControlBean[].class);
        } catch (Exception ignored) {
            controlBeans = null;
        }
        if (controlBeans == null) {
            this.controlBeans = new ArrayList<>();
        } else {
            // Later adapter removes and dialog appends rely on this list accepting changes.
            this.controlBeans = CollectionUtils.toList(controlBeans);
        }
        // The adapter shares this.controlBeans, so list edits made elsewhere need only a notify
        // call to show.
        controlAdapter = new CheckListAdapter<WebControlBean, GeneralCheckViewHolder>(R.layout.list_item_text_check, this.controlBeans) {
            @Override
            protected void convert(GeneralCheckViewHolder holder, WebControlBean webControlBean) {
                holder.setText(R.id.name, webControlBean.getHost());
            }
        };
        controlAdapter.setOnItemClickListener(this::onControlItemClick);
        recyclerView.setAdapter(controlAdapter);
    }

    private void setupSettingsList(RecyclerView recyclerView) {
        initSettingItems();
        // The adapter keeps the list that initSettingItems just assigned; the click listener reads
        // the settingItems field by position, which is that same list.
        com.chad.library.adapter.base.BaseQuickAdapter adapter = new EditorItemAdapter(settingItems);
        adapter.setOnItemClickListener(settingClickListener);
        recyclerView.setAdapter(adapter);
    }

    public static Fragment newInstance() {
        return new WebViewSettingsFragment();
    }

    private void applyWebViewConfig() {
        // Reposts the same config object so observers see the in-place change to webViewConfig.
        viewModel.saveViewConfig(viewModel.getViewConfig().getValue());
    }

    /**
     * Serializes the full current list, so even a single edit rewrites the entire file; an empty
     * list writes an empty JSON array.
     */
    private void saveControls() {
        Gson gson = new Gson();
        String data = gson.toJson(controlBeans.toArray(), WebControlBean[].class);
        FileUtil.write(controlFile, data);
    }

    // 通过反射设置 WebViewBean 中对应名称的布尔开关
    private void setWebViewFlag(String flagName, boolean enable) {
        // If the name is not a field declared in WebViewBean, or is not a boolean, the exception
        // is swallowed and nothing is reposted.
        try {
            Field field = ViewConfig.WebViewBean.class.getDeclaredField(flagName);
            field.setAccessible(true);
            field.setBoolean(webViewConfig, enable);
            applyWebViewConfig();
            // Access is switched back off only after a successful write and repost.
            field.setAccessible(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each call builds a fresh dialog and listener, and both close over this fragment's current
     * controlBeans and adapter.
     */
    private void showControlDialog(WebControlBean bean) {
        // A null bean means the dialog creates a new entry instead of editing an existing one.
        WebControlEditDialog editDialog = new WebControlEditDialog(bean, new WebControlListener() {
            @Override
            public void onControlSaved(WebControlBean bean, String host, String removes, String js) {
                updateControl(bean, host, removes, js);
            }

            @Override
            public void onControlsChanged() {
                saveControls();
            }

            @Override
            public void onAdapterChanged() {
                // A new entry is appended at the end, so the whole adapter is refreshed rather
                // than one row.
                RecyclerView.Adapter adapter = controlRecyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The dialog appends new entries straight into this shared list.
        editDialog.setBeans(controlBeans);
        editDialog.show(getChildFragmentManager(), null);
    }

    /**
     * The bean is the same object held in controlBeans, so the setters update the list entry in
     * place before the file is rewritten.
     */
    private void updateControl(WebControlBean bean, String host, String removes, String js) {
        bean.setRemoves(removes);
        bean.setScript(js);
        bean.setHost(host);
        saveControls();
        // indexOf compares with equals; an entry no longer in the list gives -1, and then no row
        // is refreshed.
        int index = controlBeans.indexOf(bean);
        if (index != -1) {
            controlAdapter.notifyItemRangeChanged(index, 1);
        }
    }

    /**
     * Builds the dialog without showing it, so callers can attach listeners and adjust checked
     * items first.
     */
    private CheckListDialog createOptionDialog(int iconId, int titleId, int value, String[] items) {
        CheckListDialog dialog = new CheckListDialog(requireActivity());
        dialog.setTitleRes(titleId);
        dialog.setIcon(iconId);
        // A value of -1 preselects the last item, which for the user-agent list is the custom
        // entry.
        dialog.setItemsWithSelectedIndex(Arrays.asList(items), value == -1 ? items.length - 1 : value);
        dialog.create();
        return dialog;
    }

    private int getUserAgentIndex() {
        // Returns -1 when the stored user agent matches none of uaCodes, meaning it is custom.
        return CollectionUtils.indexOf(webViewConfig.getUserAgent(), uaCodes);
    }

    private void initSettingItems() {
        // The array resources double as lookup tables; darkMode and openOtherPageWays are used as
        // direct indexes, so stored values must stay within the array bounds.
        darkModeItems = requireActivity().getResources().getStringArray(R.array.web_view_dark_mode);
        openOtherAppItems = requireActivity().getResources().getStringArray(R.array.web_view_open_other_app);
        uaItems = requireActivity().getResources().getStringArray(R.array.web_view_ua_items);
        uaCodes = requireActivity().getResources().getStringArray(R.array.web_view_ua_code_items);
        settingItems = new ArrayList<>();
        // The order of items added here must match switchFieldNames, since clicks are matched by
        // position.
        settingItems.add(
                EditorItemFactory.create(1, R.string.night_mode, R.drawable.ic_nights_stay_24,
                        darkModeItems[webViewConfig.getDarkMode()]));
        settingItems.add(
                EditorItemFactory.create(1, R.string.open_other_app, R.drawable.ic_launch_24,
                        openOtherAppItems[webViewConfig.getOpenOtherPageWays()]));

        // Rows built with type 7 or 5 here are the switch rows, matching the non-null names in
        // switchFieldNames at positions 2, 4 and 5.
        EditorItem item = new EditorItem(7);
        item.setTitleRes(R.string.color_mode);
        item.setIconRes(R.drawable.ic_invert_colors_24);
        item.setDescription(requireActivity().getString(R.string.description_color_mode));
        item.setChecked(webViewConfig.isColorMode());
        settingItems.add(item);

        item = new EditorItem(1);
        item.setTitleRes(R.string.web_view_ua);
        item.setIconRes(R.drawable.ic_explore_24);
        // This is -1 when the stored agent is not one of the preset codes.
        int index = getUserAgentIndex();
        // uaItems seems to hold one more entry than uaCodes, the last being the custom label, so a
        // -1 match shows "custom".
        if (index == -1) {
            item.setSummary(requireActivity().getString(R.string.custom));
        } else {
            item.setSummary(uaItems[index]);
        }
        settingItems.add(item);

        item = new EditorItem(7);
        item.setTitleRes(R.string.pc_mode);
        item.setIconRes(R.drawable.ic_computer_24);
        item.setDescription(requireActivity().getString(R.string.description_pc_mode));
        item.setChecked(webViewConfig.isPcMode());
        settingItems.add(item);

        item = new EditorItem(5);
        item.setTitleRes(R.string.title_item_java_script);
        item.setIconRes(R.drawable.ic_logo_javascript);
        item.setChecked(webViewConfig.isJavaScriptEnabled());
        settingItems.add(item);
    }

    /**
     * When the adapter is not in check mode, returning false lets the host handle Back as usual.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back leaves check mode first and consumes the key; otherwise it passes on.
        if (controlAdapter.isSelectMode()) {
            FileViewUtils.setDeleteIcon(controlAdapter, removeButton);
            return true;
        }
        return false;
    }

    // 对应着设置项的个数
    private String[] switchFieldNames = {
            null,
            null,
            "colorMode",
            null,
            "pcMode",
            "javaScriptEnabled",
    };

    /**
     * getValue() is dereferenced directly, so the parent's ViewModel must already hold a
     * ViewConfig and a page info with a directory.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares the parent fragment's ViewModel, so both see and edit the same ViewConfig.
        viewModel = new ViewModelProvider(requireParentFragment()).get(ViewConfigViewModel.class);
        webViewConfig = viewModel.getViewConfig().getValue().getWebView();
        // Example: a page directory /p/main gives /p/main/control.json.
        controlFile = new File(viewModel.getPageInfo().getValue().getDir().getAbsolutePath() + File.separatorChar + "control.json");
        return inflater.inflate(R.layout.fragment_editor_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is fetched again from the same parent fragment, so it is the same ViewModel
        // instance as in onCreateView.
        viewModel = new ViewModelProvider(requireParentFragment()).get(ViewConfigViewModel.class);
        ProjectViewModel projectViewModel = new ViewModelProvider(requireActivity()).get(ProjectViewModel.class);
        ProjectInfo projectInfo = projectViewModel.getProject().getValue();

        // 设置控制配置
        controlRecyclerView = view.findViewById(R.id.web_control_recycler_view);
        controlRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        FileViewUtils.addDivider(controlRecyclerView);
        // This reads controlFile, so onCreateView must have set it before this point.
        setupControlList(controlRecyclerView);
        view.findViewById(R.id.add_web_control).setOnClickListener(this::onAddClick);
        removeButton = view.findViewById(R.id.remove_web_control);
        // removeButton is assigned before its listener can fire, which matters because
        // onRemoveClick passes it to setDeleteIcon.
        removeButton.setOnClickListener(this::onRemoveClick);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        FileViewUtils.addDivider(recyclerView);
        // The settings list is built last, after the control list; initSettingItems reads
        // webViewConfig, which was set in onCreateView.
        setupSettingsList(recyclerView);
    }

    /**
     * This is a field initializer, so the helpers below read the outer fields lazily at click
     * time, when initSettingItems has already filled the arrays.
     */
    OnItemClickListener settingClickListener = new OnItemClickListener() {
        // For example, a typed agent that equals no entry in uaCodes gives index -1. The summary
        // then becomes uaItems[uaCodes.length], the custom label.
        private void applyUserAgent(EditorItem item, com.chad.library.adapter.base.BaseQuickAdapter adapter, int position, Dialog dialog, String value) {
            // An empty custom user agent is rejected and nothing is stored.
            if (value.isEmpty()) {
                ToastUtils.showShortToastRes(requireActivity(), R.string.content_is_empty);
                return;
            }
            webViewConfig.setUserAgent(value);
            applyWebViewConfig();
            int index = getUserAgentIndex();
            // A custom string matching no code selects index uaCodes.length, the custom label in
            // uaItems.
            item.setSummary(uaItems[index == -1 ? uaCodes.length : index]);
            adapter.notifyItemChanged(position);
        }

        // The value is the clicked row in darkModeItems. For example, 2 stores dark mode 2 and
        // shows darkModeItems[2] as the summary.
        private void applyDarkMode(EditorItem item, com.chad.library.adapter.base.BaseQuickAdapter adapter, int position, CheckListDialog dialog, com.chad.library.adapter.base.BaseQuickAdapter dialogAdapter, View view, int value) {
            webViewConfig.setDarkMode(value);
            item.setSummary(darkModeItems[value]);
            applyWebViewConfig();
            adapter.notifyItemChanged(position);
            dialog.dismiss();
        }

        // This works like applyDarkMode, but for openOtherAppItems; the stored value is the
        // clicked row index.
        private void applyOpenOtherPage(EditorItem item, com.chad.library.adapter.base.BaseQuickAdapter adapter, int position, CheckListDialog dialog, com.chad.library.adapter.base.BaseQuickAdapter dialogAdapter, View view, int value) {
            webViewConfig.setOpenOtherPageWays(value);
            item.setSummary(openOtherAppItems[value]);
            applyWebViewConfig();
            adapter.notifyItemChanged(position);
            dialog.dismiss();
        }

        // The options dialog is dismissed before any follow-up input dialog is shown.
        private void showUaOptions(CheckListDialog dialog, int preIndex, EditorItem item, com.chad.library.adapter.base.BaseQuickAdapter adapter, int position, com.chad.library.adapter.base.BaseQuickAdapter dialogAdapter, View view, int index) {
            dialog.dismiss();
            // The last option opens free text, prefilled only if the current agent is already
            // custom.
            if (index == uaItems.length - 1) {
                InputDialog inputDialog = new InputDialog(requireActivity());
                inputDialog.setInputText(preIndex == -1 ? webViewConfig.getUserAgent() : "");
                inputDialog.setPositiveButton(R.string.complete, (Dialog d, String text) -> applyUserAgent(item, adapter, position, d, text));
                inputDialog.setTitleRes(R.string.custom_ua);
                inputDialog.show();
            } else {
                // Preset rows are assumed to sit below uaItems.length - 1, which keeps index
                // within uaCodes.
                webViewConfig.setUserAgent(uaCodes[index]);
                applyWebViewConfig();
                item.setSummary(uaItems[index]);
                adapter.notifyItemChanged(position);
            }
        }

        @Override
        public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
            // The same position indexes settingItems and switchFieldNames, so both must have one
            // entry per row.
            EditorItem item = settingItems.get(position);
            int titleId = item.getTitleRes();
            CompoundButton compoundButton = view.findViewById(R.id.list_switch);
            // Switch rows are checked by position before the title checks, so the two must stay in
            // agreement.
            String fieldName = switchFieldNames[position];
            if (fieldName != null) {
                // Flips the model value first, then writes it to the config and syncs the visible
                // switch.
                item.setChecked(!item.isChecked());
                setWebViewFlag(fieldName, item.isChecked());
                compoundButton.setChecked(item.isChecked());
            } else if (titleId == R.string.night_mode) {
                // This opens with the current dark mode preselected; for example, a stored 1
                // checks the second entry of darkModeItems.
                CheckListDialog dialog = createOptionDialog(item.getIconRes(), item.getTitleRes(), webViewConfig.getDarkMode(), darkModeItems);
                dialog.setItemClickListener((dialogAdapter, dialogView, value) -> applyDarkMode(item, adapter, position, dialog, dialogAdapter, dialogView, value));
                dialog.show();
            } else if (titleId == R.string.open_other_app) {
                CheckListDialog dialog = createOptionDialog(item.getIconRes(), item.getTitleRes(), webViewConfig.getOpenOtherPageWays(), openOtherAppItems);
                dialog.setItemClickListener((dialogAdapter, dialogView, value) -> applyOpenOtherPage(item, adapter, position, dialog, dialogAdapter, dialogView, value));
                dialog.show();
            } else if (titleId == R.string.web_view_ua) {
                // This is captured once at open time, so showUaOptions prefills the custom text
                // according to the agent before this dialog.
                int preIndex = getUserAgentIndex();
                CheckListDialog dialog = createOptionDialog(item.getIconRes(), item.getTitleRes(), preIndex, uaItems);
                // With a custom agent, the custom entry is marked checked explicitly.
                if (preIndex == -1) {
                    String custom = uaItems[uaItems.length - 1];
                    dialog.getAdapter().setCheckedItems(CollectionUtils.singletonList(custom));
                }
                dialog.show();
                // The listener is attached after show, and it takes the clicked index in uaItems.
                dialog.setItemClickListener((dialogAdapter, dialogView, index) -> showUaOptions(dialog, preIndex, item, adapter, position, dialogAdapter, dialogView, index));
            }
        }
    };
}
