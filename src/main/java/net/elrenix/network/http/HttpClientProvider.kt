/*
 * One lazily built OkHttp client whose interceptor may move requests to another base URL. The
 * system property is read on every request, so a change applies from the next call. getUserClient
 * derives a client from it and adds the saved token.
 */
package net.elrenix.network.http

import android.content.Context
import androidx.preference.PreferenceManager
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * The one OkHttp client of the app. When the system property "net.elrenix.api" holds a base URL,
 * every request for one of the app's servers goes to that base with the same path and query.
 */
object HttpClientProvider {
    const val API_PROPERTY = "net.elrenix.api"
    private val API_HOSTS = setOf(
        "api.backend.example", "api.service.example", "api.appsite.example", "www.app.example", "www.toolkit.example"
    )

    private val sharedClient: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(Interceptor { redirect(it) }).build()
    }

    private fun redirect(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val base = System.getProperty(API_PROPERTY)
        // The request passes unchanged when the property is unset or empty, or when its host is
        // not in API_HOSTS.
        if (base.isNullOrEmpty() || request.url().host() !in API_HOSTS) return chain.proceed(request)
        val query = request.url().encodedQuery()?.let { "?$it" } ?: ""
        // Trailing slashes are cut from the base because the encoded path starts with one: base
        // "B/", path "/v1/list" and query "page=2" give "B/v1/list?page=2". A malformed base makes
        // HttpUrl.get throw.
        val url = HttpUrl.get(base.trimEnd('/') + request.url().encodedPath() + query)
        return chain.proceed(request.newBuilder().url(url).build())
    }

    @JvmStatic
    fun getClient(): OkHttpClient = sharedClient

    /** Sends the stored login token in the Authorization header. */
    @JvmStatic
    fun getUserClient(context: Context): OkHttpClient = sharedClient.newBuilder().addInterceptor(Interceptor { chain ->
        val token = PreferenceManager.getDefaultSharedPreferences(context).getString("token", "")
        // This interceptor is added after the redirect one, so it sees the already moved request.
        // The token is read from preferences on each request, so a new login takes effect at once,
        // and an empty token sends no header.
        val request = chain.request()
        chain.proceed(if (token.isNullOrEmpty()) request else request.newBuilder().header("Authorization", token).build())
    }).build()
}
