/*
 * Builds a server address by putting the section type as the last path segment.
 */
package net.elrenix.core.api

/** Addresses of the content server. */
object Urls {
    object Builder {
        /** The About section of the given type: groups, contact, share_content or contribute. */
        @JvmStatic
        fun build(type: String): String = "https://api.appsite.example/api/about/$type"
    }
}
