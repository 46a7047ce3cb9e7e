/*
 * Runs an asynchronous GET through an OkHttp client picked by request type, and reports the result
 * to a listener. The requester is itself the OkHttp callback, so url and listener should be set
 * before execute.
 */
package net.elrenix.util

import android.os.Looper
import android.text.TextUtils
import androidx.core.os.HandlerCompat
import com.androlua.LuaApplication
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Call
import okhttp3.ResponseBody
import okhttp3.Callback
import java.io.IOException
import net.elrenix.network.http.HttpClientProvider

class HttpRequester(type: RequestType) : Callback {
    enum class RequestType {
        NORMAL, USER
    }

    var url: String = ""
    private val client: OkHttpClient

    init {
        // USER requests use a client that HttpClientProvider builds from the application instance.
        client = if (type == RequestType.NORMAL) {
            HttpClientProvider.getClient()
        } else {
            HttpClientProvider.getUserClient(LuaApplication.getInstance())
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body: ResponseBody? = response.body()
        if (body != null) {
            // The whole body is read as text on OkHttp's callback thread, before any hop to the
            // main thread.
            val message = body.string()
            if (!TextUtils.isEmpty(message)) {
                // Success and network failure are posted to the main looper.
                HandlerCompat.createAsync(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        listener?.onSuccess(response, message)
                    }
                })
            } else {
                // An empty body is reported directly on the callback thread, without posting.
                listener?.onError("response body is null")
            }
        } else {
            listener?.onError("response body is null")
        }
        response.close()
    }

    override fun onFailure(call: Call, e: IOException) {
        HandlerCompat.createAsync(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                listener?.onError(e.toString())
            }
        })
    }


    fun execute() {
        // A missing url is reported at once on the caller's thread, and no call is made.
        if (url.isEmpty()) {
            listener?.onError("Incomplete parameters")
            return
        }

        val builder = Request.Builder()
        builder.url(url)
        builder.get()

        val call = client.newCall(builder.build())
        call.enqueue(this)
    }

    interface Listener {
        fun onError(error: String)
        fun onSuccess(response: Response, responseBody: String)
    }
    /**
     * The listener is read when a callback runs, so a later assignment affects responses still
     * pending.
     */
    var listener: Listener? = null
}
