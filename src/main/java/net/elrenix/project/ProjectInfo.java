/*
 * Resolves the fixed layout of a project directory into File handles and parses its app.json into
 * an AppConfig once, when the object is built. The constructor derives the paths from the given
 * directory. isValid then checks that the pages folder, app.json and the pages/main launch folder
 * exist and that parsing succeeded. The getters hand out these paths, and getPageDirs lists the
 * subfolders of pages anew on each call.
 */
package net.elrenix.project;

import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elrenix.core.config.AppConfig;
import net.elrenix.core.util.FileUtil;

public class ProjectInfo implements Serializable {

    private AppConfig mAppConfig;
    private File mProjectDir;
    private File mThemeDir;
    private File mAppJsonFile;
    private File mIconFile;
    private File mPages;
    private File mPagesDir;
    private File mImagesDir;
    private File mLaunchPageDir;

    public ProjectInfo(File dir) {
        mAppJsonFile = new File(dir.getAbsolutePath() + File.separatorChar + "app.json");
        mPagesDir = new File(dir.getAbsolutePath() + File.separatorChar + "pages");
        mLaunchPageDir = new File(mPagesDir.getAbsolutePath() + File.separatorChar + "main");
        mProjectDir = dir;
        mIconFile = new File(dir.getAbsolutePath() + File.separatorChar + ProjectStorage.iconFileName);
        mImagesDir = new File(dir.getAbsolutePath() + File.separatorChar + "images");
        mThemeDir = new File(dir.getAbsolutePath()+File.separatorChar+"theme");
        if (mAppConfig == null) {
            try {
                // Any failure in reading or parsing is swallowed and leaves mAppConfig null, so
                // getAppConfig can return null and isValid reports false.
                mAppConfig = new Gson().fromJson(FileUtil.read(getAppJsonFile()), AppConfig.class);
            } catch (Exception ignored) {

            }
        }
    }

    public boolean isValid() {
        // All four conditions must hold; a project with app.json but no pages/main folder counts
        // as invalid.
        return mPagesDir.exists() && mAppJsonFile.exists() && mLaunchPageDir.exists() && mAppConfig != null;
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    public File getAppJsonFile() {
        return mAppJsonFile;
    }

    public File getIconFile() {
        return mIconFile;
    }

    /**
     * @return 应用图片目录下的图片文件
     */
    public File getImageFile(String imgName) {
        return new File(mImagesDir.getAbsolutePath() + File.separatorChar + imgName);
    }

    /**
     * @return 包含所有页面文件夹的列表
     */
    public List<File> getPageDirs() {
        List<File> files = new ArrayList<>();

        // listFiles gives null when the pages folder is missing or unreadable, so that case and an
        // empty folder both yield an empty list.
        File[] pages = getPagesDir().listFiles(File::isDirectory);
        if (pages != null && pages.length > 0) {
            files.addAll(Arrays.asList(pages));
        }

        return files;
    }

    public File getPagesDir() {
        return mPagesDir;
    }

    public File getPrivateAppDir() {
        // The private app folder sits inside the images folder, so getPrivateAppFile("x") resolves
        // to images/private_app/x.
        return getImageFile("private_app");
    }

    public File getPrivateAppFile(String name) {
        File privApp = getPrivateAppDir();
        return new File(privApp.getAbsolutePath() + File.separatorChar + name);
    }

    public File getProjectDir() {
        return mProjectDir;
    }

    public File getThemeDir() {
        return mThemeDir;
    }
}
