/*
 * Builds the home screen: three pages in a ViewPager, tied to a bottom navigation bar, plus a
 * floating action button that passes clicks to the fragment on the current page and shows only on
 * the first page. onCreate finds the views, then builds the pager and navigation, then starts a
 * background thread. That thread copies bundled assets when its checks call for it and prunes
 * expired code-cache entries, switching the progress bar through runOnUiThread. When storage
 * permission is missing, the user is shown the agreement flow, which leads into a permission
 * request. Imported project folders are copied in and announced with a snackbar that raises the
 * button while it shows.
 */
package net.elrenix

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Environment
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.androlua.LuaApplication
import com.androlua.LuaUtil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.yanzhenjie.permission.runtime.Permission
import java.io.File
import java.io.IOException
import net.elrenix.common.AgreementModule
import net.elrenix.common.config.AppFusionConfig
import net.elrenix.common.util.ActivityUtils
import net.elrenix.common.util.FileUtils
import net.elrenix.common.util.IntentUtils
import net.elrenix.common.util.ViewUtil
import net.elrenix.core.config.AppProjectConfig
import net.elrenix.core.util.AppFileUtils
import net.elrenix.core.util.AssetUtils
import net.elrenix.picker.browser.FileBrowserDialog
import net.elrenix.project.ProjectInfo
import net.elrenix.project.ProjectStorage
import net.elrenix.data.Model
import net.elrenix.data.ModelStore
import net.elrenix.editor.ui.activity.EditorActivity
import net.elrenix.editor.ui.activity.uiselector.TemplateManager
import net.elrenix.ui.adapter.PageFragmentAdapter
import net.elrenix.ui.dialog.CommonDialog
import net.elrenix.ui.fragment.BaseFragment
import net.elrenix.ui.fragment.market.MarketFragment
import net.elrenix.ui.mine.MineFragment
import net.elrenix.ui.fragment.project.ProjectFragment
import net.elrenix.util.DisplayUtil
import net.elrenix.util.InstallStateChecker
import net.elrenix.util.InstallStateChecker.InstallState
import net.elrenix.util.NavBinder
import net.elrenix.util.PrefsHolder
import net.elrenix.util.ToastUtils
import net.elrenix.util.ZipUtils

/**
 * Every lateinit view field is assigned in onCreate by findViewById, so any method that reads one
 * must run after that point.
 */
class MainActivity : BaseActivity() {
    lateinit var viewPager: ViewPager
    lateinit var bottomNavigationView: BottomNavigationView
    /**
     * Nullable, yet showProgressBar and hideProgressBar dereference it with !!, so both need the
     * assignment that onCreate makes before startBackgroundTasks.
     */
    private var progressBar: ProgressBar? = null
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var mFloatingActionButton: FloatingActionButton
    lateinit var mProjectFragment: ProjectFragment
    /**
     * Set once in onCreate; the startup thread copies it to a local and uses it to decide whether
     * the core files are copied again.
     */
    private var installState: InstallState? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Kept so that onDestroy can interrupt the startup thread.
     */
    private var startupThread: Thread? = null
    /**
     * Indexes match ViewPager positions because the same list is handed to the adapter, which is
     * how the button's click finds the current page's fragment.
     */
    private var mFragments: ArrayList<BaseFragment> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        // No fragments are restored: the pager shows the pages createFragmentList makes, which
        // mFragments and mProjectFragment point at (restored ones would stand in for them unseen).
        super.onCreate(null)
        // An extra launcher start (ACTION_MAIN with CATEGORY_LAUNCHER) of an activity that is not
        // its task's root finishes at once, before analytics, views or threads are set up.
        if (!isTaskRoot) {
            intent?.let {
                val action = it.action
                if (it.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN == action
                ) {
                    finish()
                    return
                }
            }
        }

        // Analytics and crash reporting collection are switched on at every creation.
        firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        Firebase.crashlytics.setCrashlyticsCollectionEnabled(true)

        // Must come before startBackgroundTasks, whose thread reads installState.
        installState = InstallStateChecker.determine(this)

        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        // These views must be found before setupFloatingActionButton, which reads
        // mFloatingActionButton and posts work on bottomNavigationView.
        coordinatorLayout = findViewById(R.id.coordinator)
        mFloatingActionButton = findViewById(R.id.floating_action_button)
        bottomNavigationView = findViewById(R.id.nav_view)
        progressBar = findViewById(R.id.progress_horizontal)

        setupFloatingActionButton()

        // Assigns viewPager, which NavBinder needs on the next statement.
        setupViewPager()

        // The menu ids are given in the same order as the pages from createFragmentList: project,
        // market, mine.
        NavBinder.bindNavigation(
            viewPager,
            bottomNavigationView,
            R.id.navigation_project,
            R.id.navigation_market,
            R.id.navigation_mine
        )

        startBackgroundTasks()

        checkUserAgreement()

        clearTemporaryFiles()

        initSettings()
    }

    private fun initSettings() {
        ActivityUtils.runInBackground { }
    }

    private fun setupViewPager() {
        viewPager = findViewById(R.id.view_pager)
        val adapter = PageFragmentAdapter(supportFragmentManager, createFragmentList())
        viewPager.adapter = adapter
        // With three pages and a limit of 3, every page stays within the limit of every other
        // page, so all three fragments are kept once created.
        viewPager.offscreenPageLimit = 3
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Position 0 is the ProjectFragment, the only page on which the button is shown.
                if (position == 0) {
                    mFloatingActionButton.show()
                } else {
                    mFloatingActionButton.hide()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun startBackgroundTasks() {
        startupThread = object : Thread() {
            override fun run() {
                val oldState = installState
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        showProgressBar()
                    }
                })
                // All three checks are made before any copying, and together they decide at the
                // end whether the thread pauses.
                val needUpdateFusionProjects = AppFusionConfig.shouldCopyFusionProjects()
                val manager = TemplateManager.getInstance()
                val needUpdateTemplates = manager.needsUpdate()
                // Core files are copied again on a first install or an update, and also on any
                // launch where the core APK file is missing (the exists check below).
                val needUpdateCore =
                    oldState == InstallState.UPDATED || oldState == InstallState.FIRST_INSTALL

                if (needUpdateFusionProjects) {
                    try {
                        // The version key is written only when the copy did not throw; a failure
                        // is printed and the thread goes on to the next step.
                        val fusionDir = AppFusionConfig.getFusionDir(LuaApplication.getInstance())
                        AssetUtils.copyAssetDir("assets/fusionproject", fusionDir.absolutePath)
                        LuaApplication.getInstance().setSharedData(AppFusionConfig.FUSION_PROJECTS_VERSION_KEY, AppFusionConfig.FUSION_PROJECTS_VERSION)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                if (needUpdateTemplates) {
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            showProgressBar()
                        }
                    })

                    try {
                        // Unpacks the bundled templates archive into the template library
                        // directory, then stores the template version only if that did not throw.
                        val libraryDir = TemplateManager.getInstance().libraryDir
                        ZipUtils.copyAssetZip("templates.zip", libraryDir.absolutePath)
                        LuaApplication.getInstance().setSharedData(TemplateManager.VERSION_KEY, TemplateManager.VERSION)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                if (needUpdateCore || !AppFusionConfig.getCoreApkFile(activity).exists()) {
                    try {
                        val destApkFile = AppFusionConfig.getCoreApkFile(activity)
                        // Copies the core APK, then the lua asset folder, then the modules
                        // archive. An IOException at any step skips the steps after it.
                        LuaUtil.assetsToSD(
                            activity,
                            "app.apk",
                            destApkFile.absolutePath
                        )
                        val app = LuaApplication.getInstance()
                        AssetUtils.copyAssetDir("lua", app.mdDir)
                        val destDir = AppProjectConfig.getIDEModuleDir(activity)
                        ZipUtils.copyAssetZip("modules.zip", destDir.absolutePath)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                // Cache pruning runs only when the code cache directory exists.
                val cachePath = AppFusionConfig.getCodeCacheDir(activity)
                if (FileUtils.exists(cachePath)) {
                    val store = ModelStore()
                    val models = store.getModels()
                    var changed = false
                    val nowTime = System.currentTimeMillis()
                    // Off by default; when on, models whose source file is gone are removed from
                    // the store.
                    val strongCleanup = ActivityUtils.getPreferences(activity)
                        .getBoolean("strong_cleanup", false)
                    val removedModels = mutableListOf<Model>()
                    for (model in models) {
                        // Source file is gone: collect its cache for deletion when strong cleanup is on
                        if (!FileUtils.toFile(model.file).exists() && strongCleanup) {
                            // The removed model is kept so its files can be deleted after the
                            // loop, and continue skips the timestamp check for it.
                            removedModels.add(store.removeModel(FileUtils.toFile(model.file)))
                            continue
                        }
                        // An explicit iterator lets entries be removed during the loop without a
                        // ConcurrentModificationException.
                        val iterator = model.list.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            // Entries without a timestamp are always kept.
                            val itemTime = item.timestamp ?: continue
                            val difference = nowTime - itemTime.toLong()
                            try {
                                val cacheTime =
                                    ActivityUtils.getPreferences(activity).getString(
                                        "code_cache_time",
                                        "-114514"
                                    )
                                // When the preference is unset or equals the given default, no
                                // entry is ever expired.
                                if (cacheTime == "-114514" || cacheTime == null) {
                                    continue
                                }
                                // difference and cacheTime are both in milliseconds. For example,
                                // with cacheTime "86400000", an item older than one day is removed. A
                                // value that is not a number throws NumberFormatException, which
                                // is swallowed, so the item is kept.
                                if (difference > cacheTime.toLong()) {
                                    iterator.remove()
                                    changed = true
                                }
                            } catch (ignored: java.lang.Exception) {
                            }
                        }
                    }
                    // The store is saved only when an entry expired. removedModels is empty unless
                    // strong cleanup removed something.
                    if (changed) store.saveModels(models)
                    FileUtils.deleteAll(removedModels)
                }

                // The 800 ms pause runs only when at least one copy was needed. An interrupt, such
                // as the one from onDestroy, ends it early and is printed.
                if (needUpdateFusionProjects || needUpdateTemplates || needUpdateCore) {
                    try {
                        sleep(800)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }

                // The progress bar is hidden whichever steps failed, because every failure above
                // is caught.
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        hideProgressBar()
                    }
                })
                super.run()
            }
        }
        startupThread?.start()
    }

    private fun requestStoragePermission() {
        // When storage is denied, a dialog offers to open the app's permission settings page;
        // cancel just closes it.
        val denied: com.yanzhenjie.permission.Action<List<String>> =
            object : com.yanzhenjie.permission.Action<List<String>> {
                override fun onAction(permissions: List<String>) {
                    MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.tips)
                        .setMessage(R.string.dialog_message_permission_denied_nerver)
                        .setPositiveButton(android.R.string.ok,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    com.yanzhenjie.permission.AndPermission.with(this@MainActivity).runtime().setting()
                                        .start(0)
                                }
                            })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                }
            }
        // Only a denied callback is registered, so a grant produces no further action here.
        val request = com.yanzhenjie.permission.AndPermission.with(this)
            .runtime()
            .permission(Permission.Group.STORAGE)
        request.onDenied(denied)
        request.start()
    }

    private fun setupFloatingActionButton() {
        adjustFabMargin()
        mFloatingActionButton.setSupportImageTintList(
            ColorStateList.valueOf(
                ContextCompat.getColor(this, android.R.color.white)
            )
        )
        mFloatingActionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // currentItem indexes mFragments directly; isAdded skips a fragment that is not
                // yet attached.
                val fragment: BaseFragment = mFragments[viewPager.currentItem]
                if (fragment.isAdded) {
                    fragment.onFloatingActionButtonClick(v)
                }
            }
        })
    }

    private fun adjustFabMargin() {
        // Posted so that bottomNavigationView has been laid out; before layout its height reads 0.
        // For example, with a 168 px bar and dp2px(16) giving 48, the bottom margin becomes 216
        // px.
        bottomNavigationView.post(object : Runnable {
            override fun run() {
                val params = mFloatingActionButton.layoutParams as CoordinatorLayout.LayoutParams
                params.bottomMargin = bottomNavigationView.height + DisplayUtil.dp2px(16)
                mFloatingActionButton.layoutParams = params
            }
        })
    }

    private fun showAgreementDialog(dialog: CommonDialog) {
        // Not cancelable, so the user must accept or refuse.
        dialog.setCancelable(false)
        val message = activity.getString(R.string.message_agreement_confirm)
        // The string's two placeholders are filled with the terms and privacy pages. fromHtml
        // turns them into links, and LinkMovementMethod makes those links clickable.
        val formatted = message.format(
            "http://www.toolkit.example/docs/terms.html",
            "http://www.toolkit.example/docs/privacy.html"
        )
        dialog.setMessage(ActivityUtils.fromHtml(formatted))
        dialog.messageView.setMovementMethod(LinkMovementMethod.getInstance())
        dialog.setNegativeButton(
            R.string.label_refuse
        ) { _: DialogInterface?, _: Int ->
            val warningDialog = CommonDialog(activity)
            warningDialog.setTitleRes(R.string.title_warm_tips)
            warningDialog.setCancelable(false)
            warningDialog.setMessage(R.string.message_refuse_user_agreement)
            warningDialog.setNegativeButton(
                R.string.label_exit
            ) { _: DialogInterface?, _: Int ->
                warningDialog.dismiss()
                dialog.dismiss()
                activity.finish()
            }
            warningDialog.setPositiveButton(
                R.string.label_i_see
            ) { _: DialogInterface?, _: Int ->
                warningDialog.dismiss()
                dialog.show()
            }
            warningDialog.show()
        }
        dialog.setTitle(R.string.title_warm_tips)
        // The size is given in pixels from a dimension resource, so TypedValue.COMPLEX_UNIT_PX
        // keeps it from being scaled a second time.
        dialog.titleView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.font_size_title2).toFloat()
        )
        ViewUtil.setPaddingTop(dialog.recyclerView, DisplayUtil.dp2px(8))
        ViewUtil.setPaddingTop(dialog.titleView, DisplayUtil.dp2px(14))
        ViewUtil.setPaddingBottom(dialog.titleView, DisplayUtil.dp2px(10))
        ViewUtil.setPaddingBottom(dialog.messageView, DisplayUtil.dp2px(16))
    }

    private fun clearTemporaryFiles() {
        // The temp directory is removed on its own thread, which is not stored and so is not
        // interrupted by onDestroy.
        object : Thread() {
            override fun run() {
                super.run()
                val file = AppFileUtils.getTempDir(activity)
                if (file.exists()) {
                    LuaUtil.rmDir(file)
                }
            }
        }.start()
    }

    private fun createFragmentList(): List<Fragment> {
        // A fresh list is built on each call, and mProjectFragment is reassigned to match the new
        // first page.
        mFragments = arrayListOf()
        mProjectFragment = ProjectFragment()
        mFragments.add(mProjectFragment)
        mFragments.add(MarketFragment())
        mFragments.add(MineFragment())
        return mFragments
    }

    fun hideProgressBar() {
        progressBar!!.visibility = View.GONE
    }

    fun onProjectImported(dir: File) {
        // The new folder is added to the project list. The snackbar's Open action starts
        // EditorActivity with the folder's absolute path.
        mProjectFragment.addProject(dir)
        showSnackbar(R.string.prompt_import_success, Snackbar.LENGTH_LONG)
            .setAction(R.string.label_open, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent =
                        EditorActivity.newIntent(
                            activity,
                            dir.absolutePath
                        )
                    IntentUtils.startActivity(intent, activity)
                }
            })
            .show()
    }

    fun showProgressBar() {
        progressBar!!.visibility = View.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Interrupting cuts the startup thread's 800 ms sleep short if it is waiting there.
        startupThread?.interrupt()
        startupThread = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_import) {
            // Import is offered only with storage permission. The browser starts and is rooted at
            // external storage, and the filter lets only directories be listed.
            if (com.yanzhenjie.permission.AndPermission.hasPermissions(
                    this,
                    Permission.Group.STORAGE
                )
            ) {
                val dialog =
                    FileBrowserDialog.newInstance(
                        Environment.getExternalStorageDirectory().absolutePath,
                        Environment.getExternalStorageDirectory().absolutePath
                    )
                dialog.show(supportFragmentManager, "import")
                dialog.setFileFilter { file -> file.isDirectory }
                // The click listener is set on a later main-thread pass, after show has been
                // called.
                mFloatingActionButton.post {
                    dialog.onFileClickListener = object : FileBrowserDialog.FileClickListener {
                        override fun onFileClick(file: File) {
                            // The folder is copied into the projects dir, where the list is read from.
                            if (ProjectInfo(file).isValid()) {
                                // The target directory is named after the chosen folder's name.
                                val dir = ProjectStorage.getProjectDir(file.name)
                                LuaUtil.copyDir(file, dir)
                                onProjectImported(dir)
                            } else ToastUtils.showShortToastRes(activity, R.string.prompt_project_bad)
                            // The dialog closes after any click, whether the folder was valid or
                            // not.
                            dialog.dismiss()
                        }
                    }
                }
            } else {
                ToastUtils.showToastRes(
                    R.string.message_not_storage_permission,
                    this
                )
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("WrongConstant")
    fun checkUserAgreement() {
        val agreementPreference =
            PrefsHolder.prefs.boolean("agreement_confirm_key")
        val isPermissionGranted = com.yanzhenjie.permission.AndPermission.hasPermissions(
            activity,
            Permission.Group.STORAGE
        )

        // The agreement flow runs only when storage is not granted. Once permission exists,
        // nothing here is shown, whatever the saved agreement flag holds.
        if (!isPermissionGranted) {
            val module = AgreementModule.create(
                this,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Accepting saves the agreement flag and goes straight on to the
                        // permission request.
                        agreementPreference.set(true)
                        requestStoragePermission()
                    }
                })
            module.show()
            // The custom agreement text and layout are applied only while the flag is still false.
            if (!agreementPreference.get()) {
                showAgreementDialog(module.dialog)
            }
        }
    }

    fun showSnackbar(messageRes: Int, duration: Int): Snackbar {
        // Captured by the callback so that onDismissed takes off exactly the height that onShown
        // added.
        var anchorOffset = 0
        val snackbar = Snackbar.make(coordinatorLayout, messageRes, duration)
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                if (anchorOffset != 0) {
                    val params =
                        mFloatingActionButton.layoutParams as CoordinatorLayout.LayoutParams
                    params.bottomMargin -= anchorOffset
                }
            }

            override fun onShown(sb: Snackbar?) {
                super.onShown(sb)
                val params =
                    mFloatingActionButton.layoutParams as CoordinatorLayout.LayoutParams
                // For example, a 144 px snackbar raises the button's bottom margin by 144, and
                // onDismissed later subtracts the same 144.
                params.bottomMargin += sb!!.view.height
                anchorOffset = sb.view.height
            }
        })
        snackbar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_FADE
        // Anchoring to the navigation bar puts the snackbar above it instead of over it.
        snackbar.anchorView = bottomNavigationView
        return snackbar
    }
}
