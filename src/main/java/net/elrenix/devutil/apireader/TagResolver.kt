/*
 * Picks a string resource ID to tag a class with, or returns -1 when none applies. resolveTag
 * first checks whether the class is an annotation or an interface. Next it walks CLASS_TAG_MAP in
 * insertion order, looking for a listed supertype. Only if that finds nothing does it scan
 * NAME_TAG_MAP for a substring of the class name. In both maps the first matching entry wins, so
 * entry order decides overlaps.
 */
package net.elrenix.devutil.apireader

import android.animation.TypeEvaluator
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.widget.Adapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.ScrollView
import android.widget.Spinner
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import net.elrenix.R

object TagResolver {
  /**
   * Keys are arrays compared by identity, so each put adds a separate entry. mutableMapOf keeps
   * insertion order, so narrower types must come before their supertypes; for example, a CheckBox
   * matches CompoundButton before Button.
   */
  private val CLASS_TAG_MAP = mutableMapOf<Array<Class<*>>, Int>().apply {
    put(
      arrayOf(Spinner::class.java),
      R.string.tag_spinner
    )

    put(
      arrayOf(CompoundButton::class.java),
      R.string.tag_compoundbutton
    )

    put(
      arrayOf(Adapter::class.java, RecyclerView.Adapter::class.java, PagerAdapter::class.java),
      R.string.tag_adapter
    )

    put(
      arrayOf(ScrollView::class.java, NestedScrollView::class.java),
      R.string.tag_scrollview
    )

    put(
      arrayOf(Dialog::class.java),
      R.string.tag_dialog
    )

    put(
      arrayOf(EditText::class.java),
      R.string.tag_edit_text
    )

    put(
      arrayOf(Button::class.java, ImageButton::class.java),
      R.string.tag_button
    )

    // Listed before ViewGroup, so a RecyclerView gets the list tag rather than the view group tag.
    put(
      arrayOf(RecyclerView::class.java, ListView::class.java),
      R.string.tag_list_widget
    )

    put(
      arrayOf(Drawable::class.java),
      R.string.tag_drawable
    )

    put(
      arrayOf(Bitmap::class.java),
      R.string.tag_bitmap
    )

    put(
      arrayOf(ViewGroup::class.java),
      R.string.tag_view_group
    )

    // View comes after every View subtype entry, so it catches widgets that no earlier entry
    // matched.
    put(
      arrayOf(View::class.java),
      R.string.tag_view
    )

    // Animation & Animator
    put(
      arrayOf(Animation::class.java),
      R.string.tag_animation
    )

    put(
      arrayOf(Interpolator::class.java, TypeEvaluator::class.java),
      R.string.tag_animation_interpolator
    )

    // Layout Manager
    put(
      arrayOf(RecyclerView.LayoutManager::class.java),
      R.string.tag_recycler_layout_manager
    )
  }

  /**
   * Matched by case-sensitive substring of the fully qualified name, so ContextCompat gets the
   * compat tag, while a package segment such as util does not match Util.
   */
  private val NAME_TAG_MAP = mutableMapOf<Array<String>, Int>().apply {
    put(
      arrayOf("Util", "Utils", "Helper"),
      R.string.tag_util_class
    )

    put(
      arrayOf("Compat"),
      R.string.tag_compat_class
    )

    put(
      arrayOf("PopupWindow"),
      R.string.tag_popup_window
    )

    put(
      arrayOf("FileProvider"),
      R.string.tag_file_provider
    )

    put(
      arrayOf("DatePicker"),
      R.string.tag_date_picker
    )

    put(
      arrayOf("DateFormat"),
      R.string.tag_date_format
    )

    put(
      arrayOf("UiManager"),
      R.string.tag_ui_manager
    )

    put(
      arrayOf("Glide"),
      R.string.tag_glide
    )
  }

  @Suppress("DEPRECATION")
  fun resolveTag(target: Class<*>): Int {
    return when {
      // Annotation types also report isInterface as true, so this check must come first.
      target.isAnnotation -> {
        R.string.tag_annotation
      }
      target.isInterface -> {
        R.string.tag_interface
      }
      else -> {
        var tagResId = -1
        try {
          for (key in CLASS_TAG_MAP.keys) {
            for (clazz in key) {
              if (clazz.isAssignableFrom(target)) {
                tagResId = CLASS_TAG_MAP.getValue(key)
                // This break leaves only the inner loop, and the check below stops the outer one.
                break
              }
            }
            if (tagResId != -1) {
              break
            }
          }
        } catch (e: Exception) {
          Log.d("TagResolver", e.toString())
        }
        // Also reached after a logged exception, since tagResId is still -1 then.
        if (tagResId == -1) {
          for (key in NAME_TAG_MAP.keys) {
            for (nameString in key) {
              if (target.name.contains(nameString)) {
                return NAME_TAG_MAP.getValue(key)
              }
            }
          }
        }
        tagResId
      }
    }
  }
}
