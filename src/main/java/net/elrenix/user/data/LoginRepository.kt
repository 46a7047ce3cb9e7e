/*
 * Signs users in through a LoginDataSource: login trades credentials for a TokenBean, stores its
 * msg as the token, then fetches the user JSON with that token and parses it with Gson into
 * UserInfo. The token is kept in preferences under TokenKeys.key, so the companion's getToken and
 * setToken work without an instance. logout and refreshUserInfo post the resulting UserInfo, which
 * may be null, on the EventBus UserInfo channel. create keeps and returns a single instance.
 */
package net.elrenix.user.data

import android.util.Log
import com.google.gson.Gson
import net.elrenix.event.EventBus
import net.elrenix.user.data.model.TokenBean
import net.elrenix.user.data.model.UserInfo
import net.elrenix.util.PrefsHolder

/**
 * Class that requests authentication and user information from the data source and
 * keeps the login token in the preferences.
 */

class LoginRepository private constructor(private val dataSource: LoginDataSource){

    /**
     * An Error from the data source is returned unchanged. The token is stored before the user
     * fetch, so it stays stored even if that fetch or the parsing fails.
     */
    fun login(username: String?, password: String?) : Result<*>{
        var result: Result<*> = dataSource.login(username, password)
        var info: UserInfo? = null
        if (result is Result.Success<*>) {
            result.data ?.let {
                it as TokenBean
                val token = it.msg
                token?.let {
                    storeToken(it)
                    val jsonUser = dataSource.fetchUser(it)
                    Log.d("fa2", "$jsonUser")
                    info = Gson().fromJson(jsonUser, UserInfo::class.java)
                }
            }
            // info is still null if data or the token was null or Gson returned null, and then the
            // Success becomes an Error.
            result = info?.let {
                Result.Success(info)
            } ?: Result.Error(Exception("Failed to obtain user information."))
        }
        return result
    }

    fun logout() {
        // Storing an empty value makes getToken return null afterwards.
        setToken("")
        dataSource.reset()
        val noUser : UserInfo? = null
        EventBus.getInstance().channel(UserInfo::class.java).post(noUser)
    }

    fun refreshUserInfo() {
        // With no stored token nothing is fetched and null is posted. Whatever Gson returns,
        // including null, is posted, so subscribers must accept null.
        val jsonUser = getToken()?.let { dataSource.fetchUser(it) }
        Log.d("fa2", "$jsonUser")
        val info : UserInfo? = Gson().fromJson(jsonUser, UserInfo::class.java)
        EventBus.getInstance().channel(UserInfo::class.java).post(info)
    }


    private fun storeToken(token: String?) {
        if (token != null) {
            setToken(token)
        }
    }


    companion object {
        @Volatile
        private var instance : LoginRepository? = null

        fun getToken() : String? {
            val store = PrefsHolder.prefs
            val token =  store.string(TokenKeys.key).get()
            // An empty stored value is mapped to null, so callers need only a null check.
            return if (token == "") null else token
        }

        fun setToken(token: String) {
            val store = PrefsHolder.prefs
            return store.string(TokenKeys.key).set(token)
        }

        @JvmStatic
        fun create(dataSource: LoginDataSource) : LoginRepository? {
            // Later calls return the first instance and ignore their dataSource argument.
            if (instance == null) {
                instance =  LoginRepository(dataSource)
            }
            return instance
        }
    }
}
