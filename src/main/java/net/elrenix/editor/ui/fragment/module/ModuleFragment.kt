/*
 * Lists the module folders under the IDE module directory and lets the user enable each one for
 * the current project, open its readme, or delete it. onViewCreated scans that directory, keeps
 * the modules that report themselves valid, and hands them to an inner adapter together with the
 * project's module-name list. Ticking a box edits that list, and saveProject then pushes the
 * project into the activity-scoped ProjectViewModel and writes its app config as app.json.
 * Deleting a module removes its folder after a confirmation dialog, takes it off the current
 * project and the list, then removes its name from every project's app.json on the IO dispatcher.
 */
package net.elrenix.editor.ui.fragment.module

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.elrenix.R
import net.elrenix.common.ext.AsyncUiHelper
import net.elrenix.common.util.ActivityUtils
import net.elrenix.common.util.FileUtils
import net.elrenix.common.util.JsonUtil
import net.elrenix.core.config.AppConfig
import net.elrenix.core.config.AppProjectConfig
import net.elrenix.common.viewmodel.ProjectViewModel
import net.elrenix.editor.ui.fragment.BaseEditorFragment
import net.elrenix.project.ProjectInfo
import net.elrenix.project.ProjectStorage
import net.elrenix.theme.ThemeManager
import net.elrenix.ui.FragmentArgs
import net.elrenix.ui.GeneralActivity
import net.elrenix.util.ColorUtil
import net.elrenix.util.ToastUtils

class ModuleFragment : BaseEditorFragment() {
    //--------------------------------------------------------------------------
    // 声明
    //------------------------------------- -------------------------------------
    private lateinit var adapter: BaseQuickAdapter<ModuleInfo, BaseViewHolder>
    /**
     * Bound in onViewCreated, so getProjectInfo, saveProject and everything that calls them can
     * only run once the view exists.
     */
    private lateinit var model: ProjectViewModel
    /**
     * Filled from the arguments in onCreate, replaced by saved state when that holds the key, and
     * written back in onSaveInstanceState.
     */
    private var projectDir: String? = null

    /**
     * Returning false leaves every key event for the host to handle.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false

    override fun getViewPager(): ViewPager? = null

    /**
     * Null while the shared view model holds no project, and every caller handles that case.
     */
    private fun getProjectInfo(): ProjectInfo? {
        return model.project.value
    }

    @SuppressLint("RestrictedApi", "CheckResult")
    fun confirmDelete(module: ModuleInfo, deletedCallback: Runnable) {
        val builder = MaterialAlertDialogBuilder(requireActivity())
        builder.setTitle(R.string.title_confirm_delete)
        builder.setMessage(ActivityUtils.requireCompatActivity(this).getString(R.string.message_module_remove, module.config?.displayName))
        builder.setPositiveButton(R.string.delete) { di, i ->
            val config = module.config
            // A module without a config has no folder name, so confirming just closes the dialog
            // and the callback is not run.
            if (config != null) {
                try {
                    val moduleDirectory = AppProjectConfig.getIDEModuleDir(context)
                    // delete the module's folder
                    org.apache.commons.io.FileUtils.deleteDirectory(FileUtils.child(moduleDirectory, config.name))
                    deletedCallback.run()
                } catch (e: Exception) {
                    ToastUtils.showShortToast(ActivityUtils.requireCompatActivity(this), e.toString())
                }
            }
        }
        builder.setNegativeButton(android.R.string.cancel, null)
        // getButton returns a button only after the dialog is shown, so the delete button is
        // recoloured after show().
        val dialog = builder.show()
        val deleteButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        deleteButton?.setTextColor(ActivityUtils.getColor(R.color.lightRed, ActivityUtils.requireCompatActivity(this)))
    }

    //--------------------------------------------------------------------------
    // 生命周期方法
    //------------------------------------- -------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            projectDir = it.getString(PROJECT_DIR)
        }
        // Runs after the arguments are read, so a value restored from saved state replaces the one
        // passed in newInstance.
        readProjectDir(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_module, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(PROJECT_DIR, projectDir)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getEditorHost()?.setToolbarVisible(false)
        readProjectDir(savedInstanceState)
        model = ViewModelProvider(requireActivity()).get(ProjectViewModel::class.java)
        val moduleDirectory = AppProjectConfig.getIDEModuleDir(requireActivity())
        val recyclerView = requireView().findViewById(R.id.recycler_view) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        val modules = ArrayList<ModuleInfo>()
        // listFiles returns null when the directory is missing or unreadable; the list then stays
        // empty and the subtitle shows a count of 0. Plain files are skipped by the filter, and
        // folders whose ModuleInfo is not valid are dropped.
        moduleDirectory.listFiles(ProjectDirectoryFilter)?.forEach {
            ModuleInfo.fromDirectory(it).takeIf { it.isValid }?.let { modules.add(it) }
        }
        ActivityUtils.requireCompatActivity(this).supportActionBar?.subtitle = ActivityUtils.requireCompatActivity(this).getString(R.string.title_number_of_numbers, modules.size)
        // With no loaded project this is null; the checkboxes then all show unchecked, and
        // toggling one only triggers a save.
        val selectedModules = getProjectInfo()?.run {
            // make sure the project has a module list that checked modules can be stored in
            if (appConfig.modules == null) {
                appConfig.modules = ArrayList()
            }
            appConfig.modules
        }
        // The list is given to the constructor as well as to setList, because the delete path
        // removes from moduleList and from the adapter data.
        adapter = ModuleAdapter(modules, selectedModules, R.layout.list_item_module)
        adapter.setList(modules)
        recyclerView.adapter = adapter
    }

    private inner class ModuleAdapter(private val moduleList: ArrayList<ModuleInfo>, private val selectedModules: MutableList<String>?, layoutId: Int) : BaseQuickAdapter<ModuleInfo, BaseViewHolder>(layoutId) {
        @SuppressLint("RestrictedApi", "StringFormatInvalid")
        override fun convert(holder: BaseViewHolder, module: ModuleInfo) {
            // A module with no config gets an empty name here, and that empty string is what the
            // checkbox matching and the cross-project cleanup use.
            val name = module.config?.name ?: ""
            Log.d("fa2", "name:\"${module.config?.name}\"")
            holder.getView<View>(R.id.menu).setOnClickListener { view ->
                @SuppressLint("RestrictedApi") val builder = MenuBuilder(requireActivity())
                val stringList = requireActivity().resources.getStringArray(R.array.module_menu)
                for (string in stringList) {
                    builder.add(string)
                }
                @SuppressLint("RestrictedApi") val menuPopupHelper = MenuPopupHelper(requireActivity(), builder, view)
                builder.setCallback(object : MenuBuilder.Callback {
                    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                        // Only the first entry of module_menu, the delete entry, does anything;
                        // the other entries fall through and close the popup.
                        if (item.title.toString() == stringList[0]) {
                            confirmDelete(module) {
                                // The current project is saved only if its list actually held the
                                // module's moduleName, which avoids a needless write of app.json.
                                if (getProjectInfo()?.run { appConfig?.run { modules?.contains(module.moduleName) } } == true) {
                                    getProjectInfo()?.run { appConfig?.run { modules?.remove(module.moduleName) } }
                                    saveProject()
                                }
                                moduleList.remove(module)
                                // adapterPosition is read when the callback fires, not at bind
                                // time, so it still points at this row even if earlier rows were
                                // removed.
                                adapter.removeAt(holder.adapterPosition)
                                // Other projects may still list the deleted module; their app.json
                                // files are scrubbed off the main thread, for as long as the screen
                                // stays (the row itself is gone).
                                AsyncUiHelper.launchAsync(requireView(), Dispatchers.IO) {
                                    launch {
                                        removeProjectModuleDependency(name)
                                    }
                                }
                                // The subtitle count is taken again from the adapter data, so it
                                // drops by one after each deletion.
                                ActivityUtils.requireCompatActivity(this@ModuleFragment).supportActionBar?.subtitle = ActivityUtils.requireCompatActivity(this@ModuleFragment).getString(R.string.title_number_of_numbers, adapter.data.size)
                            }
                        }
                        return false
                    }

                    override fun onMenuModeChange(menu: MenuBuilder) {}
                })
                menuPopupHelper.show()
            }
            val textView = holder.getView<TextView>(R.id.help)
            // The help link appears only for modules that have a readme; the file path is passed
            // to the readme screen.
            textView.visibility = if (module.readmeExists) View.VISIBLE else View.GONE
            textView.setTextColor(ColorUtil.adjustColor(ThemeManager.getInstance().getThemeColor(), 0.5f))
            textView.setOnClickListener {
                val args = Bundle()
                args.putString("arg_title", module.config?.displayName)
                args.putString("arg_file", module.readmeFile?.absolutePath)
                GeneralActivity.startWithArgs(ActivityUtils.requireCompatActivity(this@ModuleFragment), FragmentArgs.FRAG_ID_README, args)
            }
            val enableCheck = holder.getView<CompoundButton>(R.id.check_view)
            // The recycled holder's listener belongs to the module it showed before, so it is taken
            // off before the box is set. Matches on config name, which falls back to an empty
            // string when the module has no config.
            enableCheck.setOnCheckedChangeListener(null)
            // Example: if selectedModules is ["a"], a row whose config name is "a" is checked and
            // every other row is unchecked.
            enableCheck.isChecked = selectedModules?.contains(name) == true
            enableCheck.setOnCheckedChangeListener { buttonView, isChecked ->
                if (selectedModules != null) {
                    if (isChecked) selectedModules.add(name) else selectedModules.remove(name)
                }
                // Saves on every toggle, so each click rewrites app.json at once.
                saveProject()
            }
            module.config?.let {
                val nameView = holder.getView<TextView>(R.id.name)
                val nameText = SpannableStringBuilder(it.displayName)
                // Only the display name gets the theme colour; the " v<version>" text appended
                // after it keeps the view's default colour.
                nameText.setSpan(ForegroundColorSpan(ThemeManager.getInstance().getThemeColor()), 0, it.displayName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                nameView.text = nameText
                nameView.append(" " + "v" + it.version)
                holder.setText(R.id.description, it.description)
                holder.setText(R.id.author, it.author)
            }
            // The tag is shown only for modules that have an autoload file.
            holder.setGone(R.id.tag, !module.hasAutoloadFile)
        }
    }

    /**
     * A null bundle or a bundle without the key leaves projectDir as it was.
     */
    private fun readProjectDir(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            if (it.containsKey(PROJECT_DIR)) {
                projectDir = it.getString(PROJECT_DIR)
            }
        }
    }

    /**
     * Pushes the project into the shared view model first and then writes it to disk, so both stay
     * in step after each change.
     */
    private fun saveProject() {
        model.updateProjectInfo(getProjectInfo())
        writeAppJson()
    }

    private fun writeAppJson() {
        // The app config is serialized with Gson; with no project, the write below is skipped
        // because appJsonFile is reached through a null-safe call.
        val json = Gson().toJson(getProjectInfo()?.appConfig)
        getProjectInfo()?.appJsonFile?.writeText(json)
    }

    /**
     * Looks at each folder under the projects directory that has an app.json, and rewrites the
     * file only when its module list contains the name. A parse or write failure is shown as a
     * toast for that project and the loop moves on to the next one.
     */
    suspend fun removeProjectModuleDependency(targetModuleName: String) {
        withContext(Dispatchers.IO) {
            ProjectStorage.getProjectsDir().listFiles(ProjectDirectoryFilter)?.forEach { dir ->
                val app = FileUtils.child(dir, "app.json")
                if (app.exists()) {
                    try {
                        JsonUtil.fromJson(app.readText(), AppConfig::class.java).run {
                            modules?.let {
                                if (it.isNotEmpty() && it.contains(targetModuleName)) {
                                    it.remove(targetModuleName)
                                    app.writeText(JsonUtil.toJson(this))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        ToastUtils.showShortToast(ActivityUtils.requireCompatActivity(this@ModuleFragment), e.toString())
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The same key is used for the fragment arguments and for saved instance state.
         */
        private const val PROJECT_DIR = "project_dir"

        /**
         * The directory is stored in the arguments so it survives when the fragment is recreated.
         */
        fun newInstance(projectDir: String): ModuleFragment {
            val fragment = ModuleFragment()
            val args = Bundle()
            args.putString(PROJECT_DIR, projectDir)
            fragment.arguments = args
            return fragment
        }
    }
}
