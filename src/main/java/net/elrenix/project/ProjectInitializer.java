/*
 * Builds a project on disk under a given directory. createProject creates the directory and writes
 * app.json from a fresh AppConfig with the default permissions, theme, name, package and version.
 * It then copies the Default_Light.json theme from the app assets into theme and imports the given
 * folder as the "main" page. importPage copies a page folder into pages/<name>, moves any theme
 * and images subfolders up to the project level, and finishes by making sure control.json exists.
 */
package net.elrenix.project;

import android.content.Context;

import com.androlua.LuaUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import net.elrenix.core.config.AppConfig;
import net.elrenix.core.util.FileUtil;
import net.elrenix.data.CollectionUtils;

public class ProjectInitializer {

    private File projectDir;

    public ProjectInitializer(File projectDir) {
        this.projectDir = projectDir;
    }

    /**
     * Page folders live at <projectDir>/pages/<pageName>, the same layout that ProjectInfo and
     * ProjectPageInfo resolve.
     */
    private File getPageDir(String pageName) {
        return new File(projectDir.getAbsolutePath() + File.separatorChar + "pages" + File.separatorChar + pageName);
    }

    /**
     * Writes an empty control list into the page's `control.json` when it has none.
     *
     * @param pageName The name of the page.
     */
    public void writeControlFile(String pageName) {
        // An existing control.json is kept, so a page's controls are not lost.
        File pageDir = getPageDir(pageName);
        File controlFile = new File(pageDir.getAbsolutePath() + File.separatorChar + "control.json");
        if (!controlFile.exists()) FileUtil.write(controlFile, "[]");
    }

    public void importPage(String pageName, File pageDir) {
        File targetDir = getPageDir(pageName);
        if (!targetDir.exists())
            targetDir.mkdirs();
        // The whole source folder is copied first, including any theme and images subfolders,
        // which the loop below then relocates.
        LuaUtil.copyDir(pageDir, targetDir);
        // Only these two subfolder names are lifted out of the page; every other subfolder stays
        // in the page folder.
        String[] moves = {"theme", "images"};
        for (String resName : moves) {
            File dir = new File(pageDir.getAbsolutePath() + File.separatorChar + resName);
            if (dir.exists()) {
                // Each resource folder is merged into the project-level folder of the same name,
                // and its copy inside the imported page is deleted, so theme and images end up
                // only at project level while the source folder is left as it was.
                LuaUtil.copyDir(dir.getAbsolutePath(), getProjectDir().getAbsolutePath() + File.separatorChar + resName);
                LuaUtil.rmDir(new File(targetDir.getAbsolutePath() + File.separatorChar + resName));
            }
        }
        // Called last so that a page imported without a control.json gets an empty list.
        writeControlFile(pageName);
    }

    public boolean createProject(Context context, String projectName, String packageName, File mainPageDir) {
        if (!getProjectDir().exists()) {
            getProjectDir().mkdirs();
        }

        //生成app.json
        AppConfig appConfig = new AppConfig();
        // Every new project starts with the permission list held by ProjectStorage.
        appConfig.setUserPermission(CollectionUtils.toList(ProjectStorage.getPermissions()));
        // The theme name must match the file copied from assets below, or the project would point
        // at a theme that is not there.
        appConfig.setTheme("Default_Light.json");
        appConfig.setPackageName(packageName);
        appConfig.setName(projectName);
        appConfig.setVersionCode(1);
        appConfig.setVersionName("1.0.0");
        Gson gson = new Gson();
        String appJsonContent = gson.toJson(appConfig, AppConfig.class);
        FileUtil.write(new File(projectDir.getAbsolutePath() + File.separatorChar + "app.json"), appJsonContent);

        File themeDir = new File(projectDir.getAbsolutePath() + File.separatorChar + "theme");
        themeDir.mkdirs();
        // A failed asset copy is only logged; creation still goes on and the method still returns
        // true.
        try {
            LuaUtil.assetsToSD(context, "project" + File.separatorChar + "Default_Light.json", themeDir.getAbsolutePath() + File.separatorChar + "Default_Light.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The page is imported as "main" because that is the launch folder ProjectInfo.isValid
        // checks for and ProjectLauncher.launch opens.
        importPage("main", mainPageDir);

        return true;
    }

    public File getProjectDir() {
        return projectDir;
    }
}
