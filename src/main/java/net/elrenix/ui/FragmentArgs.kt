/*
 * Holds the intent extra key and the integer codes that GeneralActivity reads to pick which
 * fragment FragmentFactory builds.
 */
package net.elrenix.ui

object FragmentArgs {
    @JvmField
    var fragmentCodeKey = "fragment_code_key"

    const val FRAG_ID_ACCOUNT = 1

    const val FRAG_ID_ABOUT = 2

    const val FRAG_ID_README = 3

    const val FRAG_ID_SETTINGS = 4

    const val FRAG_ID_ARTICLE = 5

    const val FRAG_ID_OPEN_SOURCE = 6

    const val FRAG_ID_LOCAL_HISTORY = 7

    const val FRAG_ID_NEW_MODULE = 8

    const val FRAG_ID_API = 9
}
