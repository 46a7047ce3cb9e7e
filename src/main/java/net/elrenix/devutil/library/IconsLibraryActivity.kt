/*
 * Shows an icon library inside a fragment and either hands a tapped icon file back to the caller
 * or offers actions on it: save as PNG, save as SVG, share or open in the designer. A tap goes to
 * ItemClickListener, whose DialogClickListener stores the file in pendingFile and opens a
 * document-creation screen for the save actions. onActivityResult then reads pendingFile and
 * writes the bytes on the IO dispatcher. PNG output and sharing both first render the icon to a
 * 256×256 PNG temp file. All coroutines start from the activity's MainScope.
 */
package net.elrenix.devutil.library

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.View
import android.webkit.MimeTypeMap
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.elrenix.BaseActivity
import net.elrenix.R
import net.elrenix.common.util.FileUtils
import net.elrenix.common.util.IntentUtils
import net.elrenix.core.MyFileProvider
import net.elrenix.core.util.AppFileUtils
import net.elrenix.core.util.IntentFactory
import net.elrenix.picker.IconPickerLauncher
import net.elrenix.devutil.design.IconDesignerActivity
import net.elrenix.util.BitmapSaver
import net.elrenix.util.BitmapScaler
import net.elrenix.util.ToastUtils

/**
 * Coroutines launched here start on the main thread; each suspend function below moves its own
 * work to Dispatchers.IO.
 */
class IconsLibraryActivity : BaseActivity(), CoroutineScope by MainScope() {

  // Icon file kept until the document picker returns its result
  private var pendingFile: File? = null

  /**
   * choiceModeEnabled comes from the launching intent and decides between returning the file and
   * showing the action dialog.
   */
  private class ItemClickListener(
    private val activity: IconsLibraryActivity,
    private val choiceModeEnabled: Boolean
  ) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
      // The adapter's data is treated as the fragment's list of icon files, and position indexes
      // into that list.
      val files: List<File> = adapter.data as List<File>
      val file = files[position]

      if (choiceModeEnabled) {
        // In choice mode the tapped file becomes the activity's result, and the activity closes
        // without showing the dialog.
        activity.setResult(Activity.RESULT_OK, IconPickerLauncher.buildResultIntent(file))
        activity.finish()
      } else {
        MaterialAlertDialogBuilder(activity)
          .setItems(
            activity.resources.getStringArray(R.array.icons_library_action_items),
            DialogClickListener(activity, file)
          )
          .show()
      }
    }

    private class DialogClickListener(
      private val activity: IconsLibraryActivity,
      private val file: File
    ) : DialogInterface.OnClickListener {
      override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        // which is the index into icons_library_action_items: 0 saves as PNG, 1 saves as SVG, 2
        // shares and 3 opens the designer. Any other index does nothing.
        when (which) {
          0 -> {
            // pendingFile has to be set before the request starts, because onActivityResult reads
            // it once the user picks a target document.
            activity.pendingFile = file
            // The suggested name swaps the extension, so "star.svg" is offered as "star.png".
            val intent = IntentFactory
              .createDocumentIntent(
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("png"),
                file.nameWithoutExtension + ".png"
              )
            activity.startActivityForResult(intent, CREATE_PNG_DOCUMENT_REQUEST_CODE)
          }
          1 -> {
            activity.pendingFile = file
            val intent = IntentFactory
              .createDocumentIntent(
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("svg"),
                file.nameWithoutExtension + ".svg"
              )
            activity.startActivityForResult(intent, CREATE_SVG_DOCUMENT_REQUEST_CODE)
          }
          2 -> {
            activity.launch {
              activity.shareSvg(file)
            }
          }
          3 -> {
            val intent = IntentFactory
              .create(activity, IconDesignerActivity::class.java)
            // The designer receives the icon as an ACTION_SEND intent whose data is a file Uri.
            intent.action = Intent.ACTION_SEND
            intent.data = Uri.fromFile(file)
            IntentUtils.startActivity(intent, activity)
          }
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_general)
    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    setSupportActionBar(toolbar)

    // After recreation the fragment manager has restored the fragment: it is added only once.
    val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container_view) as IconLibraryFragment?
      ?: IconLibraryFragment.newInstance()
    if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
      add(R.id.fragment_container_view, fragment)
      show(fragment)
    }.commit()
    val choiceModeEnabled = intent.getBooleanExtra(KEY_CHOICE_MODE_ENABLED, false)
    if (choiceModeEnabled) {
      toolbar.setSubtitle(R.string.select_icon)
    }
    // The listener is attached on every creation, including a restored fragment, because the
    // listener is not part of any saved state.
    fragment.setItemClickListener(
      ItemClickListener(this@IconsLibraryActivity, choiceModeEnabled)
    )
  }

  /**
   * Renders the icon to PNG and exposes it through the FileProvider authority as a content Uri, so
   * the app picked in the chooser can read it.
   */
  suspend fun shareSvg(svgFile: File) = withContext(Dispatchers.IO) {
    val pngFile = renderToTempPng(svgFile)

    val imageUri: Uri = FileProvider.getUriForFile(
      this@IconsLibraryActivity,
      MyFileProvider.getAuthority(this@IconsLibraryActivity),
      pngFile
    )
    ShareCompat.IntentBuilder
      .from(this@IconsLibraryActivity)
      .setStream(imageUri)
      .setType("image/png")
      .startChooser()
  }

  suspend fun writePngToDocument(documentUri: Uri?) {
    withContext(Dispatchers.IO) {
      // With no pending file, nothing is rendered or written.
      val pendingSvgFile = pendingFile ?: return@withContext null
      val pendingPngFile = renderToTempPng(pendingSvgFile)

      copyFileToDocument(pendingPngFile, documentUri)
    }
  }

  private fun renderToTempPng(svgFile: File): File {
    // The bitmap is always 256×256, whatever the size of the source icon.
    val bitmap = BitmapScaler.scale(svgFile, 256, 256)

    // The temp path gets ".png" appended, so PNG renders sit next to the other temp files but with
    // a distinct name.
    val tempFile = FileUtils.createFile(
      AppFileUtils.tempFile(this@IconsLibraryActivity).absolutePath + ".png"
    )
    BitmapSaver.save(bitmap, tempFile)

    // The bitmap is recycled once saved; only the file on disk is used after this point.
    bitmap.recycle()
    return tempFile
  }

  suspend fun copyFileToDocument(file: File?, documentUri: Uri?) =
    withContext(Dispatchers.IO) {
      try {
        val resolver = contentResolver
        // A null documentUri throws here, and the catch below then skips the delete because the
        // Uri is null.
        val outputStream = resolver.openOutputStream(documentUri!!)
        if (outputStream == null) {
          ToastUtils.showShortToast(this@IconsLibraryActivity, "OutputStream is Null")
          // The document the user just created is deleted so that no empty file is left behind.
          DocumentsContract.deleteDocument(contentResolver, documentUri)
          return@withContext
        } else {
          // use closes the stream also when reading or writing throws.
          outputStream.use {
            // The whole file is read into memory and written in one call.
            val byteArray = org.apache.commons.io.FileUtils.readFileToByteArray(file)
            outputStream.write(byteArray)
            outputStream.flush()
          }
        }

        // The success toast is shown only once the bytes are written.
        ToastUtils.showShortToast(this@IconsLibraryActivity, getString(R.string.toast_save_success))
      } catch (e: Exception) {
        // On any failure the error text is shown and the half-written document is removed.
        ToastUtils.showShortToast(this@IconsLibraryActivity,
          String.format("Save File : %s", e.toString())
        )
        e.printStackTrace()
        try {
          if (documentUri != null) {
            DocumentsContract.deleteDocument(contentResolver, documentUri)
          }
        } catch (e2: FileNotFoundException) {
          e2.printStackTrace()
        }
      }
    }

  override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
    super.onActivityResult(requestCode, resultCode, resultData)
    // Cancelled or empty results are ignored, and pendingFile keeps its last value.
    if (resultCode == Activity.RESULT_OK && resultData != null) {
      // The SVG request copies the pending file's bytes unchanged, while the PNG request goes
      // through rendering first.
      if (requestCode == CREATE_SVG_DOCUMENT_REQUEST_CODE) {
        launch {
          copyFileToDocument(this@IconsLibraryActivity.pendingFile, resultData.data)
        }
      } else if (requestCode == CREATE_PNG_DOCUMENT_REQUEST_CODE) {
        launch {
          writePngToDocument(resultData.data)
        }
      }
    }
  }

  companion object {
    private const val KEY_CHOICE_MODE_ENABLED = "choice_mode_enabled"

    /**
     * These codes tell the two save flows apart when their results arrive in onActivityResult.
     */
    private const val CREATE_SVG_DOCUMENT_REQUEST_CODE = 1
    private const val CREATE_PNG_DOCUMENT_REQUEST_CODE = 2

    @JvmStatic
    fun createIntent(context: Context?, enableChoiceMode: Boolean): Intent {
      return Intent().apply {
        putExtra(KEY_CHOICE_MODE_ENABLED, enableChoiceMode)
        setClass(context!!, IconsLibraryActivity::class.java)
      }
    }
  }
}
