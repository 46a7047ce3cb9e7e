package net.elrenix.user.data;

import com.google.gson.Gson;

import i.b0;
import i.d0;
import i.f0;
import i.f_2;
import i.g0;
import i.g_2;
import i.v;

import java.io.IOException;

import net.elrenix.network.http.HttpClientProvider;
import net.elrenix.user.data.model.TokenBean;
import net.elrenix.validation.FormValidator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles authentication w/ login credentials and retrieves user information.
 */
public class LoginDataSource implements g_2 {

    public LoginDataSource() {
    }

    private Result loginByEmail(String email, String password) throws IOException, JSONException {
        b0 client= HttpClientProvider.getClient();
        v.a bodyBuilder = new v.a();
        bodyBuilder.a("email", email);
        bodyBuilder.a("password", password);
        d0.a requestBuilder = new d0.a();
        requestBuilder.i("http://api.backend.example/api/email_login");
        requestBuilder.g(bodyBuilder.b());
        f0 response;
        try {
            response = client.y(requestBuilder.b()).c();
        } catch (Exception e) {
            return new Result.Error(new LoginFailedException(LoginFailedException.TYPE_REQUEST, e.toString()));
        }
        return parseLoginResponse(response);
    }

    private Result loginByUsername(String username, String password) throws IOException, JSONException {
        b0 client = HttpClientProvider.getClient();
        d0.a builder = new d0.a();
        v.a requestBody = new v.a();
        requestBody.a("uname", username);
        requestBody.a("password", password);
        builder.g(requestBody.b());
        builder.i("http://api.backend.example/api/uname_login");
        f0 response;
        try {
            response = client.y(builder.b()).c();
        } catch (Exception e) {
            return  new Result.Error(new LoginFailedException(LoginFailedException.TYPE_REQUEST,e.toString()));
        }
        return parseLoginResponse(response);
    }

    private Result parseLoginResponse(f0 response) throws IOException, JSONException {
        g0 body = response.c();
        if (body == null) {
            return new Result.Error(new LoginFailedException(LoginFailedException.TYPE_REQUEST,"response body is null"));
        }
        String bodyString = body.A();
        JSONObject json = new JSONObject(bodyString);
        int status = json.getInt("status");
        String msg = bodyString;
        if (json.has("msg")) {
            msg = json.getString("msg");
        }
        body.close();
        if (status != 0) {
            return new Result.Error(new LoginFailedException(LoginFailedException.TYPE_LOGIN_ERROR,msg));
        } else {
            Gson gson = new Gson();
            return new Result.Success<>(gson.fromJson(bodyString,TokenBean.class));
        }
    }

    /**
     * 获取用户信息
     * @return json
     */
    public String fetchUser(String token) {
        b0 client = HttpClientProvider.getClient();
        d0.a builder = new d0.a();
        builder.i("http://api.backend.example/user/get_user");
        builder.a("Authorization",token);
        d0 request = builder.b();
        f0 response = null;
        try {
            response = client.y(request).c();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response == null) {
            return null;
        }
        g0 body = response.c();
        String result = null;
        try {
            result = body.A();
        } catch (IOException e) {
            e.printStackTrace();
        }
        response.close();
        return result;
    }

    public Result login(String account,String password) {
        try {
            FormValidator.AccountType type = FormValidator.resolveAccountType(account);
            if (type == FormValidator.AccountType.EMAIL) {
                return loginByEmail(account, password);
            } else {
                return loginByUsername(account, password);
            }
        } catch (Exception e) {
            return new Result.Error(new IOException("Error logging in", e));
        }
    }

    @Override
    public void a(f_2 call, f0 response) {

    }

    @Override
    public void b(f_2 call, IOException e) {

    }

    public void reset() {

    }

    public static class LoginFailedException extends Exception{
        /**
         * 请求异常
         */
        static String TYPE_REQUEST = "Request";
        /**
         * 登录错误
         */
        static String TYPE_LOGIN_ERROR = "LoginError";

        String type;

        String msg;

        public LoginFailedException(String type, String msg) {
            this.type = type;
            this.msg = msg;
        }

        @Override
        public String toString() {
            return "LoginFailedException{" +
                    "Error Type = '" + type + '\'' +
                    ",Message = '" + msg + '\'' +
                    '}';
        }
    }

}
