/*
 * Logs a user in synchronously, choosing an email or username endpoint by the account format, and
 * wraps the outcome in a Result. Success carries a TokenBean parsed from the reply; Error carries
 * a LoginFailedException or an IOException. Both login paths post form fields and share
 * parseLoginResponse, which reads the JSON "status" to decide between the two. fetchUser
 * separately reads the user JSON as a string, with the token in an Authorization header. Every
 * network call uses execute and blocks, so callers must run these methods off the main thread.
 */
package net.elrenix.user.data;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;

import net.elrenix.network.http.HttpClientProvider;
import net.elrenix.user.data.model.TokenBean;
import net.elrenix.validation.FormValidator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles authentication w/ login credentials and retrieves user information.
 */
public class LoginDataSource implements Callback {

    public LoginDataSource() {
    }

    /**
     * Posts "email" and "password" form fields. A failure inside execute becomes a TYPE_REQUEST
     * error, while parse exceptions propagate to login.
     */
    private Result loginByEmail(String email, String password) throws IOException, JSONException {
        OkHttpClient client= HttpClientProvider.getClient();
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("email", email);
        bodyBuilder.add("password", password);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://api.backend.example/api/email_login");
        requestBuilder.post(bodyBuilder.build());
        Response response;
        try {
            response = client.newCall(requestBuilder.build()).execute();
        } catch (Exception e) {
            return new Result.Error(new LoginFailedException(LoginFailedException.TYPE_REQUEST, e.toString()));
        }
        return parseLoginResponse(response);
    }

    /**
     * Same flow as loginByEmail, but the name is sent as the "uname" form field to the username
     * endpoint.
     */
    private Result loginByUsername(String username, String password) throws IOException, JSONException {
        OkHttpClient client = HttpClientProvider.getClient();
        Request.Builder builder = new Request.Builder();
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("uname", username);
        bodyBuilder.add("password", password);
        builder.post(bodyBuilder.build());
        builder.url("https://api.backend.example/api/uname_login");
        Response response;
        try {
            response = client.newCall(builder.build()).execute();
        } catch (Exception e) {
            return  new Result.Error(new LoginFailedException(LoginFailedException.TYPE_REQUEST,e.toString()));
        }
        return parseLoginResponse(response);
    }

    /**
     * Status 0 deserialises the whole body into TokenBean with Gson; any other status yields a
     * TYPE_LOGIN_ERROR. For example, {"status":2,"msg":"wrong password"} gives an Error whose
     * exception prints as LoginFailedException{Error Type = 'LoginError',Message = 'wrong
     * password'}. A missing "status" or a body that is not JSON throws JSONException, which login
     * turns into an IOException error.
     */
    private Result parseLoginResponse(Response response) throws IOException, JSONException {
        ResponseBody body = response.body();
        if (body == null) {
            return new Result.Error(new LoginFailedException(LoginFailedException.TYPE_REQUEST,"response body is null"));
        }
        String bodyString = body.string();
        JSONObject json = new JSONObject(bodyString);
        int status = json.getInt("status");
        // The raw body is the fallback message when the reply has no "msg" field.
        String msg = bodyString;
        if (json.has("msg")) {
            msg = json.getString("msg");
        }
        // Closing here is fine because the body was already read fully into bodyString, which Gson
        // parses afterwards.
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
        // Returns the raw body text, or null when execute throws or reading the body fails; the
        // response is closed whenever one was received.
        OkHttpClient client = HttpClientProvider.getClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://api.backend.example/user/get_user");
        builder.addHeader("Authorization",token);
        Request request = builder.build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response == null) {
            return null;
        }
        ResponseBody body = response.body();
        String result = null;
        try {
            result = body.string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        response.close();
        return result;
    }

    /**
     * Only the EMAIL account type goes to the email endpoint; every other type uses the username
     * endpoint.
     */
    public Result login(String account,String password) {
        try {
            FormValidator.AccountType type = FormValidator.resolveAccountType(account);
            if (type == FormValidator.AccountType.EMAIL) {
                return loginByEmail(account, password);
            } else {
                return loginByUsername(account, password);
            }
        } catch (Exception e) {
            // Any exception, including JSONException from parsing, is wrapped with its cause kept,
            // so login always returns a Result and never throws.
            return new Result.Error(new IOException("Error logging in", e));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {

    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    public void reset() {

    }

    /**
     * Carries a category and a message: TYPE_REQUEST for transport or empty-body failures,
     * TYPE_LOGIN_ERROR for a nonzero server status. Both are kept in fields rather than passed to
     * Exception, so getMessage returns null and only toString shows them.
     */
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
