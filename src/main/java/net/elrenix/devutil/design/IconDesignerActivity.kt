/*
 * The activity lets the user compose an icon: a rounded card whose background color, corner
 * radius, content size and content (an image or a line of text) are edited through a list of three
 * editor items, two seek bars and several dialogs. Item clicks open a color picker, an image
 * picker dialog whose picks return through onActivityResult, or a text input dialog; image and
 * text content replace each other by toggling visibility. The composed layout is captured as a
 * bitmap, either exported by the save menu as a folder of PNGs at five mipmap densities or, when
 * started for a result, written by the floating button as one PNG whose file URI is returned.
 */
package net.elrenix.devutil.design

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.zhihu.matisse.Matisse
import java.io.File
import net.elrenix.BaseActivity
import net.elrenix.R
import net.elrenix.app.glidesvg.SvgRequestFactory
import net.elrenix.common.util.FileUtils
import net.elrenix.common.util.ViewUtil
import net.elrenix.editor.adapter.EditorItemAdapter
import net.elrenix.editor.storage.EditorItemFactory
import net.elrenix.core.util.AppFileUtils
import net.elrenix.core.util.ThreadSupport
import net.elrenix.editor.bean.EditorItem
import net.elrenix.picker.IconPickerLauncher
import net.elrenix.ui.dialog.ImagePickerDialog
import net.elrenix.ui.dialog.InputDialog
import net.elrenix.ui.view.SeekBar
import net.elrenix.ui.view.colorpicker.ColorPickerConfig
import net.elrenix.ui.view.colorpicker.builder.ColorPickerBuilder
import net.elrenix.ui.view.colorpicker.builder.ColorPickerCallback
import net.elrenix.theme.ThemeManager
import net.elrenix.util.BitmapSaver
import net.elrenix.util.DisplayUtil

/**
 * Activity to design a specified icon
 */
class IconDesignerActivity : BaseActivity(), OnItemClickListener {
    private lateinit var mCoordinator: CoordinatorLayout
    private lateinit var icon: ImageView
    private lateinit var contentText: TextView
    private lateinit var iconLayout: FrameLayout

    /**
     * Current card background color, seeded from the theme color in onCreate and updated by the
     * color picker, which also opens with it preselected and shows it as hex text.
     */
    private var backgroundColor = 0

    private var shadowDirections: List<String>? = null

    private lateinit var iconGroup: CardView
    private lateinit var adapter: EditorItemAdapter
    /**
     * The same list is handed to the adapter, so onItemClick can look up the clicked item by its
     * adapter position.
     */
    private lateinit var listData: ArrayList<EditorItem>

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_icon_designer)
        val floatingButton = findViewById<FloatingActionButton>(R.id.floating_action_button)
        // callingActivity is non-null only when this activity was started for a result, so the
        // return-a-PNG button is shown only in that case.
        if (callingActivity != null) {
            ViewUtil.setVisible(floatingButton, true)
            floatingButton.setOnClickListener {
                // The capture and file write run on a new thread; setResult and finish are posted
                // back to the UI thread so the result is set before the activity closes.
                object : Thread() {
                    override fun run() {
                        checkStoragePermission()
                        val file = AppFileUtils.getOutputFile(this@IconDesignerActivity)
                        BitmapSaver.save(ViewUtil.captureBitmap(iconLayout), file)
                        checkStoragePermission()
                        runOnUiThread {
                            setResult(RESULT_OK, Intent().apply { data = Uri.fromFile(file) })
                            checkStoragePermission()
                            finish()
                        }
                    }
                }.start()
            }
        }
        mCoordinator = findViewById(R.id.coordinator)
        backgroundColor = ThemeManager.getInstance().getThemeColor()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        contentText = findViewById(R.id.text)
        icon = findViewById(R.id.icon)
        iconLayout = findViewById(R.id.icon_layout)
        setSupportActionBar(toolbar)
        shadowDirections = resources.getStringArray(R.array.shadow_direction).toList()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // All three items share type 1 and an empty string, so onItemClick tells them apart only
        // by their title resource, not by their position.
        val setIconItem = EditorItemFactory.create(
            1,
            R.string.label_set_icon,
            R.drawable.ic_add_24dp, ""
        )
        val setTextItem = EditorItemFactory.create(
            1,
            R.string.label_set_content_text,
            R.drawable.ic_short_text_24,
            ""
        )
        val setColorItem = EditorItemFactory.create(
            1,
            R.string.label_set_background_color,
            R.drawable.ic_color_lens_24dp,
            ""
        )
        listData = arrayListOf(setIconItem, setTextItem, setColorItem)
        adapter = EditorItemAdapter(listData)
        iconGroup = findViewById(R.id.icon_group)
        val contentView = findViewById<View>(R.id.content_view)
        val cornerRadiusSeekbar = findViewById<SeekBar>(R.id.corner_radius)
        // The radius is edited in dp, starting at 8 dp and going up to 72 dp.
        cornerRadiusSeekbar.setMaxValue(72)
        cornerRadiusSeekbar.setValue(8)
        cornerRadiusSeekbar.setOnSeekBarChangeListener(object :
            OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: android.widget.SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Reads the custom bar's value in dp rather than the raw progress and converts it
                // to pixels, since CardView.radius is in pixels.
                iconGroup.radius = DisplayUtil.dp2px(cornerRadiusSeekbar.getValue()).toFloat()
            }

            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {}
        })
        val contentSizeSeekBar = findViewById<SeekBar>(R.id.content_size)
        // Content size is edited in dp within 64 to 128, starting at 96.
        contentSizeSeekBar.setMinValue(64)
        contentSizeSeekBar.setMaxValue(128)
        contentSizeSeekBar.setValue(96)
        contentSizeSeekBar.setOnSeekBarChangeListener(
            ContentSizeListener(
                contentView,
                contentSizeSeekBar
            )
        )
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(this)
        // An image passed in the launch intent is shown as the starting icon; icon-library files are SVG.
        if (intent.data != null) {
            checkStoragePermission()
            (if (IconPickerLauncher.isInIconsDir(File(intent.data!!.path!!))) SvgRequestFactory.svgRequest(this) else Glide.with(this).asDrawable())
                .load(intent.data)
                .into(icon)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The item id R.id.save is what onOptionsItemSelected checks to start the export.
        val save = menu?.add(0, R.id.save, 0, R.string.save)
        save?.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_save_white_24)?.apply {
            setTint(
                getColor(R.color.toolbarTextColor)
            )
        })
        save?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The save is started in the background and the call still falls through to the superclass
        // handler.
        if (item.itemId == R.id.save) saveIcon()
        return super.onOptionsItemSelected(item)
    }

    private fun saveIcon() {
        val task = ThreadSupport()
        // The export runs in the task's runnable; the success snackbar is posted through
        // support.call with the name of the created folder.
        task.setRunnable { support, _ ->
            val file = exportIconSet()
            support.call {
                checkStoragePermission()
                Snackbar.make(
                    mCoordinator,
                    getString(R.string.save_success) + " : " + FileUtils.getFileName(file), Snackbar.LENGTH_LONG
                )
                    .show()
            }
        }
        task.start()
    }

    /**
     * Writes the full-size capture as icon.png into a new folder, then scaled copies at 192, 144,
     * 96, 72 and 48 px into mipmap-<density>-v4 subfolders, and returns the folder.
     */
    private fun exportIconSet(): File {
        val bitmap = ViewUtil.captureBitmap(iconLayout)
        // The folder is named by the current time in milliseconds, so each export gets its own
        // folder.
        val dir = FileUtils.child(getIconDir(), System.currentTimeMillis().toString())
        dir.mkdir()
        BitmapSaver.save(bitmap, FileUtils.child(dir, "icon.png"))
        val xxxBitmap = BitmapSaver.scale(bitmap, 192, 192)
        // Formats to folder names such as mipmap-xxxhdpi-v4, the Android launcher-icon folder
        // layout.
        val xxxDir = FileUtils.child(dir, String.format("mipmap-%s-v4", "xxxhdpi"))
        FileUtils.ensureDir(xxxDir)
        BitmapSaver.save(xxxBitmap, FileUtils.child(xxxDir, "icon.png"))
        // Each scaled copy is recycled right after saving to keep at most two bitmaps alive at
        // once.
        xxxBitmap.recycle()
        val xxBitmap = BitmapSaver.scale(bitmap, 144, 144)
        val xxDir = FileUtils.child(dir, String.format("mipmap-%s-v4", "xxhdpi"))
        FileUtils.ensureDir(xxDir)
        BitmapSaver.save(xxBitmap, FileUtils.child(xxDir, "icon.png"))
        xxBitmap.recycle()
        val xBitmap = BitmapSaver.scale(bitmap, 96, 96)
        val xDir = FileUtils.child(dir, String.format("mipmap-%s-v4", "xhdpi"))
        FileUtils.ensureDir(xDir)
        BitmapSaver.save(xBitmap, FileUtils.child(xDir, "icon.png"))
        xBitmap.recycle()
        val hBitmap = BitmapSaver.scale(bitmap, 72, 72)
        val hDir = FileUtils.child(dir, String.format("mipmap-%s-v4", "hdpi"))
        FileUtils.ensureDir(hDir)
        BitmapSaver.save(hBitmap, FileUtils.child(hDir, "icon.png"))
        hBitmap.recycle()
        val mBitmap = BitmapSaver.scale(bitmap, 48, 48)
        val mDir = FileUtils.child(dir, String.format("mipmap-%s-v4", "mdpi"))
        FileUtils.ensureDir(mDir)
        BitmapSaver.save(mBitmap, FileUtils.child(mDir, "icon.png"))
        mBitmap.recycle()
        // The source is recycled only after all five scaled copies were made from it.
        bitmap.recycle()
        return dir
    }

    /**
     * Keeps the content view square by setting its width and height to the same pixel value taken
     * from the seek bar in dp, for example 96 dp becomes dp2px(96) on both sides.
     */
    private class ContentSizeListener(
        private val contentView: View,
        private val contentSizeSeekBar: SeekBar
    ) : OnSeekBarChangeListener {
        override fun onProgressChanged(
            seekBar: android.widget.SeekBar?,
            progress: Int,
            fromUser: Boolean
        ) {
            val layoutParams = contentView.layoutParams
            layoutParams.width = DisplayUtil.dp2px(contentSizeSeekBar.getValue())
            layoutParams.height = DisplayUtil.dp2px(contentSizeSeekBar.getValue())
            // Reassigning layoutParams is what makes the view lay itself out again with the new
            // size.
            contentView.layoutParams = layoutParams
        }

        override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {}
    }

    private fun showColorPicker() {
        val builder = ColorPickerBuilder.newBuilder(this)
        builder.setTitle(R.string.choose_color)
        builder.setColor(backgroundColor)
        builder.setStyle(ColorPickerConfig.ColorPickerStyle.FLOWER)
        builder.setShowAlpha(true)
        builder.setTextColor(ContextCompat.getColor(this, R.color.textColorSecondary))
        builder.setPositiveButton(android.R.string.ok, object :
            ColorPickerCallback {
            override fun onColorSelected(
                pickerBuilder: ColorPickerBuilder?,
                selectedColor: Int,
                allColors: Array<Int>?
            ) {
                // Storing the choice makes the next picker open on this color.
                backgroundColor = selectedColor
                iconGroup.setCardBackgroundColor(selectedColor)
            }
        })
        // The neutral button gets no listener here; after the dialog is created its click handler
        // is replaced with a toggle, so pressing it shows or hides the hex field instead of
        // closing the dialog.
        builder.setNeutralButton(R.string.custom, null)
        builder.setNegativeButton(android.R.string.cancel, null)
        val dialog = builder.create()
        // The dialog's buttons exist only after create, so this must run before getButton.
        dialog.create()
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
            .setOnClickListener(ColorEditToggleListener(builder))
        // Integer.toHexString drops leading zeros, so an opaque color gives eight digits, for
        // example 0xFF2196F3 becomes #ff2196f3, while a color with zero alpha gives fewer.
        builder.editText.setText("#" + Integer.toHexString(backgroundColor))
        // The hex field starts hidden and appears only through the Custom button.
        builder.editText.visibility = View.GONE
        dialog.show()
    }

    private fun getIconDir(): File {
        return AppFileUtils.getDir(this, "myicon")
    }

    override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = listData[position]
        // Branches on the title resource of the clicked item; a position with an unknown title
        // does nothing.
        when {
            item.titleRes == R.string.label_set_background_color -> {
                showColorPicker()
            }
            item.titleRes == R.string.label_set_icon -> {
                val pickerDialog = ImagePickerDialog(this)
                pickerDialog.setTitleRes(R.string.select_icon)
                // onActivityResult treats request code 3 as an icon-library pick loaded as SVG and
                // any other code as a gallery pick read through Matisse.
                pickerDialog.setImageRequestCode(2)
                pickerDialog.setIconRequestCode(3)
                pickerDialog.show()
            }
            item.titleRes == R.string.label_set_content_text -> {
                val inputDialog = InputDialog(this)
                inputDialog.setInputText(contentText.text.toString())
                inputDialog.setPositiveButton(
                    android.R.string.ok,
                    InputDialog.InputCallback { _, input ->
                        contentText.text = input
                        // Text and image content are exclusive: confirming text hides the icon
                        // image.
                        ViewUtil.setVisible(contentText, true)
                        ViewUtil.setVisible(icon, false)
                    }
                )
                inputDialog.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks or results without data leave the current content unchanged.
        if (resultCode == RESULT_OK && data != null) {
            checkStoragePermission()
            // Icon-library files are SVG.
            val builder = (if (requestCode == 3) SvgRequestFactory.svgRequest(this) else Glide.with(this).asDrawable()).load(when (requestCode) {
                3 -> {
                    // Icon-library picks are tinted white, while gallery images have any earlier
                    // tint cleared so their own colors show.
                    icon.imageTintList = DisplayUtil.tintList(Color.WHITE)
                    IconPickerLauncher.getIconFile(data)
                }
                else -> {
                    icon.imageTintList = null
                    // Only the first path returned by Matisse is used.
                    FileUtils.toFile(Matisse.obtainPathResult(data)[0])
                }
            })
            builder.into(icon)
            // Loading an image replaces any text content.
            ViewUtil.setVisible(contentText, false)
            ViewUtil.setVisible(icon, true)
        }
    }

    companion object {
        /**
         * Returns the path of the intent's data URI, or null when the intent carries no data.
         */
        fun getDataPath(intent: Intent): String? {
            return intent.data?.path
        }
    }

    private class ColorEditToggleListener(private val builder: ColorPickerBuilder) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // The decision uses isShown, which is also false while any ancestor view is hidden,
            // not just the field's own visibility.
            builder.editText.visibility =
                if (builder.editText.isShown) View.GONE else View.VISIBLE
        }
    }
}
