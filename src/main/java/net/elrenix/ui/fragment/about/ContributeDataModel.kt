/*
 * Every field has a default, so both classes also get a no-argument constructor, and a missing
 * field stays empty or null.
 */
package net.elrenix.ui.fragment.about

/**
 * Reply of the "contribute" request: the people who contributed.
 */
class ContributeDataModel(val data: List<DataBean>? = null) {
    class DataBean(
        val name: String = "",
        val summary: String = "",
        val url: String? = null,
        val avatar_url: String? = null
    )
}
