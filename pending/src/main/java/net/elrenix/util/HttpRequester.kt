package net.elrenix.util

import android.os.Looper
import android.text.TextUtils
import androidx.core.os.HandlerCompat
import com.androlua.LuaApplication
import i.b0
import i.d0
import i.f0
import i.f_2
import i.g0
import i.g_2
import java.io.IOException
import net.elrenix.core.network.OkHttpClientHelper

/**
 * Acts as its own callback for the call started in execute, so listener should be set before
 * execute.
 */
class HttpRequester(type: RequestType) : g_2 {
    enum class RequestType {
        NORMAL, USER
    }

    var url: String = ""
    private val client: b0

    init {
        client = if (type == RequestType.NORMAL) {
            OkHttpClientHelper.getOkHttpClient()
        } else {
            OkHttpClientHelper.getUserOkHttpClient(LuaApplication.getInstance())
        }
    }

    /**
     * A non-empty body is handed to the listener on the main thread, but the empty-body errors are
     * reported on the calling callback thread.
     */
    override fun a(call: f_2, e: f0) {
        val body: g0? = e.c()
        if (body != null) {
            val message = body.A()
            if (!TextUtils.isEmpty(message)) {
                HandlerCompat.createAsync(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        listener?.onSuccess(e, message)
                    }
                })
            } else {
                listener?.onError2("response body is null")
            }
        } else {
            listener?.onError2("response body is null")
        }
        // The response is closed in every branch, after the body has been read into a string.
        e.close()
    }

    /**
     * Network failures are always delivered on the main thread.
     */
    override fun b(call: f_2, e: IOException) {
        HandlerCompat.createAsync(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                listener?.onError2(e.toString())
            }
        })
    }


    fun execute() {
        // An empty url reports an error right away, on the caller's thread, and starts no request.
        if (url.isEmpty()) {
            listener?.onError2("Incomplete parameters")
            return
        }

        val builder = d0.a()
        builder.i(url)
        builder.c()

        val call = client.y(builder.b())
        call.j(this)
    }

    interface Listener {
        fun onError2(error: String)
        fun onSuccess(response: f0, responseBody: String)
    }
    var listener: Listener? = null
}
