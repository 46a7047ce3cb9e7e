/*
 * Lists the articles of one category and opens the one that is tapped. The category arrives as a
 * DataBean that setDataBean stores both in a field and, as JSON, in the arguments. onCreate reads
 * it back from the arguments, so it survives the fragment being recreated. onViewCreated hands the
 * bean's article list to ArticleAdapter. onItemClick chooses by the item's type: Markdown articles
 * open a detail page, while link and script articles first fetch their content through
 * ArticleLoader.
 */
package net.elrenix.ui.fragment.manual

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.elrenix.R
import net.elrenix.common.util.IntentUtils
import net.elrenix.core.util.AppFileUtils
import net.elrenix.ui.FragmentArgs
import net.elrenix.ui.GeneralActivity
import net.elrenix.ui.fragment.manual.model.ArticleItemsModel
import net.elrenix.util.CustomTabLauncher
import net.elrenix.util.ToastUtils
import org.apache.commons.io.FileUtils

/**
 * show a article list, with the provided data bean
 */
class ArticleListFragment : Fragment(R.layout.recycler_view), OnItemClickListener {
    private var dataBean: ArticleItemsModel.DataBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gson returns null for null JSON input, so with no arguments dataBean stays null and the
        // list shows nothing.
        dataBean = Gson().fromJson(arguments?.getString(ARG_DATA), ArticleItemsModel.DataBean::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager

        val list = dataBean?.article
        val adapter = ArticleAdapter(R.layout.list_item_simple_text)
        recyclerView.adapter = adapter
        adapter.setList(list)
        adapter.onItemClickListener = this
    }

    /**
     * The JSON copy in the arguments is what onCreate restores from, and it replaces the field set
     * here.
     */
    fun setDataBean(dataBean: ArticleItemsModel.DataBean?) {
        this.dataBean = dataBean
        arguments = Bundle().apply { putString(ARG_DATA, Gson().toJson(dataBean)) }
    }

    internal class ArticleAdapter(resId: Int):
        BaseQuickAdapter<ArticleItemsModel.DataBean.ArticleBean, BaseViewHolder>(resId, null) {

        override fun convert(holder: BaseViewHolder, item: ArticleItemsModel.DataBean.ArticleBean) {
            holder.setText(R.id.text, item.title)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes dataBean's article list, the same list given to the adapter. With
        // no bean or no list, the tap is ignored.
        val item = dataBean?.article?.get(position) ?: return
        // Type "url" fetches the article and treats its content as a web address to open in a
        // custom tab. A null type is handled like "md", and any other type shows an
        // unsupported-type toast.
        when (item.type) {
            "md" -> openArticle(item)
            "url" -> {
                val loader = ArticleLoader(requireContext())
                loader.setArticleId(item.id)
                loader.setListener(object: ArticleLoader.Listener {
                    override fun onError(error: String) {
                        ToastUtils.showToastWithDuration(requireContext(), error)
                    }

                    override fun onContent(text: String) {
                        val launcher = CustomTabLauncher(requireActivity())
                        launcher.url = text
                        launcher.launch()
                    }
                })
                loader.load()
            }
            "lua" -> {
                val loader = ArticleLoader(requireContext())
                loader.setArticleId(item.id)
                loader.setListener(object: ArticleLoader.Listener {
                    override fun onError(error: String) {
                        ToastUtils.showToastWithDuration(requireContext(), error)
                    }

                    override fun onContent(text: String) {
                        // The fetched script text is written to a temporary file, and that file is
                        // what LuaDebugActivity receives.
                        val tempFile = AppFileUtils.tempFile(requireActivity())
                        FileUtils.writeStringToFile(tempFile, text)
                        val intent = LuaDebugActivity.getIntent(requireActivity(), tempFile)
                        IntentUtils.startActivity(intent, requireActivity())
                    }
                })
                loader.load()
            }
            null -> openArticle(item)
            else -> {
                ToastUtils.showToastRes(R.string.toast_unsupported_type, requireContext())
            }
        }
    }

    private fun openArticle(item: ArticleItemsModel.DataBean.ArticleBean) {
        // Passes the id and title as arguments to the detail page that GeneralActivity shows for
        // FRAG_ID_ARTICLE.
        val args = ArticleDetailFragment.ArgsFactory.createArgs(item.id, item.title)
        // page id handled by GeneralActivity
        GeneralActivity.startWithArgs(requireActivity(), FragmentArgs.FRAG_ID_ARTICLE, args)
    }

    private companion object {
        const val ARG_DATA = "arg_data_bean"
    }
}
