/*
 * Fetches an image captcha in two asynchronous steps: a token request, then an image request that
 * sends the token in a "token" header. The token and decoded bitmap, or an error text, go to one
 * registered listener. Both OkHttp callbacks run off the main thread and pass every outcome
 * through a handler on the main looper, so listener methods run on the main thread. The token is
 * kept between calls, so after the first success fetchImage goes straight to the image request.
 * setListener must be called before fetchToken, which does nothing while no listener is set.
 */
package net.elrenix.user.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import androidx.core.os.HandlerCompat;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;

import java.io.IOException;

import net.elrenix.data.CollectionUtils;
import net.elrenix.network.http.HttpClientProvider;
import net.elrenix.util.BitmapSaver;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaDataSource{

    /**
     * Async handler on the main looper; createAsync makes its posted messages asynchronous, so
     * synchronization barriers do not hold them back.
     */
    private final Handler handler;
    /**
     * Token from the last successful token request; it stays null until then, and fetchImage falls
     * back to fetchToken while it is null.
     */
    private String token;


    public CaptchaDataSource(Context context) {
        handler = HandlerCompat.createAsync(context.getMainLooper());
    }

    /**
     * The single receiver of results; dispatchError and dispatchImage call it without a null
     * check, so it must stay set while requests are in flight.
     */
    private CaptchaListener listener;

    private void dispatchError(String msg){
        listener.onError(msg);
    }

    private void dispatchImage(String token,Bitmap bitmap){
        listener.onImage(token,bitmap);
    }

    /**
     * Called from OkHttp callback threads; posting makes the listener run only on the main thread.
     */
    private void postError(String msg){
        handler.post(()->dispatchError(msg));
    }

    private void postImage(String token,Bitmap bitmap){
        handler.post(()->dispatchImage(token,bitmap));
    }

    public static CaptchaDataSource create(Context context) {
        return new CaptchaDataSource(context);
    }

    public interface CaptchaListener {
        void onError(String msg);
        void onImage(String token,Bitmap bitmap);
    }

    /**
     * Parses the token reply as JSON with an integer "status". Status 0 means the message is the
     * token, which is stored and immediately used to call fetchImage; any other status posts the
     * message as an error. A missing "status" or a body that is not JSON throws JSONException,
     * which is reported with the raw body appended.
     */
    private Callback tokenCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody body = response.body();
            if (body == null) {
                postError("responseBody==null");
                return;
            }
            String bodyStr=body.string();
            try {
                JSONObject json = new JSONObject(bodyStr);
                int status = json.getInt("status");
                String msg = null;
                if (json.has("msg")) {
                    msg = json.getString("msg");
                }
                // When "msg" is absent, the raw body is embedded in a fallback sentence; for
                // example, a body of {"status":1} gives "Sorry, The image captcha request
                // failed.\nData :{{"status":1}}".
                msg= CollectionUtils.firstNonNull(msg,String.format("Sorry, The image captcha request failed.\nData :{%s}",bodyStr));
                if (status == 0) {
                    token = msg;
                    fetchImage();
                } else {
                    postError(msg);
                }
                body.close();
            } catch (JSONException e) {
                e.printStackTrace();
                postError(e.toString()+"\njson:"+bodyStr);
            }

        }

        @Override
        public void onFailure(Call call, IOException e) {
            postError(e.toString());
        }
    };

    /**
     * Decodes the image body into a bitmap and posts it together with the current token. When
     * decoding returns null, nothing is posted, so the listener gets neither an image nor an error
     * for that request.
     */
    private final Callback imageCallback=new Callback(){

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody body = response.body();
            if(body==null){
                postError(String.format("Sorry, request failed, message:{\n%s\n}","response body is null"));
                return;
            }
            Bitmap bitmap = BitmapSaver.decodeStream(body.byteStream());
            Log.d("fa2",String.valueOf(bitmap));
            if (bitmap != null) {
                postImage(token,bitmap);
            }
            body.close();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            postError(e.toString());
        }
    };

    /**
     * Starts the token-then-image chain; it returns silently when no listener is set, so no
     * request is made.
     */
    public void fetchToken() {
        if(listener==null){
            return;
        }
        OkHttpClient client = HttpClientProvider.getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(getTokenUrl());
        builder.get();
        client.newCall(builder.build()).enqueue(tokenCallback);
    }

    /**
     * With no token yet, this delegates to fetchToken, whose callback calls back here once a token
     * arrives, so one call still ends in a single image request.
     */
    public void fetchImage() {
        if (token == null) {
            fetchToken();
            return;
        }
        OkHttpClient client = HttpClientProvider.getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(getImagesUrl());
        builder.addHeader("token", token);
        builder.get();
        Call call = client.newCall(builder.build());
        call.enqueue(imageCallback);
    }

    public void setListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public String getImagesUrl(){
        return "https://api.backend.example/api/images";
    }

    public String getTokenUrl(){
        return "https://api.backend.example/api/token";
    }
}
