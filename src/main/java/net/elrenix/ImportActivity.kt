/*
 * Imports a shared archive opened through the intent's data URI as either an app project or an IDE
 * module. onCreate unzips the stream into a fresh temporary directory on a background thread, then
 * back on the UI thread picks the import kind by which marker file the archive holds. A details
 * dialog is shown, and its import button copies the unpacked tree into the projects directory or
 * the module directory through a coroutine. Each success, failure, cancel or dismiss path ends the
 * activity, often with a toast.
 */
package net.elrenix

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.androlua.LuaUtil
import com.androlua.util.ZipUtil
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.elrenix.common.ext.AsyncUiHelper
import net.elrenix.common.util.ActivityUtils
import net.elrenix.common.util.FileUtils
import net.elrenix.common.util.JsonUtil
import net.elrenix.core.config.AppConfig
import net.elrenix.core.config.AppProjectConfig
import net.elrenix.core.util.AppFileUtils
import net.elrenix.editor.bean.ModuleConfigBean
import net.elrenix.project.ProjectStorage
import net.elrenix.project.ProjectInfo
import net.elrenix.util.ToastUtils

class ImportActivity : AppCompatActivity() {
    /**
     * Gives inner classes, the worker thread and its Runnables one name for this activity as a
     * Context.
     */
    val activity: AppCompatActivity
        get() = this

    /**
     * Builds a labelled line such as "Author: name" from a string resource and a value.
     */
    private fun formatHint(@StringRes resId: Int, text: String): String =
        "${ActivityUtils.getString(resId, activity)}: ${text}"

    /**
     * Resolves both paths canonically and rejects any name that lands on the base itself or
     * outside it. For example, with base /p, the name "../x" resolves to /x and throws.
     * Path.startsWith compares whole name elements, so /p2 does not count as inside /p. The
     * returned file is the uncanonicalised child.
     */
    private fun childInside(base: File, name: String): File {
        val child = FileUtils.child(base, name)
        val basePath = base.canonicalFile.toPath()
        val childPath = child.canonicalFile.toPath()
        if (childPath == basePath || !childPath.startsWith(basePath)) {
            throw IllegalArgumentException("Invalid name: $name")
        }
        return child
    }

    private fun showImportModuleDialog(file: File) {
        try {
            // A missing or malformed config.json, or a non-numeric version, lands in the catch
            // below, which ends the activity with the error text.
            val configContent = FileUtils.child(file, "config.json").readText()
            val config = JsonUtil.fromJson(configContent, ModuleConfigBean::class.java)
            val dialog = MaterialAlertDialogBuilder(activity).setTitle(config.displayName)
                .setItems(
                    arrayOf(
                        formatHint(R.string.title_author, config.author),
                        formatHint(R.string.title_version, config.version.toDouble().toString()),
                        formatHint(R.string.title_description, "${config.description}")
                    ), null
                )
                .setPositiveButton(R.string.label_import, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            // Closing the dialog by any means ends the activity; the isFinishing check keeps
            // finish from running twice.
            dialog.setOnDismissListener {
                if (!isFinishing) {
                    finish()
                }
            }
            dialog.setOnCancelListener {
                if (!isFinishing) {
                    finish()
                }
            }
            // The listener is attached after show(), because getButton only returns the button
            // once the dialog is shown. This also replaces the default click handling, so the
            // dialog stays open while the import runs.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                ModuleImportClickListener(
                    file, config
                )
            )
        } catch (e: Exception) {
            Log.d("fa2", e.toString())
            // Finishes before toasting; the toast still uses this activity as its context.
            finish()
            ToastUtils.showShortToast(activity, e.toString())
        }
    }

    /**
     * Starts the module import when the dialog's import button is pressed.
     */
    private inner class ModuleImportClickListener(
        private val file: File,
        private val bean: ModuleConfigBean,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            AsyncUiHelper.launchAsync(v, Dispatchers.Main) {
                // The module's name field, not its display name, becomes the target directory
                // name.
                launch { importModule(file, bean.name) }
            }
        }
    }

    private fun showImportProjectDialog(file: File) {
        val project = ProjectInfo(file)
        // An invalid project skips the dialog and ends the activity with the bad-project prompt.
        if (project.isValid()) {
            val config = project.appConfig
            val dialog = MaterialAlertDialogBuilder(activity).setTitle(config.name)
                .setItems(
                    arrayOf(
                        "${ActivityUtils.getString(R.string.hint_app_package, activity)}: ${config.packageName}",
                        "${activity.getString(R.string.hint_ver_name)}: ${config.versionName}",
                        "${activity.getString(R.string.hint_ver_code)}: ${config.versionCode}",
                        "Permissions: ${config.userPermission.size}"
                    ), null
                )
                .setPositiveButton(R.string.label_import, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            dialog.setOnDismissListener {
                if (!isFinishing) {
                    finish()
                }
            }
            dialog.setOnCancelListener {
                if (!isFinishing) {
                    finish()
                }
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(ProjectImportClickListener(file, config))
        } else {
            ToastUtils.showShortToastRes(activity, R.string.prompt_project_bad)
            finish()
        }
    }

    /**
     * Starts the project import when the dialog's import button is pressed.
     */
    private inner class ProjectImportClickListener(
        private val file: File,
        private val config: AppConfig,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            AsyncUiHelper.launchAsync(v, Dispatchers.Main) {
                launch {
                    val projectDir = try {
                        // Target is a directory named after the app config's name inside the
                        // projects directory; a name escaping that directory throws here.
                        childInside(ProjectStorage.getProjectsDir(), config.name)
                    } catch (e: Exception) {
                        finish()
                        ToastUtils.showShortToast(activity, e.toString())
                        // Leaves the coroutine so nothing is copied after the error is shown.
                        return@launch
                    }
                    importProject(file, projectDir)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri: Uri? = intent?.data
        // Without a data URI there is nothing to import, so the activity closes at once.
        if (uri != null) {
            // Unpack the shared archive into a temporary directory off the UI thread
            object : Thread() {
                override fun run() {
                    super.run()
                    val resolver = contentResolver
                    // Naming the temp directory after the current millisecond time gives each
                    // import its own directory.
                    val tempDir =
                        AppFileUtils.getTempDir(
                            activity,
                            System.currentTimeMillis().toString()
                        )
                    // An unreadable URI, one with no stream or a broken archive ends the activity
                    // with the error text instead of throwing on this thread.
                    try {
                        // A null stream is turned into an exception so it takes the same error
                        // path as a failed unzip.
                        val stream = resolver?.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
                        ZipUtil.unzip(stream, tempDir.absolutePath)
                    } catch (e: Exception) {
                        // finish and the toast are posted to the UI thread because this code runs
                        // on the worker thread.
                        runOnUiThread {
                            finish()
                            ToastUtils.showShortToast(activity, e.toString())
                        }
                        return
                    }
                    // The dialogs are built on the UI thread. The project check comes first, so an
                    // archive holding both app.json and config.json is imported as a project.
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            // app.json marks a project, config.json marks a module
                            if (FileUtils.child(tempDir, "app.json").exists()) {
                                showImportProjectDialog(tempDir)
                            } else if (FileUtils.child(tempDir, "config.json").exists()) {
                                showImportModuleDialog(tempDir)
                            } else {
                                ToastUtils.showShortToastRes(activity, R.string.prompt_project_bad)
                                finish()
                            }
                        }
                    })
                }
            }.start()
        } else {
            finish()
        }
    }

    /**
     * Copies the unpacked module into the IDE module directory under the given name, on the main
     * dispatcher. Both success and failure end the activity, with a success prompt or the error
     * text.
     */
    suspend fun importModule(file: File, name: String) {
        withContext(Dispatchers.Main) {
            try {
                val modulesDir = AppProjectConfig.getIDEModuleDir(activity)
                val newDir = childInside(modulesDir, name)
                LuaUtil.copyDir(file, newDir)
                ToastUtils.showShortToastRes(activity, R.string.prompt_import_success)
                finish()
            } catch (e: Exception) {
                finish()
                ToastUtils.showShortToast(activity, e.toString())
            }
        }
    }

    /**
     * Copies the unpacked project into projectDir on the main dispatcher. If a MainActivity is on
     * the stack, it is told about the new project instead of a toast being shown. Both outcomes
     * finish this activity.
     */
    suspend fun importProject(tempDir: File, projectDir: File) {
        withContext(Dispatchers.Main) {
            try {
                Log.d("fa2", "${tempDir.absolutePath}\n$projectDir")
                LuaUtil.copyDir(tempDir, projectDir)
                val instance =
                    ActivityStackManager.getInstance().findActivity(MainActivity::class.java)
                if (instance == null) {
                    ToastUtils.showShortToastRes(activity, R.string.prompt_import_success)
                } else {
                    instance.onProjectImported(projectDir)
                }
                // Finishes only after the copy and the notice, so errors from either reach the
                // catch below.
                finish()
            } catch (e: Exception) {
                finish()
                ToastUtils.showShortToast(activity, e.toString())
            }
        }
    }
}
