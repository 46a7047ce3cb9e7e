/*
 * Finds the IDE's module folder in app-specific external storage, which is null when that storage
 * is unavailable.
 */
package net.elrenix.core.config;

import android.content.Context;

import java.io.File;

public class AppProjectConfig {
    /** The IDE's Lua modules, one sub directory per module name. */
    public static File getIDEModuleDir(Context context) {
        return context.getExternalFilesDir("modules");
    }
}
