/*
 * Lazily created shared instance that finds icon files under an app-specific external directory
 * named by getDirName, one subdirectory per category in categoryDirNames. It also gives the
 * archive name, the expected version and the display names of the categories.
 */
package net.elrenix.devutil.library;

import android.content.res.Resources;

import com.androlua.LuaApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elrenix.R;

public class IconRepository implements IconSource {
    private static IconRepository instance;
    //Subdirectories of the icon directory, one per category
    private final String[] categoryDirNames = new String[]{
            "action", "alert", "av", "communication",
            "content", "device", "editor", "file",
            "hardware", "image", "maps", "navigation",
            "notification", "places", "social", "toggle"
    };

    private IconRepository() {
    }

    public static IconRepository getInstance() {
        if (instance == null) {
            instance = new IconRepository();
        }
        return instance;
    }

    /**
     * Concatenates categories in array order. Missing directories add nothing, and order within a
     * category is whatever listFiles returns.
     */
    public ArrayList<File> listAllIcons() {
        ArrayList<File> list = new ArrayList<>();
        String[] dirNames = getCategoryDirNames();
        for (String dir : dirNames) {
            List<File> files = Arrays.asList(listIconsIn(dir));
            list.addAll(files);
        }
        return list;
    }

    public String[] getDirNamesFromResources() {
        Resources res = LuaApplication.getInstance().getResources();
        return res.getStringArray(R.array.material_icons_library_dir_names);
    }

    /**
     * Returns the field itself, not a copy, so a caller changing it changes the repository.
     */
    public String[] getCategoryDirNames() {
        return categoryDirNames;
    }

    /**
     * Returns an empty array if the category directory does not exist.
     */
    public File[] listIconsIn(String category) {
        String iconDir = getIconDir().getAbsolutePath();
        // For example, category "av" resolves to the av subdirectory of the icon directory.
        File[] files = new File(iconDir + File.separatorChar + category).listFiles();
        return files == null ? new File[0] : files;
    }

    public File getIconDir() {
        return LuaApplication.getInstance().getExternalFilesDir(IconRepository.getInstance().getDirName());
    }

    @Override
    public String getDirName() {
        return "material-icons";
    }

    public String getZipName() {
        return getDirName() + ".zip";
    }

    public int getVersion() {
        // The fragment compares the stored version with this value, so raising it makes the next
        // visit download again.
        return 1;
    }
}
