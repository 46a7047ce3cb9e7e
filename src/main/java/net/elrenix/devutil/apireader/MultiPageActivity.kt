/*
 * Base activity for screens that page through content with a ViewPager2 under a toolbar and a
 * MagicIndicator tab strip. onCreate inflates the shared layout, installs the toolbar as the
 * action bar and looks up the views. A subclass then calls setupIndicator with its page titles,
 * which colors the indicator from the accent color and links it to the pager.
 */
package net.elrenix.devutil.apireader

import android.os.Bundle
import android.view.Menu
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.viewpager2.widget.ViewPager2
import net.elrenix.BaseActivity
import net.elrenix.R
import net.elrenix.util.ColorUtil
import net.elrenix.core.ui.indicator.IndicatorController
import net.lucode.hackware.magicindicator.MagicIndicator

abstract class MultiPageActivity : BaseActivity() {

    /**
     * Set in onCreate, so setupIndicator must run after super.onCreate, or these lateinit fields
     * throw.
     */
    lateinit var toolbar: Toolbar
    lateinit var viewPager: ViewPager2
    lateinit var indicator: MagicIndicator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mutilpage_general)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val bar: ProgressBar = findViewById(R.id.progressbar)
        viewPager = findViewById(R.id.view_pager)
        indicator = findViewById(R.id.indicator)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    fun setupIndicator(list: List<String>) {
        val controller = IndicatorController(
            this,
            viewPager,
            list.toTypedArray(),
            3
        )
        val accentColor = ContextCompat.getColor(this, R.color.colorAccent)
        controller.setSelectedColor(accentColor)
        // The unselected color is derived from the accent color by ColorUtil.adjustColor with
        // factor 0.5.
        controller.setNormalColor(ColorUtil.adjustColor(accentColor, 0.5f))
        // Alpha 20 of 255 makes this list's one color the accent at about 8% opacity.
        controller.setColors(
            mutableListOf(
                ColorUtils.setAlphaComponent(
                    accentColor,
                    20
                )
            )
        )
        controller.attachTo(indicator)
        IndicatorController.bindViewPager2(
            viewPager,
            indicator
        )
    }
}
