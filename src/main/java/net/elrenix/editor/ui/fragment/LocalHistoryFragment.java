/*
 * Finds the history whose hashed path equals the key in the arguments, lists its versions newest
 * first with their time and length, and shows a tapped version's text in a dialog. Restoring
 * writes that text over the file on disk and leaves the history itself unchanged. A fresh
 * ModelStore is read, so the list holds only what was last written to the history file.
 */
package net.elrenix.editor.ui.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.elrenix.R;
import net.elrenix.core.util.FileUtil;
import net.elrenix.data.CollectionUtils;
import net.elrenix.data.Model;
import net.elrenix.data.ModelStore;
import net.elrenix.ui.ToolbarFragment;
import net.elrenix.util.ToastUtils;

/**
 * The local history of one source file (GeneralActivity code 7): its saved versions, newest
 * first; a version is shown and can be written back to the file.
 */
public class LocalHistoryFragment extends ToolbarFragment {
    /**
     * The argument key for the CollectionUtils.md5Hex value of the file's absolute path, compared
     * with the hashed path of each stored model.
     */
    public static final String HISTORY_KEY = "local_history_name_key";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.editor_menu_code_cache);
        String key = requireArguments().getString(HISTORY_KEY, "");
        Model model = null;
        // Every model is compared, and the last one whose hashed path equals the key is used.
        for (Model m : new ModelStore().getModels()) {
            if (CollectionUtils.md5Hex(m.getFile()).equals(key)) model = m;
        }
        // The versions are copied before reversing, so the model keeps its oldest-first order.
        List<Model.Item> items = new ArrayList<>(model == null ? new ArrayList<>() : model.getList());
        // Reversed so that the newest version is the top row.
        Collections.reverse(items);
        if (model != null) setTitle(new File(model.getFile()).getName());
        // With no history, a toast says so and the list stays empty.
        if (items.isEmpty()) ToastUtils.showShortToastRes(requireActivity(), R.string.editor_message_no_history);
        // file is null only when no model matched, and then there are no rows to tap.
        File file = model == null ? null : new File(model.getFile());
        BaseQuickAdapter<Model.Item, BaseViewHolder> adapter = new BaseQuickAdapter<Model.Item, BaseViewHolder>(R.layout.list_item_text_value, items) {
            @Override
            protected void convert(BaseViewHolder holder, Model.Item item) {
                // A missing timestamp shows as time 0, the start of the epoch, in the device's
                // time zone.
                holder.setText(R.id.name, DateFormat.format("yyyy-MM-dd HH:mm:ss", item.getTimestamp() == null ? 0 : item.getTimestamp()));
                // The value column shows the version's length in characters, or 0 when it has no
                // content.
                holder.setText(R.id.value, String.valueOf(item.getContent() == null ? 0 : item.getContent().length()));
            }
        };
        // The position indexes the reversed copy, the same list the adapter shows.
        adapter.setOnItemClickListener((a, v, position) -> showVersion(file, items.get(position)));
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void showVersion(File file, Model.Item item) {
        // The message shows the version's full saved text.
        new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(DateFormat.format("yyyy-MM-dd HH:mm:ss", item.getTimestamp() == null ? 0 : item.getTimestamp()))
                .setMessage(item.getContent())
                .setPositiveButton(R.string.editor_action_restore, (d, w) -> {
                    // A missing content writes an empty file, and the write runs on the UI thread.
                    FileUtil.write(file, item.getContent() == null ? "" : item.getContent());
                    ToastUtils.showShortToastRes(requireActivity(), R.string.editor_message_restored);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
