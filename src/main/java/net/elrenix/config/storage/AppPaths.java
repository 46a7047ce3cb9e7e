/*
 * Resolves bundled project folders under the fusion directory, restoring them from the assets on
 * demand.
 */
package net.elrenix.config.storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import net.elrenix.common.config.AppFusionConfig;
import net.elrenix.core.util.AssetUtils;

public class AppPaths {

    /** The built-in tools project (pages luadoc and logcat), copied from the assets when it is missing. */
    public static File getToolsDir(Context context) {
        File dir = new File(AppFusionConfig.getFusionDir(context), "tools");
        // app.json marks a finished copy; a folder without it is copied again on the next call.
        if (!new File(dir, "app.json").exists()) {
            try {
                AssetUtils.copyAssetDir("fusionproject/tools", dir.getAbsolutePath());
            } catch (IOException e) {
                // A failed copy is only printed; the directory is returned anyway, possibly
                // incomplete.
                e.printStackTrace();
            }
        }
        return dir;
    }
}
