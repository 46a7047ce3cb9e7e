/*
 * Fetches one article by id and reports its content or an error to a single Listener. Callers set
 * the id and the listener, then call load. load issues an HTTP request with this loader as the
 * requester's listener. onSuccess parses the response body and forwards either the content or an
 * error message.
 */
package net.elrenix.ui.fragment.manual

import android.content.Context
import com.google.gson.Gson
import okhttp3.Response
import net.elrenix.R
import net.elrenix.ui.fragment.manual.model.ArticleDataModel
import net.elrenix.util.HttpRequester
import net.elrenix.util.ToastUtils

class ArticleLoader(
    private val context: Context): HttpRequester.Listener {
    /**
     * Stays 0 unless setArticleId is called before load; the value goes into the request's query.
     */
    private var articleId: Int = 0

    private var listener: Listener? = null

    fun load() {
        val url = "https://api.appsite.example/api/article/list?id=$articleId"
        val requester = HttpRequester(HttpRequester.RequestType.NORMAL)
        requester.url = url
        requester.listener = this
        requester.execute()
    }

    fun setArticleId(articleId: Int) {
        this.articleId = articleId
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onSuccess(response: Response, data: String) {
        try {
            val model = Gson().fromJson(data, ArticleDataModel::class.java) // throws
            // Content is passed on only when status is 0 and both data and content are non-null.
            // Every other case reports the load-failed string, and a parse exception reports its
            // own text.
            if (model.status == 0) {
                val dataBean = model.data
                if (dataBean != null) {
                    val content = dataBean.content
                    if (content != null) {
                        listener?.onContent(content)
                        return
                    }
                }
            }
            listener?.onError(context.getString(R.string.toast_load_failed))
            return
        } catch (t: Exception) {
            listener?.onError(t.toString())
        }
    }

    override fun onError(error: String) {
        listener?.onError(error)
    }



    interface Listener {
        fun onContent(text: String)
        fun onError(error: String)
    }
}
