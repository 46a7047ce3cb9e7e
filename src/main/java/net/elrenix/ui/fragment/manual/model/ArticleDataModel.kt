/*
 * Defaults give a no-argument constructor; data and content may be null.
 */
package net.elrenix.ui.fragment.manual.model

/**
 * Reply for one article: its content.
 */
class ArticleDataModel(val status: Int = 0, val data: DataBean? = null) {
    class DataBean(val content: String? = null)
}
