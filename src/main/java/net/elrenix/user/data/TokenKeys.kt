/*
 * Holds the preferences key under which LoginRepository stores the login token.
 */
package net.elrenix.user.data

object TokenKeys {
    @JvmStatic
    val key = "token"
}
