/*
 * Describes one page of a project by its paths: the constructor resolves
 * <projectDir>/pages/<pageName> and, inside it, main.lua and view.json. Nothing is read from or
 * checked on disk, so these files need not exist. The two setters let a caller point the page at a
 * different script or view file after it is built, while the page folder and name stay fixed.
 */
package net.elrenix.project;

import androidx.annotation.Keep;

import java.io.File;

@Keep
public class ProjectPageInfo {
    private File mDir;
    private File mRootDir;
    private File mMainLuaFile;
    private String mPageName;
    private File mViewConfigJsonFile;

    public ProjectPageInfo(File projectDir, String pageName) {
        mPageName = pageName;
        mRootDir = projectDir;
        mDir = new File(projectDir.getAbsolutePath() + File.separatorChar + "pages" + File.separatorChar + pageName);

        setMainLuaFile(new File(mDir.getAbsolutePath() + File.separatorChar + "main.lua"));
        setViewConfigJsonFile(new File(mDir.getAbsolutePath() + File.separatorChar + "view.json"));
    }

    public File getDir() {
        return mDir;
    }

    public File getMainLuaFile() {
        return mMainLuaFile;
    }

    public String getPageName() {
        return mPageName;
    }

    public File getRootDir() {
        return mRootDir;
    }

    public File getViewConfigJsonFile() {
        return mViewConfigJsonFile;
    }

    public void setMainLuaFile(File mainLuaFile) {
        this.mMainLuaFile = mainLuaFile;
    }

    public void setViewConfigJsonFile(File viewConfigJsonFile) {
        this.mViewConfigJsonFile = viewConfigJsonFile;
    }
}
