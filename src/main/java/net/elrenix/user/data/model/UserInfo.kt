package net.elrenix.user.data.model

/**
 * Data class that captures user information for logged in users retrieved from LoginRepository
 */
data class UserInfo(
    val status : Int,
    val data: UserPayload?
    )
