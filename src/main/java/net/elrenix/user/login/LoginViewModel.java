/*
 * Drives the login screen by checking typed credentials and running the login request. It
 * publishes a form state and a login result, which observers read through the read-only LiveData
 * getters. login runs the repository call on a new thread and posts the result back through a
 * handler on the caller's looper, where it becomes either user data or an error message.
 */
package net.elrenix.user.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.os.HandlerCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import net.elrenix.R;
import net.elrenix.validation.FormValidator;
import net.elrenix.user.data.LoginRepository;
import net.elrenix.user.data.Result;
import net.elrenix.user.data.model.UserInfo;

public class LoginViewModel extends ViewModel {
	private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
	private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
	private LoginRepository loginRepository;

	LoginViewModel(LoginRepository loginRepository) {
		this.loginRepository = loginRepository;
	}

	LiveData<LoginFormState> getLoginFormState () {
		return loginFormState;
	}

	LiveData<LoginResult> getLoginResult() {
		return loginResult;
	}

	/**
	 * The looper must be the main one, because the posted callback calls LiveData.setValue, which
	 * may only run on the main thread.
	 */
	public void login(Looper looper, String username, String password) {
		Handler handler = HandlerCompat.createAsync(looper);
		// can be launched in a separate asynchronous job
		Thread loginThread = new Thread() {

			// A success with null data and any non-success result both become error results; for a
			// non-success result, its toString is the message.
			private void handleResult(Result result) {
				if (result instanceof Result.Success) {
					UserInfo data = ((Result.Success<UserInfo>) result).getData();
					if (data != null) {
						loginResult.setValue(new LoginResult(data));
					}
					else {
						loginResult.setValue(new LoginResult("not token."));
					}
				} else {
					loginResult.setValue(new LoginResult(result.toString()));
				}
			}

			@Override
			public void run() {
				Result result = loginRepository.login(username, password);
				handler.post(() -> {
					handleResult(result);
				});
				super.run();
			}

			public Thread withHandler(Handler handler) {
				return this;
			}
		}.withHandler(handler);

		loginThread.start();

	}

	/**
	 * Checks the username first, then the password, and reports only the first failure; each field
	 * is checked only when it is non-empty.
	 */
	public void loginDataChanged(String username, String password) {
		if (!TextUtils.isEmpty(username) && !isUsernameOrEmailValid(username)) {
			loginFormState.setValue(new LoginFormState(R.string.invalid_username, null));
		} else if (!TextUtils.isEmpty(password) && !FormValidator.isValidPassword(password)) {
			loginFormState.setValue(new LoginFormState(null, R.string.invalid_password));
		} else {
			loginFormState.setValue(new LoginFormState(true));
		}
	}

	private boolean isUsernameOrEmailValid(String usernameOrEmail) {
		if (TextUtils.isEmpty(usernameOrEmail)) {
			return false;
		}

		// Input containing an at sign is judged as an email, and anything else as a username.
		if (usernameOrEmail.contains("@")) {
			return FormValidator.isValidEmail(usernameOrEmail);
		}

		return FormValidator.isValidUsername(usernameOrEmail);
	}
}
