package net.elrenix.user.data.model

/**
 * Reply of the login calls: status 0 on success, and msg then holds the auth token.
 */
class TokenBean(val status: Int = 0, val msg: String? = null)
