package net.elrenix.user.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import androidx.core.os.HandlerCompat;

import i.b0;
import i.d0;
import i.f0;
import i.f_2;
import i.g0;
import i.g_2;

import java.io.IOException;

import net.elrenix.data.CollectionUtils;
import net.elrenix.network.http.HttpClientProvider;
import net.elrenix.util.BitmapSaver;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaDataSource{

    private final Handler handler;
    private String token;


    public CaptchaDataSource(Context context) {
        handler = HandlerCompat.createAsync(context.getMainLooper());
    }

    private CaptchaListener listener;

    private void dispatchError(String msg){
        listener.onError(msg);
    }

    private void dispatchImage(String token,Bitmap bitmap){
        listener.onImage(token,bitmap);
    }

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

    private g_2 captchaCallback = new g_2() {
        @Override
        public void a(f_2 call, f0 response) throws IOException {
            g0 body = response.c();
            if (body == null) {
                postError("responseBody==null");
                return;
            }
            String bodyStr=body.A();
            try {
                JSONObject json = new JSONObject(bodyStr);
                int status = json.getInt("status");
                String msg = null;
                if (json.has("msg")) {
                    msg = json.getString("msg");
                }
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
        public void b(f_2 call, IOException e) {
            listener.onError(e.toString());
        }
    };

    private final g_2 imageCallback=new g_2(){

        @Override
        public void a(f_2 call, f0 response) throws IOException {
            g0 body = response.c();
            if(body==null){
                postError(String.format("Sorry, request failed, message:{\n%s\n}","response body is null"));
                return;
            }
            Bitmap bitmap = BitmapSaver.decodeStream(body.c());
            Log.d("fa2",String.valueOf(bitmap));
            if (bitmap != null) {
                postImage(token,bitmap);
            }
            body.close();
        }

        @Override
        public void b(f_2 call, IOException e) {
            postError(e.toString());
        }
    };

    public void fetchToken() {
        if(listener==null){
            return;
        }
        b0 client = HttpClientProvider.getClient();
        d0.a builder = new d0.a();
        builder.i(getTokenUrl());
        builder.c();
        client.y(builder.b()).j(captchaCallback);
    }

    public void fetchImage() {
        b0 client = HttpClientProvider.getClient();
        d0.a builder = new d0.a();
        builder.i(getImagesUrl());
        builder.a("token", token);
        builder.c();
        f_2 call = client.y(builder.b());
        call.j(imageCallback);
    }

    public void setListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public String getImagesUrl(){
        return "http://api.backend.example/api/images";
    }

    public String getTokenUrl(){
        return "http://api.backend.example/api/token";
    }
}
