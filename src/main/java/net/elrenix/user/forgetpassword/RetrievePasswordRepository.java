/*
 * Performs the two password-recovery requests synchronously and turns each reply into a
 * PasswordResult. sendEmailCode posts the email and the captcha code with the captcha token in a
 * header; resetPassword posts the email, the new password and the mailed code. Both share
 * parseResponse, which treats "status" 0 as success. Every exception becomes a failure result
 * instead of propagating, so callers only check isSuccess; because the calls block, they run on
 * the view model's worker threads.
 */
package net.elrenix.user.forgetpassword;

import androidx.annotation.StringRes;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;

import java.io.IOException;

import net.elrenix.R;
import net.elrenix.data.CollectionUtils;
import net.elrenix.network.http.HttpClientProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordRepository {

    /**
     * A missing "status" is reported separately; otherwise a nonzero status wraps "msg", or the
     * whole body when "msg" is absent. For example, {"status":3,"msg":"code expired"} gives a
     * failure with "The server interrupted the request, message:{\ncode expired\n}". A body that
     * is not JSON throws JSONException, which the callers catch.
     */
    private PasswordResult parseResponse(ResponseBody body, @StringRes int successResId) throws IOException, JSONException {
        if (body == null) {
            return error("Request error,responseBody is null");
        }

        String bodyStr = body.string();
        JSONObject json = new JSONObject(bodyStr);
        if (!json.has("status")) {
            return error("Data corruption,the status code does not exist");
        }
        int status = json.getInt("status");
        String msg = null;
        if (json.has("msg")) {
            msg = json.getString("msg");
        }
        msg = CollectionUtils.firstNonNull(msg, bodyStr);
        body.close();
        if (status == 0) {
            return new PasswordResult(successResId);
        } else {
            return error(
                    String.format("The server interrupted the request, message:{\n%s\n}", msg)
            );
        }
    }

    private PasswordResult error(String msg) {
        return new PasswordResult(msg);
    }

    public PasswordResult sendEmailCode(String email, String token, String code) {
        OkHttpClient client = HttpClientProvider.getClient();
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("email", email);
        // The captcha code goes in the "yzm" field, the same field resetPassword uses for the
        // mailed code.
        bodyBuilder.add("yzm", code);
        FormBody body = bodyBuilder.build();
        Request.Builder builder = new Request.Builder();
        // The header is left out when no token has been received yet.
        if (token != null) {
            builder.addHeader("token", token);
        }
        builder.post(body);
        builder.url("https://api.backend.example/password/set_email");
        Request request = builder.build();
        try {
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            return parseResponse(responseBody, R.string.toast_email_send_success);
        } catch (Exception e) {
            e.printStackTrace();
            return error(e.toString());
        }
    }

    public PasswordResult resetPassword(String email, String password, String code) {
        OkHttpClient client = HttpClientProvider.getClient();
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("email", email);
        bodyBuilder.add("password", password);
        bodyBuilder.add("yzm", code);
        FormBody formBody = bodyBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://api.backend.example/password/forget/password");
        builder.post(formBody);
        Request request = builder.build();
        try {
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            return parseResponse(responseBody, R.string.toast_reset_password_success);
        } catch (Exception e) {
            return error(e.toString());
        }
    }
}
