/*
 * Shows a grid of icon files stored on the device, with a category filter and a name search. When
 * the view is created, it compares a stored version number with the repository version and checks
 * that the icon directory has at least as many entries as there are categories. If either check
 * fails, it makes the group view visible and runs an archive task with the zip name and icon
 * directory. Success stores the version and shows all icons. Failure shows a retry alert. The
 * category dialog and the search box both rebuild the adapter list from iconsForCategory, keyed by
 * selectedCategory.
 */
package net.elrenix.devutil.library;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.androlua.LuaApplication;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elrenix.R;
import net.elrenix.util.IconArchiveTask;
import net.elrenix.ui.view.AlertMessageView;

public class IconLibraryFragment extends Fragment {


    private RecyclerView recyclerView;
    private IconLibraryAdapter adapter;

    private Group group;
    /**
     * 0 means all icons and k > 0 means categoryDirNames[k - 1]; search reads it to filter within
     * the current category.
     */
    private int selectedCategory;
    private MenuItem categoriesItem;
    /**
     * Handed to the adapter only in onViewCreated, so it must be set before the view is created to
     * take effect.
     */
    private com.chad.library.adapter.base.listener.OnItemClickListener itemClickListener;

    private IconRepository repository;

    public IconLibraryFragment() {
    }

    /**
     * Titles come from the resource array but icons from categoryDirNames, so the two arrays must
     * have the same length and order. Prepending "All" makes a dialog index equal a
     * selectedCategory value.
     */
    private void showCategoryDialog() {
        String[] dirNames = repository.getDirNamesFromResources();
        String[] items;
        items = new String[dirNames.length + 1];
        items[0] = requireContext().getResources().getString(R.string.all);
        System.arraycopy(dirNames, 0, items, 1, dirNames.length);
        new MaterialAlertDialogBuilder(requireActivity())
                .setSingleChoiceItems(items, selectedCategory, (dialog, which) -> {
                    // A single-choice list with no buttons closes as soon as an entry is tapped.
                    dialog.dismiss();
                    selectedCategory = which;
                    adapter.setList(iconsForCategory(which));
                    if (which == 0) {
                        categoriesItem.setTitle(R.string.all);
                    } else {
                        // Shifted by one for the "All" entry, so tapping index 3 titles the menu
                        // item with dirNames[2].
                        categoriesItem.setTitle(dirNames[which - 1]);
                    }
                }).show();
    }

    private void showAllIcons() {
        group.setVisibility(View.GONE);
        adapter.setList(iconsForCategory(0));
        selectedCategory = 0;
    }

    /**
     * Hides the group and adds an alert with a retry action to the root view. That root must be a
     * ConstraintLayout for the cast and constraints to work.
     */
    private void showError(String errorMessage) {
        group.setVisibility(View.GONE);
        AlertMessageView alertMessageView = new AlertMessageView(getActivity());
        alertMessageView.getMessageView().setText(errorMessage);
        alertMessageView.setMessageType(2);
        alertMessageView.setAction(R.string.retry);
        alertMessageView.setActionClick(this::onRetryClick);
        // Constraining all four sides to the parent centers the alert.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        // Only start and end margins are set, because the width matches the parent and the
        // vertical constraints already center it.
        int margins = getResources().getDimensionPixelSize(R.dimen.view_general_spacing);
        params.setMarginStart(margins);
        params.setMarginEnd(margins);
        ConstraintLayout layout = (ConstraintLayout) getView();
        layout.addView(alertMessageView, params);
    }

    private void onRetryClick(View v) {
        // The button sits in the alert view, which goes before the new attempt.
        ((ViewGroup) getView()).removeView((View) v.getParent());
        downloadIcons();
    }

    /**
     * A case-sensitive substring match on the full file name, extension included. An empty query
     * keeps every file, since any string contains "".
     */
    private List<File> filterByName(List<File> icons, String queryText) {
        ArrayList<File> filteredIcons = new ArrayList<>();
        for (File file : icons) {
            String fileName = file.getName();
            if (fileName.contains(queryText)) {
                filteredIcons.add(file);
            }
        }
        return filteredIcons;
    }

    /**
     * Rereads the directories on every call. For example, position 1 lists the files in the
     * "action" directory, and position 0 merges every category.
     */
    private List<File> iconsForCategory(int position) {
        if (position == 0) {
            return repository.listAllIcons();
        } else {
            String[] dirNames = repository.getCategoryDirNames();
            return Arrays.asList(repository.listIconsIn(dirNames[position - 1]));
        }
    }

    /**
     * For the repository this gives "material-icons_VERSION", the shared-data key checked in
     * onViewCreated.
     */
    private String versionKey(IconSource instance) {
        return instance.getDirName() + "_VERSION";
    }

    private void downloadIcons() {
        group.setVisibility(View.VISIBLE);
        String zipName = repository.getZipName();
        String iconDir = repository.getIconDir().getAbsolutePath();
        IconArchiveTask downloadTask = new IconArchiveTask();
        downloadTask.setDownloadListener(new IconArchiveTask.DownloadListener() {

            @Override
            public void onSuccess(File result) {
                // A page left before the download ends has no views to show the icons in.
                if (getView() != null) showAllIcons();
                // Saved even when the view is gone, so the next visit finds the version and skips
                // the download.
                LuaApplication.getInstance().setSharedData(versionKey(repository), repository.getVersion());
            }

            @Override
            public void onFailure(IOException e) {
                // Without a view there is no layout to add the alert to, so the error is dropped.
                if (getView() != null) showError(e.toString());
            }
        });
        downloadTask.execute(zipName, iconDir);
    }

    public static IconLibraryFragment newInstance() {
        return new IconLibraryFragment();
    }

    public void setItemClickListener(com.chad.library.adapter.base.listener.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the categories and search
        // items never appear.
        setHasOptionsMenu(true);
        repository = IconRepository.getInstance();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already in the menu so that only this fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.icons_library_menu, menu);
        categoriesItem = menu.findItem(R.id.action_categories);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchViewItem.getActionView();
        TextView searchText = searchView.findViewById(R.id.search_src_text);
        // Limits typed characters to ASCII letters, digits and underscore. The text input type
        // keeps a letter keyboard, where DigitsKeyListener would otherwise ask for a number pad.
        searchText.setKeyListener(new DigitsKeyListener() {

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }

            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                String allowed = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
                return allowed.toCharArray();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already follows each keystroke, so submitting only closes the search
                // field.
                searchViewItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters within the chosen category, not the whole library, and lists the
                // directories again for every change.
                adapter.setList(filterByName(iconsForCategory(selectedCategory), newText));
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_icons_library, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_categories) {
            showCategoryDialog();
        }
        // The categories item is also passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Here, not in onCreate: a restored fragment is created before the activity sets its action bar.
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.getSupportActionBar().setTitle(R.string.title_icon_library);
        group = getView().findViewById(R.id.group);
        // Starts empty and is filled by showAllIcons, either right away or after a successful
        // download.
        adapter = new IconLibraryAdapter(requireActivity(), new ArrayList<>());
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView = getView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        // The default -1 is used when no version was ever stored. It is below the repository
        // version of 1, so a first run always downloads.
        int localVersion = (int) LuaApplication.getInstance().getSharedData(versionKey(repository), -1);
        int serverVersion = repository.getVersion();
        // A current version alone is not enough: fewer entries than the 16 category names, such as
        // an emptied directory, also forces a download.
        if (localVersion >= serverVersion
                && repository.getIconDir().listFiles().length >= repository.getCategoryDirNames().length) {
            showAllIcons();
        } else {
            downloadIcons();
        }
    }



}
