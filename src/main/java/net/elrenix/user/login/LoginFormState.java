/*
 * Holds the result of checking the login fields: a username or password error as a string resource
 * id, or a flag saying whether the data is valid.
 */
package net.elrenix.user.login;

import androidx.annotation.Nullable;

/**
 * Data validation state of the login form.
 */
class LoginFormState {
	@Nullable
	private Integer usernameError;

	@Nullable
	private Integer passwordError;
	private boolean dataValid;

	/**
	 * An error state is never valid, and the boolean constructor leaves both errors null.
	 */
	LoginFormState(@Nullable Integer usernameError, @Nullable Integer passwordError) {
		this.usernameError = usernameError;
		this.passwordError = passwordError;
		this.dataValid = false;
	}

	LoginFormState(boolean dataValid) {
		this.usernameError = null;
		this.passwordError = null;
		this.dataValid = dataValid;
	}

	@Nullable
	Integer getUsernameError() {
		return usernameError;
	}

	@Nullable
	Integer getPasswordError() {
		return passwordError;
	}

	boolean isDataValid() {
		return dataValid;
	}
}
