/*
 * Lists the user's projects, opens one in the editor on tap, and offers delete and export from a
 * long-press menu. onCreate gets a fragment-scoped ProjectViewModel, and onViewCreated binds the
 * RecyclerView adapter to that view model's projects LiveData, whose observer toggles an empty
 * view and refreshes the adapter. Adding and deleting change the list held by the LiveData in
 * place and post that same list back. Export runs in two steps: the menu stores selectedPosition
 * and asks for a target document with request code 2, then onActivityResult packs that project's
 * directory on the IO dispatcher and copies it into the chosen document.
 */
package net.elrenix.ui.fragment.project

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.app.Activity
import android.provider.DocumentsContract
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androlua.LuaUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.io.IOException
import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.elrenix.R
import net.elrenix.common.ext.AsyncUiHelper
import net.elrenix.core.util.AppFileUtils
import net.elrenix.core.util.IntentFactory
import net.elrenix.util.ToastUtils
import net.elrenix.project.ProjectInfo
import net.elrenix.ui.adapter.ProjectAdapter
import net.elrenix.ui.dialog.CommonDialog
import net.elrenix.ui.fragment.BaseFragment

class ProjectFragment : BaseFragment(), OnItemClickListener {
    private var projectViewModel: ProjectViewModel? = null
    private lateinit var adapter: ProjectAdapter
    private lateinit var mLayout: FrameLayout
    /**
     * Index of the project being exported, saved when the document picker is started and read back
     * in onActivityResult, because the picker result carries no position.
     */
    private var selectedPosition = 0

    @SuppressLint("InflateParams")
    private fun updateEmptyView(showEmptyView: Boolean) {
        // This finds the empty view that an earlier call added, so it is inflated once and after
        // that only shown or hidden.
        val emptyLayout = requireView().findViewById<View>(R.id.empty_view)
        if (showEmptyView) {
            if (emptyLayout == null) {
                val emptyView = requireActivity().layoutInflater
                    .inflate(R.layout.empty_view, null, false)
                mLayout.addView(emptyView)
                val spacing = requireActivity().resources
                    .getDimensionPixelOffset(R.dimen.view_general_spacing)
                // These params exist only because addView gave the parentless inflated view
                // default FrameLayout params, so the margins must be set after adding it.
                val lp =
                    emptyView.layoutParams as FrameLayout.LayoutParams
                lp.setMargins(spacing, spacing, spacing, spacing)
            } else {
                emptyLayout.visibility = View.VISIBLE
            }
        } else {
            if (emptyLayout != null) {
                emptyLayout.visibility = View.GONE
            }
        }
    }

    private fun setupRecyclerView() {
        val recyclerView =
            requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // The adapter holds the list object taken from the LiveData, and add and delete change
        // that same object, so notifyDataSetChanged is enough to show their changes.
        adapter = ProjectAdapter(R.layout.list_item_projects, projectViewModel!!.projects.value)
        projectViewModel!!.projects.observe(viewLifecycleOwner, Observer { projectInfos ->
            updateEmptyView(projectInfos.isEmpty())
            adapter.notifyDataSetChanged()
        })
        adapter.setOnItemClickListener(this)
        recyclerView.adapter = adapter
        // Returning true consumes the long press, so it does not also count as an item click.
        adapter.setOnItemLongClickListener(OnItemLongClickListener { adapter: BaseQuickAdapter<*, *>?, itemView: View, position: Int ->
            showProjectMenu(itemView, position)
            true
        })
    }

    @SuppressLint("RestrictedApi")
    private fun showProjectMenu(view: View, position: Int) {
        val menuBuilder = MenuBuilder(requireActivity())
        val popupHelper = MenuPopupHelper(requireActivity(), menuBuilder, view)
        // Actions are matched by title against this array: entry 0 deletes, entry 1 exports, and
        // other entries do nothing.
        val menuTitles = requireActivity().resources.getStringArray(R.array.projects_menu)
        for (title in menuTitles) {
            menuBuilder.add(title)
        }
        menuBuilder.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                val title = item.title.toString()
                if (title == menuTitles[0]) {
                    showDeleteDialog(position)
                } else if (title == menuTitles[1]) {
                    projectViewModel?.projects?.value?.get(position)?.let {
                        // For example, name "Demo" and versionName "1.0" give the suggested file
                        // name Demo_1.0.fap.
                        val fileName = it.appConfig.name + "_" + it.appConfig.versionName + ".fap"
                        val intent = IntentFactory.createDocumentIntent("*/*", fileName)
                        // Request code 2 is the one onActivityResult handles as an export.
                        startActivityForResult(intent, 2)
                        selectedPosition = position
                    }
                }
                return false
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        })
        popupHelper.show()
    }

    private fun showAddDialog() {
        NewProjectDialog().show(childFragmentManager, null)
    }

    private fun showDeleteDialog(position: Int) {
        CommonDialog(requireActivity()).apply {
            setTitleRes(R.string.tips)
            setMessage(R.string.message_confirm_delete)
            // Deletion runs only after the user confirms with the positive button; cancel just
            // closes the dialog.
            setPositiveButton(R.string.delete, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    deleteProject(position)
                }
            })
            setNegativeButton(R.string.cancel, null)
        }.show()
    }

    private fun openProjectEditor(info: ProjectInfo) {
        val intent: Intent = net.elrenix.editor.ui.activity.EditorActivity.newIntent(
            requireActivity(), info.projectDir.absolutePath
        )
        requireActivity().startActivity(intent)
    }

    /**
     * Removes the project directory from disk first, then drops the entry from the shared list and
     * posts the same list, so the observer updates both the adapter and the empty view.
     */
    private fun deleteProject(position: Int) {
        val projects = projectViewModel!!.projects.value!!
        val info = projects[position]
        LuaUtil.rmDir(info.projectDir)
        projects.removeAt(position)
        projectViewModel!!.projects.postValue(projects)
    }

    fun addProject(dir: File) {
        val project = ProjectInfo(dir)
        // The new project goes in at index 0, so it shows first; if the view model or its list is
        // null, nothing is inserted.
        var projects = projectViewModel?.projects?.value
        projects?.add(0, project)
        projectViewModel?.projects?.postValue(projects)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the project list outlives configuration changes together
        // with the fragment.
        projectViewModel = ViewModelProvider(this).get(
            ProjectViewModel::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_project, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mLayout has to be assigned before the observer is registered, because updateEmptyView
        // adds the empty view to it.
        mLayout = view.findViewById(R.id.layout)
        setupRecyclerView()
    }

    override fun onFloatingActionButtonClick(v: View) {
        showAddDialog()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        openProjectEditor(projectViewModel!!.projects.value!![position])
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a missing result ends here before any progress bar is shown.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // The user picked the target document for an exported project
                2 -> {
                    getMainActivity()?.showProgressBar()
                    // The block runs on Main, so content resolver, snackbar and progress bar calls
                    // stay on the main thread, while export moves the file work to IO.
                    AsyncUiHelper.launchAsync(mLayout, Dispatchers.Main) {
                        val file =
                            projectViewModel?.projects?.value?.get(selectedPosition)?.projectDir
                        if (data.data != null) {
                            val outputStream: OutputStream? =
                                requireActivity().contentResolver.openOutputStream(data.data!!)
                            // Each early exit hides the progress bar that was shown before this
                            // coroutine started.
                            if (outputStream == null || file == null) {
                                // Nothing can be written, so drop the empty document again
                                DocumentsContract.deleteDocument(
                                    requireActivity().contentResolver, data.data!!
                                )
                                getMainActivity()?.hideProgressBar()
                                return@launchAsync
                            }
                            // The child coroutine inherits the Main context, so the result is
                            // reported on the main thread after export returns from IO.
                            launch {
                                if (export(file, outputStream)) {
                                    getMainActivity()?.showSnackbar(
                                        R.string.message_export_success, Snackbar.LENGTH_INDEFINITE
                                    )?.setAction(android.R.string.ok, null)?.show()
                                } else {
                                    ToastUtils
                                        .showToastRes(
                                            R.string.prompt_export_failed,
                                            requireActivity()
                                        )
                                }
                                getMainActivity()?.hideProgressBar()
                            }
                        } else {
                            getMainActivity()?.hideProgressBar()
                        }
                    }
                }
            }
        }
    }

    /**
     * Packs the project directory with LuaUtil.zip into a temporary file from AppFileUtils, then
     * copies that file into the given stream. The use block closes the stream whether the copy
     * finishes or throws. The result is true only when the copy completes, and an IOException from
     * the copy gives false.
     */
    internal suspend fun export(file: File, fileOutputStream: OutputStream): Boolean {
        return withContext(Dispatchers.IO) {
            var result = false
            val tempZipFile = AppFileUtils.tempFile(requireContext())
            LuaUtil.zip(
                file.absolutePath,
                tempZipFile.parent,
                tempZipFile.name
            )
            try {
                fileOutputStream.use { org.apache.commons.io.FileUtils.copyFile(tempZipFile, it) }
                result = true
            } catch (ignored: IOException) {
            }
            result
        }
    }
}
