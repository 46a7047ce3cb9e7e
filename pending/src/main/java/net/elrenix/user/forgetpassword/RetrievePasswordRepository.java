package net.elrenix.user.forgetpassword;

import androidx.annotation.StringRes;

import i.b0;
import i.d0;
import i.f0;
import i.g0;
import i.v;

import java.io.IOException;

import net.elrenix.R;
import net.elrenix.data.CollectionUtils;
import net.elrenix.network.http.HttpClientProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordRepository {

    private PasswordResult parseResponse(g0 body, @StringRes int successResId) throws IOException, JSONException {
        if (body == null) {
            return error("Request error,responseBody is null");
        }

        String bodyStr = body.A();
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
        b0 client = HttpClientProvider.getClient();
        v.a bodyBuilder = new v.a();
        bodyBuilder.a("email", email);
        bodyBuilder.a("yzm", code);
        v body = bodyBuilder.b();
        d0.a builder = new d0.a();
        builder.a("token", token);
        builder.g(body);
        builder.i("http://api.backend.example/password/set_email");
        d0 request = builder.b();
        try {
            f0 response = client.y(request).c();
            g0 responseBody = response.c();
            return parseResponse(responseBody, R.string.toast_email_send_success);
        } catch (Exception e) {
            e.printStackTrace();
            return error(e.toString());
        }
    }

    public PasswordResult resetPassword(String email, String password, String code) {
        b0 client = HttpClientProvider.getClient();
        v.a bodyBuilder = new v.a();
        bodyBuilder.a("email", email);
        bodyBuilder.a("password", password);
        bodyBuilder.a("yzm", code);
        v formBody = bodyBuilder.b();
        d0.a builder = new d0.a();
        builder.i("http://api.backend.example/password/forget/password");
        builder.g(formBody);
        d0 request = builder.b();
        try {
            f0 response = client.y(request).c();
            g0 responseBody = response.c();
            return parseResponse(responseBody, R.string.toast_reset_password_success);
        } catch (Exception e) {
            return error(e.toString());
        }
    }
}
