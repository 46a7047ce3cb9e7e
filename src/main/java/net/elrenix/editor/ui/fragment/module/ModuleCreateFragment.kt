/*
 * Builds a module package from a single Lua file. The fragment reads the file path from its
 * arguments and collects module metadata from text fields. When the create button is pressed, it
 * writes config.json, a copy of the Lua file and, optionally, an _autoload.lua into a temporary
 * directory. It then asks the system for a document to save into, and when that result arrives,
 * the directory held in moduleDir is zipped into another temp file and copied into the chosen
 * document. A create click must come before the result, since moduleDir is only set there.
 */
package net.elrenix.editor.ui.fragment.module

import android.content.Intent
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton

import com.androlua.LuaUtil
import com.google.android.material.textfield.TextInputEditText

import java.io.File
import java.io.IOException
import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.elrenix.R
import net.elrenix.common.ext.AsyncUiHelper
import net.elrenix.common.util.ActivityUtils
import net.elrenix.common.util.FileUtils
import net.elrenix.common.util.JsonUtil
import net.elrenix.common.util.ViewUtil
import net.elrenix.core.util.AppFileUtils
import net.elrenix.core.util.IntentFactory
import net.elrenix.editor.bean.ModuleConfigBean
import net.elrenix.project.ProjectStorage
import net.elrenix.ui.ToolbarFragment
import net.elrenix.util.ToastUtils

class ModuleCreateFragment : ToolbarFragment() {
    /**
     * Path of the Lua file the module is built from, read from the arguments in onViewCreated;
     * while null, the create button stops after validation.
     */
    private var luaFilePath: String? = null

    /**
     * Temporary directory assembled by the create button and read in onActivityResult for export;
     * null until the first create click.
     */
    private var moduleDir: File? = null

    /**
     * Request code passed to startActivityForResult when opening the save-document picker.
     */
    private val requestCode = 5

    /**
     * 检查全部被填写了没有
     *
     * @param editTexts 一堆编辑框
     * @return 都不为空返回true, 否则false
     */
    private fun checkAllFilled(vararg editTexts: TextInputEditText): Boolean {
        // Every field is checked instead of stopping at the first blank one, so each empty field
        // shows its own error at once.
        var allFilled = true
        for (editText in editTexts) {
            val text = editText.text
            // isBlank treats whitespace-only text as empty, so a field holding only spaces also
            // gets the error.
            if (text == null || text.isBlank()) {
                showError(
                    editText,
                    R.string.content_is_empty
                )
                allFilled = false
            }
        }
        return allFilled
    }

    private fun showError(editText: TextInputEditText, msgRes: Int) {
        // The error is set on the enclosing TextInputLayout returned by ViewUtil, not on the edit
        // text itself.
        val layout = ViewUtil.getTextInputLayout(editText)
        layout.error = getString(msgRes)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Work runs on the IO dispatcher through AsyncUiHelper, bound to this fragment's view.
        AsyncUiHelper.launchAsync(requireView(), Dispatchers.IO) {
            val uri = data?.data
            // A cancelled picker delivers no data URI, so this branch shows the export-failed
            // toast.
            if (uri == null) {
                ToastUtils.showToastRes(R.string.prompt_export_failed, ActivityUtils.requireCompatActivity(this@ModuleCreateFragment))
                return@launchAsync
            }
            val outputStream = requireActivity().contentResolver.openOutputStream(uri)
            // If no stream could be opened or no module directory was built, the document just
            // created by the picker is deleted so no empty file is left behind.
            if (outputStream == null || moduleDir == null) {
                outputStream?.close()
                DocumentsContract.deleteDocument(
                    requireActivity().contentResolver,
                    uri
                )
                return@launchAsync
            }
            moduleDir?.let {
                // export switches to IO itself and reports whether the copy succeeded; the toast
                // shown follows that boolean.
                launch {
                    if (export(it, outputStream)) {
                        ToastUtils.showShortToastRes(
                            ActivityUtils.requireCompatActivity(this@ModuleCreateFragment),
                            R.string.message_export_success
                        )
                    } else {
                        ToastUtils.showToastRes(R.string.prompt_export_failed, requireActivity())
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_create_module, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 将自己的标题改为 创建模块
        val bundle = arguments
        // Without the key, luaFilePath stays null and the subtitle is not changed.
        if (bundle != null && bundle.containsKey(MODULE_LUA_FILE_KEY)) {
            luaFilePath = bundle.getString(MODULE_LUA_FILE_KEY)
            // The subtitle shows the path with the projects directory prefix removed, e.g.
            // "<projects>/demo/main.lua" becomes "/demo/main.lua".
            ActivityUtils.requireCompatActivity(this@ModuleCreateFragment).supportActionBar?.subtitle =
                luaFilePath?.replace(ProjectStorage.getProjectsDir().absolutePath, "")
        }
        ActivityUtils.requireCompatActivity(this@ModuleCreateFragment).supportActionBar?.setTitle(R.string.title_create_module)

        val moduleNameEditText: TextInputEditText = view.findViewById(R.id.module_name)
        val displayNameEditText: TextInputEditText = view.findViewById(R.id.module_display_name)
        val authorEditText: TextInputEditText = view.findViewById(R.id.author)
        val versionEditText: TextInputEditText = view.findViewById(R.id.version)
        val descriptionEditText: TextInputEditText = view.findViewById(R.id.description)
        val autoloadSwitch: CompoundButton = view.findViewById(R.id.autoload)

        val createButton: Button = view.findViewById(R.id.create)
        createButton.setOnClickListener {
            if (!checkAllFilled(
                    moduleNameEditText, displayNameEditText, authorEditText, versionEditText, descriptionEditText
                )
            ) {
                return@setOnClickListener
            }
            luaFilePath?.run {
                val luaFile = FileUtils.toFile(this)
                if (!luaFile.exists())
                    return@setOnClickListener

                val moduleConfig = ModuleConfigBean().apply {
                    this.displayName = displayNameEditText.text.toString()
                    this.name = moduleNameEditText.text.toString()
                    this.author = authorEditText.text.toString()
                    this.description = descriptionEditText.text.toString()
                    // The version text is parsed as a Double, e.g. "1.2" becomes 1.2 and later
                    // appears as "1.2" in the exported file name.
                    this.version = versionEditText.text.toString().toDouble()
                    this.exampleList = ArrayList()
                }

                // 创建模块, 并创建config
                moduleDir = AppFileUtils.tempFile(ActivityUtils.requireCompatActivity(this@ModuleCreateFragment))
                // The temp path is created as a directory before config.json is written inside it.
                moduleDir?.mkdirs()
                moduleDir?.run {
                    val config = FileUtils.child(this, "config.json")
                    config?.writeText(JsonUtil.toJson(moduleConfig))
                }

                // 将当前lua文件复制到模块目录
                val entryFile = moduleDir?.let { FileUtils.child(it, luaFile.name) }
                // The copy keeps the original file name, so main.lua ends up as main.lua inside
                // the module directory.
                org.apache.commons.io.FileUtils.copyFile(luaFile, entryFile)

                // 启用autoload时
                if (autoloadSwitch.isChecked) {
                    moduleDir?.run {
                        FileUtils.child(this, "_autoload.lua")
                    }?.also {
                        // The autoload script imports the entry file by module name plus file name
                        // without ".lua"; module "demo" with main.lua gives import"demo.main".
                        it.writeText("""import"${moduleConfig.name}.${luaFile.name.replace(".lua", "")}"""")
                    }
                }

                // 压缩且导出
                val intent = IntentFactory.createDocumentIntent(
                    "*/*",
                    "${moduleConfig.displayName}_${moduleConfig.version}.fam"
                )
                // Zipping and writing happen only after the user picks a target, in
                // onActivityResult.
                startActivityForResult(intent, requestCode)
            }
        }

        luaFilePath?.run {
            val file = FileUtils.toFile(this)
            // The module name field is prefilled from the file name minus ".lua", e.g. main.lua
            // gives "main".
            val name = file.name.replace(".lua", "")
            moduleNameEditText.setText(name)
        }
    }

    private suspend fun export(
        file: File,
        outputStream: OutputStream
    ): Boolean {
        return withContext(Dispatchers.IO) {
            // The new temp file only supplies a target path; LuaUtil.zip writes the archive into
            // its parent directory under its name.
            val tempZipFile = AppFileUtils.tempFile(requireContext())
            LuaUtil.zip(file.absolutePath, tempZipFile.parent, tempZipFile.name)
            try {
                // use closes the output stream whether the copy finishes or throws.
                outputStream.use { org.apache.commons.io.FileUtils.copyFile(tempZipFile, it) }
                true
            } catch (e: IOException) {
                // Only an IOException raised inside this try is turned into false.
                false
            }
        }
    }

    companion object ArgsFactory {
        const val MODULE_LUA_FILE_KEY = "module_lua_file_key"
        /**
         * Builds the arguments bundle that onViewCreated reads under MODULE_LUA_FILE_KEY.
         */
        fun createArguments(filepath: String): Bundle {
            val bundle = Bundle()
            bundle.putString(MODULE_LUA_FILE_KEY, filepath)
            return bundle
        }
    }

}
