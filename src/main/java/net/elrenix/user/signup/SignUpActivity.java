/*
 * Runs the sign-up screen: it loads a captcha image with its token, checks the typed fields, and
 * posts them as JSON with the token in a header. onCreate binds the views, starts the captcha load
 * and attaches validators. A button click builds the body, shows the progress bar as a busy flag
 * and enqueues the request. The OkHttp callback hops to the UI thread to hide progress and read
 * the server's status. On success the credentials go to the login screen, and on failure a fresh
 * captcha is fetched.
 */
package net.elrenix.user.signup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.material.textfield.TextInputLayout;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;

import java.io.IOException;

import net.elrenix.R;
import net.elrenix.BaseActivity;
import net.elrenix.data.CollectionUtils;
import net.elrenix.validation.FormValidator;
import net.elrenix.validation.InputValidators;
import net.elrenix.network.http.HttpClientProvider;
import net.elrenix.user.data.CaptchaDataSource;
import net.elrenix.user.login.LoginActivity;
import net.elrenix.util.BitmapSaver;
import net.elrenix.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {

	private ProgressBar progressBar;
	private TextInputLayout passwordInputLayout;
	private TextInputLayout emailInputLayout;
	private TextInputLayout usernameInputLayout;
	private EditText verificationEditText;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private EditText emailEditText;
	private ImageView verificationImage;
	/**
	 * Replaced by each loadCaptcha call; tapping the captcha asks the current loader for a new
	 * image.
	 */
	private CaptchaDataSource captchaLoader;
	/**
	 * Set when a captcha image arrives and sent as the token header; it stays null until the first
	 * image, which blocks submission.
	 */
	private String token;
	/**
	 * Copied from the fields only when a request is sent, so the success handler forwards the
	 * values that were submitted.
	 */
	private String username;
	private String password;

	/**
	 * OkHttp calls these methods on its own thread, so every UI change is wrapped in
	 * runOnUiThread.
	 */
	private Callback requestCallback = new Callback() {
		private void handleFailure(IOException e) {
			ToastUtils.showShortToast(SignUpActivity.this, e.toString());
			hideProgress();
		}

		private void handleResponseReceived() {
			hideProgress();
		}

		// Expects a JSON object with an integer status and an optional msg; a missing status or
		// unparsable text lands in the catch, which shows the raw body.
		private void handleResponseBody(String bodyString) {
			try {
				JSONObject json = new JSONObject(bodyString);
				int status = json.getInt("status");
				// When msg is absent, this falls back to a message that embeds the raw body.
				String msg = CollectionUtils.firstNonNull(json.has("msg") ? json.getString("msg") : null,
						String.format("Sorry, sign up error, the server returned data " +
								"is {\n%s\n}", bodyString));
				if (status == 0) {//sign up success
					ToastUtils.showShortToastRes(SignUpActivity.this, R.string.toast_signup_success);
					Intent intent = LoginActivity.newIntent(username, password);
					// A caller that started this screen for a result gets the credentials back;
					// otherwise the same intent is retargeted at LoginActivity and started.
					if (getCallingActivity() != null) {
						setResult(RESULT_OK, intent);
					}
					else {
						intent.setClass(SignUpActivity.this,LoginActivity.class);
						startActivity(intent);
					}
					finish();
				}
				else {
					ToastUtils.showShortToast(SignUpActivity.this, msg);
					// Any non-zero status shows the message and fetches a new captcha and token.
					loadCaptcha();
				}

			} catch (JSONException e) {
				ToastUtils.showShortToast(SignUpActivity.this, String.format("data error:%s\ndata:{\n%s\n}", e.toString(),
						bodyString));
				e.printStackTrace();
			}
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			ResponseBody responseBody = response.body();
			// Progress is hidden as soon as any response arrives, before the body is checked, so
			// the button works again even when the body is null.
			runOnUiThread(()->handleResponseReceived());
			if (responseBody == null) {
				runOnUiThread(()->ToastUtils.showShortToast(SignUpActivity.this, "responseBody==null"));
				return;
			}
			// Reading the body here keeps network I/O off the UI thread; only the finished string
			// is handed over.
			String bodyString = responseBody.string();
			runOnUiThread(()->handleResponseBody(bodyString));
		}

		@Override
		public void onFailure(Call call, IOException e) {
			runOnUiThread(()->handleFailure(e));
		}
	};

	private void initViews() {
		setSupportActionBar(findViewById(R.id.toolbar));

		usernameEditText = findViewById(R.id.user_name);
		passwordEditText = findViewById(R.id.user_password);
		emailEditText = findViewById(R.id.user_email);
		verificationImage = findViewById(R.id.verification_image);
		Button signUpButton = findViewById(R.id.signup);
		verificationEditText = findViewById(R.id.verification);
		progressBar = findViewById(R.id.progress_horizontal);
		passwordInputLayout = findViewById(R.id.password_input_layout);
		emailInputLayout = findViewById(R.id.email_input_layout);
		usernameInputLayout = findViewById(R.id.user_name_input_layout);
	}

	private void setListeners() {
		verificationImage.setOnClickListener(v -> onCaptchaClick(v));
		InputValidators.bindUsernameValidation(usernameInputLayout);
		InputValidators.bindEmailValidation(emailInputLayout);
		InputValidators.bindPasswordValidation(passwordInputLayout);
	}

	private boolean isProgressShowing() {
		return progressBar.isShown();
	}

	private void onCaptchaClick(View v) {
		captchaLoader.fetchImage();
	}

	private void recycleVerificationImage() {
		BitmapSaver.recycle(verificationImage);
	}

	/**
	 * The request carries the current captcha token as a header, and its outcome reaches
	 * requestCallback.
	 */
	private void sendSignUpRequest(RequestBody requestBody) {
		OkHttpClient client = HttpClientProvider.getClient();
		Request.Builder builder = new Request.Builder();
		builder.url("https://api.service.example/register/login");
		builder.addHeader("token", token);
		builder.post(requestBody);
		client.newCall(builder.build()).enqueue(requestCallback);
	}

	/**
	 * Each call builds a new loader, so a retry after a failed sign-up starts from a fresh token.
	 */
	private void loadCaptcha() {
		captchaLoader = CaptchaDataSource.create(this);
		captchaLoader.setListener(new CaptchaDataSource.CaptchaListener() {
			@Override
			public void onError(String error) {
				//Toast to inform user
				ToastUtils.showShortToast(SignUpActivity.this, error);
			}

			@Override
			public void onImage(String token, Bitmap image) {
				SignUpActivity.this.token = token;
				showCaptcha(image);
			}
		});
		// Only the token is requested here; the listener later receives the image together with
		// its token.
		captchaLoader.fetchToken();
	}

	private void showCaptcha(Bitmap bm) {
		// The previous image is released through BitmapSaver before the new bitmap replaces it.
		recycleVerificationImage();
		verificationImage.setImageBitmap(bm);
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks password, username, email and captcha code in that order; the first failure marks its
	 * field and returns null. For example, a valid password and username with a bad email put two
	 * keys in the JSON, flag the email field, then discard it all.
	 */
	private RequestBody buildSignUpBody() throws JSONException {
		MediaType contentType = MediaType.parse("application/json;charset=utf-8");
		JSONObject json = new JSONObject();
		String password = passwordEditText.getText().toString();
		if (!FormValidator.isValidPassword(password)){passwordInputLayout.setError(this.getString(R.string.invalid_password));return null;}
		json.put("password", password);
		String uname = usernameEditText.getText().toString();
		if (!FormValidator.isValidUsername(uname)){
			usernameEditText.setError(this.getString(R.string.invalid_username));
			return null;
		}
		json.put("uname", uname);
		String email = emailEditText.getText().toString();
		if (!FormValidator.isValidEmail(email)){
			emailEditText.setError(this.getString(R.string.invaild_email));
			return null;
		}
		json.put("email", email);
		String captchaCode = verificationEditText.getText().toString();
		if (captchaCode.isEmpty()) {
			verificationEditText.setError(this.getString(R.string.message_input_is_empty));
			return null;
		}
		json.put("yzm", captchaCode);
		return RequestBody.create(contentType,
				json.toString());
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		initViews();

		loadCaptcha();

		setListeners();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shown captcha bitmap once the activity is gone.
		recycleVerificationImage();
	}

	public void onSignUpButtonClick(View ignore) {
		// A visible progress bar means a request is in flight, so a second tap is refused.
		if (isProgressShowing()) {
			ToastUtils.showShortToastRes(this, R.string.toast_signupping);
			return;
		}

		// No captcha token has arrived yet, so a request would lack its header.
		if (token == null) {
			ToastUtils.showShortToast(this, "Token NUll");
			return;
		}

		RequestBody requestBody = null;
		try {
			requestBody = buildSignUpBody();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Null here covers both a failed field check and a JSONException above.
		if (requestBody == null) {
			// form data error occurs
			return;
		}

		//no data error
		showProgress();

		password = passwordEditText.getText().toString();
		username = usernameEditText.getText().toString();

		sendSignUpRequest(requestBody);

	}

}
