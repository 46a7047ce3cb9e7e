/*
 * Shows one article. It reads an article id from its arguments and asks an ArticleLoader for that
 * article. Through the Listener callbacks it then either renders the returned text as Markdown or
 * shows the error in a toast, and it hides the progress bar in both cases.
 */
package net.elrenix.ui.fragment.manual

import android.os.Bundle
import android.view.View
import net.elrenix.common.util.ViewUtil
import net.elrenix.ui.ReaderFragment
import net.elrenix.util.ToastUtils

/**
 * show article detail
 * the params should be provided with arguments, typical is the article  id
 */
class ArticleDetailFragment: ReaderFragment(), ArticleLoader.Listener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewUtil.setVisible(progressBar, true)
        val arg = arguments
        // getInt gives 0 when the arguments exist but hold no id; the id is null only when there
        // are no arguments at all, and then the loader keeps its default id.
        val id = arg?.getInt(ArgsFactory.ARG_ID)

        val loader = ArticleLoader(requireActivity())
        loader.setListener(this)
        if (id != null) {
            loader.setArticleId(id)
        }
        loader.load()
    }

    override fun onContent(text: String) {
        ViewUtil.setVisible(progressBar, false)
        renderMarkdown(text, true)
    }

    override fun onError(error: String) {
        activity?.runOnUiThread {
            ViewUtil.setVisible(progressBar, false)
            ToastUtils.showShortToast(requireActivity(), error)
        }
    }

    companion object ArgsFactory {
        private const val ARG_ID = "arg_id"
        private const val ARG_TITLE = "arg_title"

        fun createArgs(id: Int, title: String): Bundle {
            return Bundle().apply {
                putInt(ARG_ID, id)
                putString(ARG_TITLE, title)
            }
        }
    }
}
