/*
 * Every field has a default, so each class has a no-argument constructor; status, msg, data and
 * each article list may be null.
 */
package net.elrenix.ui.fragment.manual.model

/**
 * Reply of the manual's index: categories, each with its articles.
 */
class ArticleItemsModel(val status: Int? = null, val msg: String? = null, val data: List<DataBean>? = null) {
    class DataBean(val categoryTitle: String = "", val article: List<ArticleBean>? = null) {
        /** type is "md", "url", "lua" or null. */
        class ArticleBean(val id: Int = 0, val title: String = "", val type: String? = null)
    }
}
