package net.elrenix.user.data.model

/**
 * Both getters always throw NullPointerException, so reading value or label never yields a string.
 */
class UserPayload  {
    val value: String
        get() {
            throw NullPointerException()
        }

    val label: String
        get() {
            throw NullPointerException()
        }
}
