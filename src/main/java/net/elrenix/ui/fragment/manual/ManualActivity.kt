/*
 * Shows the manual as one pager page per article category. onCreate wires the toolbar, the
 * progress bar, the ViewPager2 and an adapter over the shared fragments list, then requests the
 * category table. onSuccess parses the table, and showArticles adds an ArticleListFragment for
 * each category and builds the tab indicator from the category titles. Failures show a toast and
 * put a load-failed subtitle in the toolbar.
 */
package net.elrenix.ui.fragment.manual

import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import okhttp3.Response
import net.elrenix.BaseActivity
import net.elrenix.R
import net.elrenix.common.util.ViewUtil
import net.elrenix.core.ui.indicator.IndicatorController
import net.elrenix.ui.adapter.FragmentListAdapter
import net.elrenix.ui.fragment.manual.model.ArticleItemsModel
import net.elrenix.util.ColorUtil
import net.elrenix.util.HttpRequester
import net.elrenix.util.ToastUtils
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * A ViewPager2 activity that shows manual articles
 */
class ManualActivity : BaseActivity(), HttpRequester.Listener {
    /**
     * Shared with FragmentListAdapter. Pages appear only after items are added here and the
     * adapter is notified.
     */
    private val fragments = ArrayList<Fragment>()

    private var adapter: FragmentListAdapter? = null
    private lateinit var viewPager2: ViewPager2
    private lateinit var indicator: MagicIndicator

    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mutilpage_general)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.title_manual)
        setSupportActionBar(toolbar)

        progressBar = findViewById(R.id.progressbar)
        ViewUtil.setVisible(progressBar, true)

        indicator = findViewById(R.id.indicator)
        viewPager2 = findViewById(R.id.view_pager)
        viewPager2.isUserInputEnabled = true

        val pagerAdapter = FragmentListAdapter(this, fragments)
        this.adapter = pagerAdapter
        viewPager2.adapter = pagerAdapter

        loadArticles()
    }

    private fun createFragment(bean: ArticleItemsModel.DataBean): Fragment {
        val fragment = ArticleListFragment()
        fragment.setDataBean(bean)
        return fragment
    }

    private fun loadArticles() {
        val url = "https://api.appsite.example/api/article/list_table"
        val requester = HttpRequester(HttpRequester.RequestType.NORMAL)
        requester.url = url
        requester.listener = this
        requester.execute()
    }

    /**
     * Titles and fragments are collected in the same order, so tab i matches page i.
     */
    private fun showArticles(list: List<ArticleItemsModel.DataBean>) {
        val titles = ArrayList<String>()
        for (bean in list) {
            titles.add(bean.categoryTitle)
            fragments.add(createFragment(bean))
            // The inserted position is the bean's index in the list. For a three-category list
            // this notifies positions 0, 1 and 2, one at a time.
            adapter?.notifyItemInserted(list.indexOf(bean))
        }
        setupIndicator(titles)
    }

    private fun setupIndicator(list: List<String>) {
        // bind view pager
        val indicatorController = IndicatorController(
            this, viewPager2, list.toTypedArray(), 3)
        val color = ContextCompat.getColor(this, R.color.indicatorTitleColor)
        indicatorController.setSelectedColor(color)
        indicatorController.setNormalColor(ColorUtil.adjustColor(color, 0.7f))

        val colors = ArrayList<Int>()
        // An alpha of 25 out of 255 makes the single extra color about 10% opaque, a faint tint of
        // the title color.
        colors.add(ColorUtils.setAlphaComponent(color, 25))
        indicatorController.setColors(colors)
        indicatorController.attachTo(indicator)

        IndicatorController.bindViewPager2(viewPager2, indicator)
    }

    override fun onSuccess(response: Response, data: String) {
        ViewUtil.setVisible(progressBar, false)
        try {
            val model = Gson().fromJson(data, ArticleItemsModel::class.java)
            // Only status 0 with a non-empty data list leads to pages. Otherwise the server's msg
            // is shown as a toast, or a fixed text when msg is null.
            if (model.status != null && model.status == 0) {
                val articles = model.data
                if (articles != null && articles.isNotEmpty()) {
                    return showArticles(articles)
                }
            }
            if (model.msg != null) {
                onLoadFailed()
                ToastUtils.showToastWithDuration(this, model.msg)
            } else {
                onLoadFailed()
                ToastUtils.showToastWithDuration(this, "load error")
            }
        } catch (t: Exception) {
            // A parse exception only shows its text in a toast; the subtitle is left unchanged.
            ToastUtils.showToastWithDuration(this, t.toString())
        }
    }

    /**
     * The subtitle change inside onLoadFailed and the hiding of the progress bar are both posted
     * to the UI thread.
     */
    override fun onError(error: String) {
        ToastUtils.showToastWithDuration(this, error)
        onLoadFailed()
        runOnUiThread {
            ViewUtil.setVisible(progressBar, false)
        }
    }

    /** Says in the toolbar that the manual could not be loaded. */
    private fun onLoadFailed() = runOnUiThread { supportActionBar?.setSubtitle(R.string.toast_load_failed) }
}
