package net.elrenix.user.data.model

/**
 * The user record in UserInfo: name, email, group and avatar URL. value is the email, label the name.
 */
class UserPayload(val uname: String? = null, val email: String? = null, val groupId: Int = 0,
                  val groupName: String? = null, val avatar: String? = null)  {
    val value: String?
        get() {
            return email
        }

    val label: String?
        get() {
            return uname
        }
}
