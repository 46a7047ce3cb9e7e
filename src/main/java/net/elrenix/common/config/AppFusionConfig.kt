/*
 * Shared locations under the app's private and external storage, plus the check that decides
 * whether the bundled projects must be copied again.
 */
package net.elrenix.common.config

import android.content.Context
import com.androlua.LuaApplication
import java.io.File

/**
 * Locations of the bundled runtime parts, and the version of the bundled fusion projects that
 * the startup copy writes under FUSION_PROJECTS_VERSION_KEY once it succeeds.
 */
object AppFusionConfig {
    const val FUSION_PROJECTS_VERSION_KEY = "FUSION_PROJECTS_VERSION_KEY"
    /**
     * Raising this number makes every install copy the projects once more on its next start.
     */
    const val FUSION_PROJECTS_VERSION = 6

    @JvmStatic
    fun shouldCopyFusionProjects(): Boolean =
        (LuaApplication.getInstance().getSharedData(FUSION_PROJECTS_VERSION_KEY, 0) as? Number)?.toInt() !=
            FUSION_PROJECTS_VERSION

    @JvmStatic
    fun getFusionDir(context: Context): File = context.getExternalFilesDir("fusionproject")!!

    @JvmStatic
    fun getCoreApkFile(context: Context): File = File(context.filesDir, "app.apk")

    /** Where the editor's local history (the code cache) is kept. */
    @JvmStatic
    fun getCodeCacheDir(context: Context): File = File(context.filesDir, "code_cache")
}
