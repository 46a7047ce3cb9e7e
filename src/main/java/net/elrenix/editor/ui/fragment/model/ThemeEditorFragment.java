/*
 * Edits one JSON theme file chosen from a folder of themes. A background thread reads the file and
 * parses it into two switch rows (nightMode, statusBarDark) and four sections of config items,
 * then posts adapter setup to the main thread. A click on a row changes the in-memory JSONObject
 * and the matching item together, through a color picker, a reorderable color-list dialog, a
 * number dialog with per-key bounds, or a direct boolean toggle. The whole JSON is written back to
 * the current theme file on pause, on destroy, and before another theme is created or opened. Menu
 * actions create a theme from a bundled default, delete selected themes other than the launch
 * file, or switch files; each change of file clears all state and starts a fresh load.
 */
package net.elrenix.editor.ui.fragment.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.os.HandlerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androlua.LuaUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.elrenix.R;
import net.elrenix.core.util.FileUtil;
import net.elrenix.editor.adapter.CircleColorAdapter;
import net.elrenix.editor.adapter.EditorItemAdapter;
import net.elrenix.editor.adapter.ItemActionListener;
import net.elrenix.editor.adapter.SectionAdapter;
import net.elrenix.editor.adapter.ThemeItemAdapter;
import net.elrenix.editor.bean.ConfigItem;
import net.elrenix.editor.bean.EditorItem;
import net.elrenix.editor.storage.EditorConstants;
import net.elrenix.editor.storage.FileViewUtils;
import net.elrenix.editor.ui.activity.EditorActivity;
import net.elrenix.editor.ui.fragment.BaseEditorFragment;
import net.elrenix.data.CollectionUtils;
import net.elrenix.util.ColorUtil;
import net.elrenix.util.DragSortHelper;
import net.elrenix.util.InputFilterUtil;
import net.elrenix.util.ToastUtils;
import net.elrenix.ui.adapter.viewholder.GeneralCheckViewHolder;
import net.elrenix.ui.dialog.CheckListDialog;
import net.elrenix.ui.dialog.CommonDialog;
import net.elrenix.ui.dialog.InputDialog;
import net.elrenix.ui.dialog.NumberSelectDialog;
import net.elrenix.ui.view.colorpicker.ColorPickerConfig.ColorPickerStyle;
import net.elrenix.ui.view.colorpicker.builder.ColorPickerBuilder;
import net.elrenix.ui.view.colorpicker.builder.ColorPickerCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeEditorFragment extends BaseEditorFragment {
    /**
     * Static map from theme JSON key to display name. It is filled once from resources and then
     * shared by every instance, and configAdapter reads it for row labels.
     */
    private static HashMap<String, String> keyNames;
    /**
     * Bounds and display formats for numeric keys, built in onCreate and searched in order by
     * findNumberSpec.
     */
    private List<NumberSpec> numberSpecs;
    private NumberSpec defaultNumberSpec;
    private File themeDir;
    private File themeFile;
    private JSONObject themeJson;
    /**
     * One list of items per entry of sectionKeys, in the same order. onConfigClick indexes it by
     * section and by position within the section.
     */
    private List<List<ConfigItem>> itemGroups = new ArrayList<>();
    /**
     * The JSONObject behind each section, at the same index as in itemGroups. Edits are written
     * into these objects, which belong to themeJson, so saveTheme picks them up.
     */
    private JSONObject[] itemJsonArrays;
    private SectionAdapter configAdapter;
    private EditorItemAdapter settingAdapter;
    /**
     * Index i here matches row i of settingItems: loadThemeJson adds the dark-theme row first and
     * the status-bar row second, and onSettingClick relies on that order.
     */
    private String[] switchKeys = new String[]{"nightMode", "statusBarDark"};
    /**
     * Each key must name an object at the root of the theme JSON, or parsing throws and the load
     * fails.
     */
    private String[] sectionKeys = new String[]{"colors", "toolbarStyle", "drawerStyle", "indicatorStyle"};
    private RecyclerView recyclerView;
    private RecyclerView baseRecyclerView;
    private List<EditorItem> settingItems = new ArrayList<>();
    private OnItemClickListener settingClickListener = (adapter, view, i) -> onSettingClick(adapter, view, i);
    private ItemActionListener configChildClickListener = (adapter, view, position, section) -> onConfigClick(adapter, view, position, section);
    /**
     * File name passed at launch. It is kept apart from themeFile so the remove dialog can refuse
     * to delete it and ensureThemeFile can fall back to it.
     */
    private String themeFileName;
    private String[] configItemNames;
    /**
     * The most recently started loader. An older loader that is still running sees it no longer
     * matches and skips adapter setup.
     */
    private Thread loadThread;

    /**
     * Runs on the loader thread. It fills themeJson, itemGroups, itemJsonArrays and settingItems,
     * which setupAdapters then binds on the main thread. Being synchronized on the fragment, like
     * clearData, a clear cannot interleave with a load in progress.
     */
    private synchronized void loadThemeJson() {
        try {
            String json = FileUtil.read(themeFile);
            themeJson = new JSONObject(json);
            ThemeItemParser parser = new ThemeItemParser(themeJson, sectionKeys) {
                @Override
                public List<ConfigItem> parseGroup(JSONObject group) throws JSONException {
                    // Storing the group here works because parseAll adds each group to results
                    // only after parseGroup returns, so results.size() is the index of the group
                    // being parsed: "colors" goes to 0, then "toolbarStyle" to 1, and so on.
                    itemJsonArrays[results.size()] = group;
                    return super.parseGroup(group);
                }
            };
            itemGroups = parser.parseAll();
            EditorItem darkThemeItem = new EditorItem(7);
            darkThemeItem.setTitleRes(R.string.dark_theme);
            darkThemeItem.setDescription(requireActivity().getString(R.string.description_theme_dark_theme));
            darkThemeItem.setIconRes(R.drawable.ic_nights_stay_24);
            // getBoolean throws if the key is missing or not a boolean. The throwable is rethrown
            // unchanged and ends up in the loader's error toast.
            darkThemeItem.setChecked(themeJson.getBoolean(switchKeys[0]));
            settingItems.add(darkThemeItem);
            EditorItem statusBarItem = new EditorItem(5);
            statusBarItem.setTitleRes(R.string.item_dark_night_statusbar);
            statusBarItem.setIconRes(R.drawable.ic_short_text_24);
            statusBarItem.setChecked(themeJson.getBoolean(switchKeys[1]));
            settingItems.add(statusBarItem);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Copies the bundled default theme into themeDir under the given name and opens it. The
     * subtitle and themeFile are switched before the copy, so the new file is the one written and
     * then loaded.
     */
    private void createTheme(String name) {
        try {
            // A null name means the fallback default file, used when neither the current nor the
            // launch theme exists any more.
            setThemeFile(new File(themeDir.getAbsolutePath() + File.separatorChar + (name == null ? "Default_Light.json" : name)));
            LuaUtil.assetsToSD(requireActivity(), "project" + File.separatorChar + "Default_Light.json", themeFile.toString());
            reloadTheme();
            ToastUtils.showShortToastRes(requireActivity(), R.string.message_create_success);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showShortToastRes(requireActivity(), R.string.message_create_failed);
        }
    }

    /**
     * Must run on the main thread after loadThemeJson. It binds the switch rows and the sectioned
     * config list, and wires the section adapter to the static key names and to findNumberSpec for
     * number formatting.
     */
    private void setupAdapters() {
        setupAdapter();
        configAdapter = new SectionAdapter(itemGroups) {
            @Override
            public HashMap<String, String> getNameMap() {
                return keyNames;
            }

            @Override
            public NumberSpec lookupFormatter(String tag) {
                return findNumberSpec(tag);
            }
        };
        configAdapter.setTitles(configItemNames);
        recyclerView.setAdapter(configAdapter);
        configAdapter.setItemListener(configChildClickListener);
    }

    /**
     * Called after deletions. If the open theme file is gone, it reopens the launch file when that
     * still exists, and otherwise creates and opens the default theme.
     */
    private void ensureThemeFile() {
        themeDir.listFiles(FileViewUtils.createSuffixFilter());
        if (!themeFile.exists()) {
            File found = new File(themeDir.getAbsolutePath() + java.io.File.separatorChar + themeFileName);
            if (found.exists()) loadThemeFile(found);
            else createTheme(null);
        }
    }

    /**
     * Serializes the dialog's items in their current list order, so a drag reorder changes the
     * saved order. The array is written into the section JSON, given to the row's circle preview,
     * and stored as JSON text in the row's item.
     */
    private void saveColors(List<ConfigItem> newValues, JSONObject jsonObject, String key, CircleColorAdapter colorAdapter, ConfigItem item, DialogInterface dialog, int which) {
        JSONArray colors = new JSONArray();
        for (ConfigItem c : newValues) colors.put(c.getValue());
        try {
            jsonObject.put(key, colors);
            colorAdapter.setColors(colors);
            item.setValue(colors.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShortToast(requireActivity(), String.valueOf(e));
        }
    }

    /**
     * Flips the boolean under switchKeys[i] in themeJson and mirrors it into the row. For example,
     * a tap on row 0 with nightMode true stores false and unchecks the row; only that row is
     * redrawn.
     */
    private void onSettingClick(BaseQuickAdapter adapter, View view, int i) {
        String key = switchKeys[i];
        EditorItem item = settingItems.get(i);
        try {
            boolean value = themeJson.getBoolean(key);
            themeJson.put(key, !value);
            item.setChecked(!value);
            settingAdapter.notifyItemRangeChanged(i, 1);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShortToast(requireActivity(), e.toString());
        }
    }

    /**
     * Dispatches a tap on a config row by the item type that ThemeItemParser gave it. Each branch
     * updates the section JSON, the item's string value and the row's view, either at once or when
     * a dialog is confirmed.
     */
    private void onConfigClick(ThemeItemAdapter adapter, View view, int position, int section) {
        ConfigItem item = itemGroups.get(section).get(position);
        int type = item.getItemType();
        try {
            JSONObject jsonObject = itemJsonArrays[section];
            String value = item.getValue();
            // The item's position within its group is used to look up the JSON key by index, so
            // this relies on names() listing keys in the same order the parser's keys() iterator
            // produced them.
            String key = CollectionUtils.firstNonNull(jsonObject.names().getString(position), item.getKey());
            // Type 3 is a single color (any JSON value that is not a boolean, Integer or array), 4
            // a color array, 1 a boolean and 2 an Integer. The mapping follows
            // ThemeItemParser.typeOf.
            if (type == 3) {
                ImageView colorView = view.findViewById(R.id.value);
                showColorPicker(value, (builder, color, allColors) -> applyColor(jsonObject, key, item, colorView, builder, color, allColors));
            } else {
                if (type == 4) {
                    RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
                    CircleColorAdapter colorAdapter = (CircleColorAdapter) recyclerView.getAdapter();
                    showColorList(jsonObject, key, colorAdapter, item);
                } else if (type == 1) {
                    CompoundButton aSwitch = view.findViewById(R.id.list_switch);
                    // The stored string comes from String.valueOf(Boolean), so "true" becomes
                    // false and any other text becomes true.
                    boolean currentValue = Boolean.parseBoolean(value);
                    aSwitch.setChecked(!currentValue);
                    item.setValue(String.valueOf(!currentValue));
                    jsonObject.put(key, !currentValue);
                } else if (type == 2) {
                    TextView valueText = view.findViewById(R.id.value);
                    showNumberPicker(jsonObject, item, key, valueText);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShortToast(requireActivity(), e.toString());
        }
    }

    /**
     * Picker callback for a single color. readColor may return the typed hex instead of the wheel
     * color, and that one string is written to the JSON, to the item and to the preview.
     */
    private void applyColor(JSONObject jsonObject, String key, ConfigItem item, ImageView colorView, ColorPickerBuilder builder, int color, Integer[] allColors) {
        String hex = readColor(builder, color);
        try {
            jsonObject.put(key, hex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        item.setValue(hex);
        // The preview shows the saved hex, which may be a typed value rather than the picker's
        // color.
        colorView.setImageDrawable(new ColorDrawable(Color.parseColor(hex)));
    }

    /**
     * The name is checked with the theme extension added, because the dialog input is the bare
     * name.
     */
    private void onThemeNameConfirmed(Dialog dialog, String name) {
        // A taken name is refused, so no theme is overwritten with the default.
        if (new File(themeDir, name + EditorConstants.EXTENSION).exists()) {
            ToastUtils.showShortToastRes(requireActivity(), R.string.error_file_already_exists);
            return;
        }
        // The current theme is saved first because createTheme repoints themeFile and the reload
        // discards themeJson, so unsaved edits would otherwise be lost.
        saveTheme();
        createTheme(name + EditorConstants.EXTENSION);
    }

    /**
     * Saving before the switch keeps edits to the theme being left. The names array holds full
     * file names, so position maps straight to a file.
     */
    private void switchTheme(CheckListDialog dialog, String[] names, BaseQuickAdapter adapter, View view, int position) {
        saveTheme();
        dialog.dismiss();
        switchToTheme(names[position]);
    }

    /**
     * Starts a loader that parses the file off the main thread and posts the results through a
     * handler on the main looper. Callers must have the views and layout managers ready, because
     * setupAdapters uses them.
     */
    private void startLoadThread() {
        Thread thread = new Thread() {
            Handler handler;

            public Thread setHandler(Handler handler) {
                this.handler = handler;
                return this;
            }

            private void showError(Exception e) {
                ToastUtils.showShortToast(requireActivity(), e.toString());
            }

            @Override
            public void run() {
                try {
                    // 1. 加载 JSON 文件
                    loadThemeJson();
                    // 2. 然后再拼接 adapter
                    handler.post(() -> { if (isAdded() && loadThread == this) setupAdapters(); });
                    super.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors are posted so that the toast is shown from the main thread.
                    handler.post(() -> showError(e));
                }
            }
        }.setHandler(HandlerCompat.createAsync(Looper.getMainLooper()));
        // The field is set before start, so the identity check in run already sees this thread.
        loadThread = thread;
        thread.start();
    }


    public File getThemeFile() {
        return themeFile;
    }

    /**
     * The value is uppercased for display and editing, while the key keeps the text exactly as it
     * appeared in the array.
     */
    private ConfigItem newColorItem(String hex) {
        ConfigItem item = new ConfigItem(3);
        item.setValue(hex.toUpperCase());
        item.setKey(hex);
        return item;
    }

    /**
     * Factory for a fragment bound to a theme folder and a file name inside it; onCreate reads
     * both arguments.
     */
    public static ThemeEditorFragment newInstance(String directory, String fileName) {
        ThemeEditorFragment fragment = new ThemeEditorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param_dir", directory);
        bundle.putString("param_name", fileName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The numeric bounds are stored in NumberSpec fields: max, min and labelRes, the title resource
     * which showNumberPicker uses as the label format.
     */
    private NumberSpec newNumberSpec(String tag, int titleRes, int max, int min, String format) {
        NumberSpec item = new NumberSpec();
        item.max = max;
        item.min = min;
        item.labelRes = titleRes;
        item.format = format;
        item.keys = new String[]{tag};
        return item;
    }

    /**
     * Clears all loaded state and adapters, then parses themeFile again on a new loader.
     */
    private void reloadTheme() {
        clearData();
        startLoadThread();
    }

    /**
     * Writes the whole in-memory JSON over themeFile. It does nothing while no theme is loaded,
     * for example between clearData and the end of a load.
     */
    private void saveTheme() {
        if (themeJson != null) {
            String json = themeJson.toString();
            FileUtil.write(themeFile, json);
        }
    }

    /**
     * The action bar subtitle shows the file name with the theme extension removed; with no
     * support action bar, requireNonNull throws.
     */
    private void setThemeFile(File file) {
        themeFile = file;
        Objects.requireNonNull(((EditorActivity) requireActivity()).getSupportActionBar()).setSubtitle(themeFile.getName().replace(EditorConstants.EXTENSION, ""));
    }

    /**
     * Builds and shows a color dialog with a hidden hex field. The callback runs on OK, and
     * readColor decides whether the typed hex or the picked color is used.
     */
    private ColorPickerBuilder showColorPicker(String value, ColorPickerCallback callback) {
        ColorPickerBuilder builder = ColorPickerBuilder.newBuilder(requireActivity());
        builder.setTitle(R.string.choose_color);
        // A stored value that is not a color opens the picker on white, as Add does.
        builder.setColor(ColorUtil.isValidColor(value) ? Color.parseColor(value) : Color.WHITE);
        builder.setStyle(ColorPickerStyle.FLOWER);
        builder.setShowAlpha(true);
        builder.setTextColor(ContextCompat.getColor(requireActivity(), R.color.textColorSecondary));
        builder.setPositiveButton(android.R.string.ok, callback);
        builder.setNeutralButton(R.string.custom, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        // The dialog must be created before getButton returns its buttons.
        dialog.create();
        // A listener set directly on the button replaces the dialog's default handling, so Custom
        // only shows or hides the hex field and leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(view ->
        {
            EditText editText = builder.getEditText();
            editText.setVisibility(editText.isShown() ? View.GONE : View.VISIBLE);
        });
        // The field starts with the stored value, so opening it shows the current color text ready
        // to edit.
        builder.getEditText().setText(value);
        builder.getEditText().setVisibility(View.GONE);
        dialog.show();
        return builder;
    }

    /**
     * Asks for a new theme name; onThemeNameConfirmed refuses a name that is already taken and
     * otherwise saves the current theme and creates the new one.
     */
    private void showCreateDialog() {
        InputDialog dialog = new InputDialog(requireActivity());
        dialog.setTitleRes(R.string.create_new_theme);
        dialog.setHintText(requireActivity().getString(R.string.hint_input_theme_name));
        dialog.setConfirmButton(R.string.create, (nameDialog, input) -> onThemeNameConfirmed(nameDialog, input));
        dialog.getEditText().setKeyListener(InputFilterUtil.hexFilter());
        dialog.show();
    }

    /**
     * Lists every theme file for multi-selection and deletes the checked ones. The launch theme is
     * never deleted: if it is checked, the whole action is refused instead.
     */
    private void showRemoveDialog() {
        String[] names = themeDir.list(FileViewUtils.createSuffixFilter());
        CheckListDialog dialog = new CheckListDialog(requireActivity()) {
            @Override
            public void bindItem(GeneralCheckViewHolder holder, String item) {
                // Only the label drops the extension; the list data keeps full file names, which
                // the delete step and the launch-name check compare against.
                super.bindItem(holder, item.replace(EditorConstants.EXTENSION, ""));
            }
        };
        dialog.setTitleRes(R.string.theme_remove);
        dialog.setCheckMode(-1);
        dialog.setItems(CollectionUtils.toList(names));
        dialog.setPositiveButton(R.string.remove, null);
        dialog.show();
        // The listener is attached after show(). The dialog is dismissed only at the end of a
        // finished removal, so a refused selection leaves it open with the launch theme unchecked.
        dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> selectedItems = dialog.getAdapter().getCheckedItems();
                // The launch file is unchecked and its row redrawn, and nothing is deleted, so the
                // user can confirm again without it.
                if (selectedItems.indexOf(themeFileName) != -1) {
                    dialog.getAdapter().getCheckedItems().remove(themeFileName);
                    dialog.getAdapter().notifyItemRangeChanged(dialog.getAdapter().getData().indexOf(themeFileName), 1);
                    ToastUtils.showShortToastRes(requireActivity(), R.string.message_warn_launch_theme_delete);
                    return;
                }
                // Each checked name is resolved inside themeDir; the result of delete is not
                // checked.
                for (int i = 0; i < selectedItems.size(); i++) {
                    String name = selectedItems.get(i);
                    File file = new File(themeDir.getAbsolutePath() + File.separatorChar + name);
                    file.delete();
                }
                ToastUtils.showShortToastRes(requireActivity(), R.string.delete_success);
                dialog.dismiss();
                // The open theme may have been among those deleted, so the fallback check runs
                // after every removal.
                ensureThemeFile();
            }
        });
    }

    /**
     * Single-choice list of the theme files. Tapping a name saves the current theme and opens the
     * tapped file at once.
     */
    private void showSwitchDialog() {
        String[] names = themeDir.list(FileViewUtils.createSuffixFilter());
        CheckListDialog dialog = new CheckListDialog(requireActivity()) {
            @Override
            public void bindItem(GeneralCheckViewHolder holder, String item) {
                super.bindItem(holder, item.replace(EditorConstants.EXTENSION, ""));
            }
        };
        dialog.setTitleRes(R.string.theme_edit_switch);
        dialog.setCheckMode(1);
        // The open file is shown as selected, matched by its full file name.
        dialog.setItemsWithSelected(CollectionUtils.toList(names), getThemeFile().getName());
        dialog.setItemClickListener((adapter, view, i) -> switchTheme(dialog, names, adapter, view, i));
        dialog.show();
    }

    /**
     * Points the fragment at another file and reloads; callers save the previous theme first when
     * its edits must be kept.
     */
    private void loadThemeFile(File file) {
        setThemeFile(file);
        reloadTheme();
    }

    private void switchToTheme(String name) {
        loadThemeFile(new File(themeDir.getAbsolutePath() + File.separatorChar + name));
    }

    /**
     * Opens an editor for a color array. The dialog works on a copy of the colors as items, and
     * the section JSON is only changed when Complete calls saveColors, so closing the dialog any
     * other way leaves the theme as it was.
     */
    private void showColorList(JSONObject jsonObject, String key, CircleColorAdapter colorAdapter, ConfigItem configItem) {
        try {
            // Each array entry becomes a single-color item. getString throws for an entry that is
            // not a string, and that throwable is rethrown unchanged.
            List<ConfigItem> items = new ArrayList<>();
            JSONArray colorArray = jsonObject.getJSONArray(key);
            for (int i = 0; i < colorArray.length(); i++)
                items.add(newColorItem(colorArray.getString(i)));
            CommonDialog dialog = new CommonDialog(requireActivity());
            dialog.setTitleRes(R.string.title_color_set);
            ThemeItemAdapter itemAdapter = new ThemeItemAdapter(items);
            dialog.setRecyclerAdapter(itemAdapter);
            itemAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> clickedAdapter, @NonNull View view, int i) {
                    ImageView imageView = view.findViewById(R.id.value);
                    // Editing a swatch changes only the preview and the copied item until Complete
                    // is pressed.
                    showColorPicker(items.get(i).getValue(), new ColorPickerCallback() {
                        @Override
                        public void onColorSelected(ColorPickerBuilder builder, int color, Integer[] allColors) {
                            String hex = readColor(builder, color);
                            imageView.setImageDrawable(new ColorDrawable(Color.parseColor(hex)));
                            items.get(i).setValue(hex);
                        }
                    });
                }
            });
            dialog.setNegativeButton(R.string.add, null);
            // The negative button is used as Add. It opens the picker on white and appends the
            // chosen color to the end of the list.
            dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    showColorPicker(ColorUtil.toHex(Color.WHITE), new ColorPickerCallback() {
                        @Override
                        public void onColorSelected(ColorPickerBuilder builder, int color, Integer[] allColors) {
                            String hex = readColor(builder, color);
                            ConfigItem configItem = newColorItem(hex);
                            items.add(configItem);
                            itemAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            // Complete writes the list in its current order, including any added, edited,
            // reordered or swiped-away colors.
            dialog.setPositiveButton(R.string.complete, (di, i) -> saveColors(items, jsonObject, key, colorAdapter, configItem, di, i));
            dialog.show();
            // Drag listener. It only copies the adapter's list into its own field at the end of a
            // drag; the other callbacks do nothing.
            OnItemDragListener itemCallback = new OnItemDragListener() {
                List<ConfigItem> items;

                public OnItemDragListener withItems(List<ConfigItem> data) {
                    items = data;
                    return this;
                }

                @Override
                public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int state) {
                    items = itemAdapter.getData();
                }

                @Override
                public void onItemDragMoving(RecyclerView.ViewHolder source, int fromPosition, RecyclerView.ViewHolder target, int toPosition) {

                }

                @Override
                public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {

                }
            }.withItems(items);
            // Swipe listener. Like the drag listener, it only copies the adapter's list into its
            // own field when an item is swiped.
            final OnItemSwipeListener swipeCallback = new OnItemSwipeListener() {
                List<ConfigItem> items;

                public OnItemSwipeListener withItems(List<ConfigItem> data) {
                    items = data;
                    return this;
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

                @Override
                public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {
                    items = itemAdapter.getData();
                }
            }.withItems(items);
            RecyclerView recyclerView = dialog.getRecyclerView();
            // Enables drag-to-reorder and swipe on the dialog's list, using the two listeners
            // above.
            DragSortHelper.attach(recyclerView, itemCallback, swipeCallback);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Shows a number dialog bounded by the key's NumberSpec. On confirm, the Integer goes into the
     * JSON, the item and the row text.
     */
    private void showNumberPicker(JSONObject jsonObject, ConfigItem item, String key, TextView valueText) {
        NumberSelectDialog dialog = new NumberSelectDialog(requireActivity());
        dialog.setConfirmButton(android.R.string.ok, (numberDialog, value) -> {
            try {
                jsonObject.put(key, value);
                item.setValue(String.valueOf(value));
                // For example, "width" at 60 shows as 60%, and "avatarSize" at 56 shows as 56dp.
                valueText.setText(String.format(findNumberSpec(key).getFormat(), value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Unknown keys get defaultNumberSpec, so every number has bounds: 10 to 25 with the label format
        // taken from the stored title resource.
        NumberSpec numberSpec = findNumberSpec(key);
        dialog.setMinValue(numberSpec.min);
        dialog.setMaxValue(numberSpec.max);
        dialog.setTextFormat(numberSpec.labelRes);
        // The stored value came from String.valueOf on an Integer, so it parses back; any other
        // text throws NumberFormatException.
        dialog.setValue(Integer.parseInt(item.getValue()));
        dialog.show();
    }

    /**
     * Resets everything a load produces, so reloadTheme can parse another file into an empty
     * state.
     */
    private synchronized void clearData() {
        // The lists are taken off screen before their data is cleared; both adapters are built
        // together in setupAdapters.
        if (recyclerView != null) recyclerView.setAdapter(null);
        if (baseRecyclerView != null) baseRecyclerView.setAdapter(null);
        if (settingAdapter != null)
            settingAdapter.getData().clear();
        if (configAdapter != null)
            configAdapter.getData().clear();
        configAdapter = null;
        settingAdapter = null;
        themeJson = null;
        // Fresh lists are created rather than cleared so that a new load fills new lists, and the
        // old adapters' lists are already emptied above.
        itemGroups = new ArrayList<>();
        settingItems = new ArrayList<>();
        System.gc();
    }

    /**
     * Pairs two parallel resource arrays by index: keys[i] is shown as names[i]. The names array
     * must be at least as long as the keys array. The map is built only once, while it is still
     * null.
     */
    private void initKeyNames() {
        if (keyNames != null) return;
        keyNames = new HashMap<>();
        String[] keys = requireActivity().getResources().getStringArray(R.array.project_theme_keys);
        String[] names = requireActivity().getResources().getStringArray(R.array.project_theme_names);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            keyNames.put(key, names[i]);
        }
    }

    /**
     * Binds the switch rows; onSettingClick handles taps and maps each position to switchKeys.
     */
    private void setupAdapter() {
        settingAdapter = new EditorItemAdapter(settingItems);
        baseRecyclerView.setAdapter(settingAdapter);
        settingAdapter.setOnItemClickListener(settingClickListener);
    }

    /**
     * Uses the typed text only when the hex field is visible and holds a valid color; otherwise
     * the picker's color is turned into hex. For example, with the field hidden, a picked opaque
     * red comes back as its hex form, not the typed text.
     */
    public String readColor(ColorPickerBuilder builder, int color) {
        String hex = ColorUtil.toHex(color);
        EditText editText = builder.getEditText();
        if (editText.isShown() && ColorUtil.isValidColor(editText.getText().toString()))
            hex = editText.getText().toString();
        return hex;
    }

    /**
     * Example: "toolbarSubtitleSize" matches the text-size spec, bounded 8 to 16 and shown as
     * "%dsp"; "foo" gets the default spec.
     */
    public NumberSpec findNumberSpec(String tag) {
        for (NumberSpec item : this.numberSpecs) {
            // The first entry whose tags include the key wins; with no match, defaultNumberSpec is
            // returned, never null.
            if (CollectionUtils.contains(tag, item.keys)) return item;
        }
        return this.defaultNumberSpec;
    }

    /**
     * Reads the folder and file arguments, keeping them only when the folder exists, and builds
     * the per-key number bounds. If the folder is missing, themeDir and themeFile stay null, so
     * onViewCreated stops and most menu actions are refused.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            String directory = getArguments().getString("param_dir");
            String fileName = getArguments().getString("param_name");
            if (directory != null) {
                File file = new File(directory);
                if (file.isDirectory()) {
                    themeDir = file;
                    themeFileName = fileName;
                    setThemeFile(new File(directory + File.separatorChar + fileName));
                }
            }
        }
        ((EditorActivity) requireActivity()).setTabsVisible(false);
        // One slot for each section key, filled during parsing.
        itemJsonArrays = new JSONObject[sectionKeys.length];
        numberSpecs = new ArrayList<>();
        numberSpecs.add(newNumberSpec("width", R.string.number_of_screen_width, 100, 25, "%d%%"));
        numberSpecs.add(newNumberSpec("avatarCornerSize", R.string.number_percentage_of_avatar_size, 50, 0, "%d%%"));
        numberSpecs.add(newNumberSpec("avatarSize", R.string.number_text, 80, 48, "%ddp"));
        // A single spec is shared by two keys, so its keys array is replaced after construction.
        NumberSpec textSizeSpec = newNumberSpec(null, R.string.number_text, 16, 8, "%dsp");
        textSizeSpec.keys = new String[]{"headerSecondaryTextSize", "toolbarSubtitleSize"};
        numberSpecs.add(textSizeSpec);
        // Not added to numberSpecs, so its null keys are never searched; findNumberSpec returns it
        // only when nothing matches.
        defaultNumberSpec = newNumberSpec(null, R.string.number_text, 25, 10, "%dsp");
        initKeyNames();
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.theme_editor_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_editor, container, false);
    }

    /**
     * Saves once more on destroy, writing the current JSON to whichever theme file is open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        saveTheme();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Without the theme folder there is nothing to create, remove or switch.
        if (themeDir == null && item.getItemId() != R.id.action_run) {
            ToastUtils.showShortToastRes(requireActivity(), R.string.not_found_file);
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_new:
                showCreateDialog();
                break;
            case R.id.action_remove:
                showRemoveDialog();
                break;
            case R.id.action_run:
                ((EditorActivity) requireActivity()).runProject();
                break;
            case R.id.action_theme_switch:
                showSwitchDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saving on pause writes edits to disk whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveTheme();
    }

    /**
     * This editor has no pager, so it returns null.
     */
    @Override
    public ViewPager getViewPager() {
        return null;
    }

    /**
     * Key events are never consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Loads only when the theme file exists. The lists and their layout managers are set up before
     * the loader starts, because setupAdapters binds them when the loader posts back.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (themeFile == null || !themeFile.exists()) {
            ToastUtils.showShortToastRes(requireActivity(), R.string.not_found_file);
            return;
        }
        configItemNames = requireActivity().getResources().getStringArray(R.array.theme_config_item_names);
        recyclerView = requireView().findViewById(R.id.recycler_view);
        baseRecyclerView = requireView().findViewById(R.id.base_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        baseRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        startLoadThread();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Turns each named root section of a theme JSON into a list of typed items, one per key, in
     * the order the object's keys() iterator yields them. Subclasses can hook into parseGroup, as
     * loadThemeJson does.
     */
    public static class ThemeItemParser {
        JSONObject rootObject;
        List<List<ConfigItem>> results = new ArrayList<>();
        String[] keys;

        public ThemeItemParser(JSONObject rootObject, String[] keys) {
            this.rootObject = rootObject;
            this.keys = keys;
        }

        /**
         * Walks the keys in order and appends one list per section. getJSONObject throws if a
         * section is missing or is not an object, and no partial result is returned.
         */
        public List<List<ConfigItem>> parseAll() throws JSONException {
            for (String key : keys) {
                List<ConfigItem> groupItems = parseGroup(rootObject.getJSONObject(key));
                results.add(groupItems);
            }
            return results;
        }

        /**
         * Produces one item per key of the group, in the order group.keys() yields them;
         * onConfigClick depends on that order when it maps a position back to a key.
         */
        public List<ConfigItem> parseGroup(JSONObject group) throws JSONException {
            Iterator<String> iterator = group.keys();
            List<ConfigItem> list = new ArrayList<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = group.get(key);
                ConfigItem item = createItem(key, value);
                list.add(item);
            }
            return list;
        }

        /**
         * The value is kept as its string form: a JSONArray becomes its JSON text, and booleans
         * and Integers become their plain text.
         */
        public ConfigItem createItem(String key, Object value) {
            int itemType = typeOf(value);
            String stringValue = String.valueOf(value);
            ConfigItem item = new ConfigItem(itemType);
            item.setKey(key);
            item.setValue(stringValue);
            return item;
        }

        /**
         * Only Boolean maps to 1 and only Integer to 2. A JSONArray maps to 4, and every other
         * value, strings included, maps to 3.
         */
        public int typeOf(Object value) {
            return value instanceof Boolean ?
                    1 : value instanceof Integer ?
                    2 : value instanceof JSONArray ?
                    4 : 3;
        }
    }
}
