/*
 * Describes a module directory on disk. fromDirectory points configFile, autoloadFile and
 * readmeFile at config.json, _autoload.lua and README.md inside it, records whether the readme
 * exists, and parses the config. A module is valid only when its config parses and has a non-null
 * name, which then becomes moduleName.
 */
package net.elrenix.editor.ui.fragment.module

import java.io.File

import net.elrenix.common.util.FileUtils
import net.elrenix.common.util.JsonUtil
import net.elrenix.editor.bean.ModuleConfigBean

class ModuleInfo {
    var configFile: File? = null
    var autoloadFile: File? = null

    /**
     * @return 模块的config
     */
    var config: ModuleConfigBean? = null
    /**
     * Stays false when the config is missing, unreadable, malformed or has no name.
     */
    var isValid = false
    var readmeFile: File? = null
    var readmeExists = false

    /**
     * @return 模块名
     */
    var moduleName: String = ""

    fun setDirectory(directory: File?) {}

    /**
     * @return 是否具有autoload文件
     */
    val hasAutoloadFile: Boolean
        get() = autoloadFile != null && autoloadFile!!.isFile && autoloadFile!!.exists()

    companion object Factory {
        /**
         * 根据模块目录创建ModuleInfo
         *
         * @param file 模块目录
         * @return ModuleInfo
         */
        fun fromDirectory(file: File): ModuleInfo {
            val info = ModuleInfo()
            info.configFile = FileUtils.child(file, "config.json")
            info.setDirectory(file)
            info.autoloadFile = FileUtils.child(file, "_autoload.lua")
            info.readmeFile = FileUtils.child(file, "README.md")
            info.readmeExists = info.readmeFile?.exists() ?: false
            info.configFile?.let {
                // Any exception while reading or parsing is swallowed, leaving isValid false and
                // moduleName empty.
                try {
                    info.config = JsonUtil.fromJson(it.readText(),
                            ModuleConfigBean::class.java)
                    if (info.config?.name != null) {
                        info.isValid = true
                        // A config named "demo" gives moduleName "demo"; without a name it stays
                        // "".
                        info.moduleName = info.config?.name ?: ""
                    }
                } catch (ignored: Exception) {
                }
            }
            return info
        }
    }
}
