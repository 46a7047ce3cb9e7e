/*
 * Holds the shared names used for project storage and resolves project folders inside the
 * "projects" subfolder of the app's external files directory, reached through the LuaApplication
 * instance.
 */
package net.elrenix.project;

import android.app.Application;

import com.androlua.LuaApplication;

import java.io.File;

public class ProjectStorage {
    public static String projectsDirName = "projects";
    public static String iconFileName = "icon.png";
    /**
     * getPermissions returns this very array, and its entries seed the permission list of each
     * project that ProjectInitializer creates.
     */
    public static String[] permissions = {"INTERNET", "ACCESS_NETWORK_STATE"};

    public static String[] getPermissions() {
        return permissions;
    }

    public static File getProjectsDir() {
        return ((Application) LuaApplication.getInstance()).getExternalFilesDir(ProjectStorage.projectsDirName);
    }

    public static File getProjectDir(String projectName) {
        return new File(((Application) LuaApplication.getInstance()).getExternalFilesDir(projectsDirName).getAbsolutePath() + File.separatorChar + projectName);
    }
}
