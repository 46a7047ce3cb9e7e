/*
 * Carries the outcome of one login attempt: the signed-in user on success, or an error text
 * otherwise.
 */
package net.elrenix.user.login;

import androidx.annotation.Nullable;

import net.elrenix.user.data.model.UserInfo;

/**
 * Authentication result : success (user details) or error message.
 */
class LoginResult {
	@Nullable
	private UserInfo loggedInUser;

	@Nullable
	private String errorMessage;

	/**
	 * Each constructor sets one field and leaves the other null.
	 */
	LoginResult(@Nullable String error) {
		this.errorMessage = error;
	}

	LoginResult(@Nullable UserInfo user) {
		this.loggedInUser = user;
	}

	@Nullable
	String getErrorMessage() {
		return errorMessage;
	}

	@Nullable
	UserInfo getLoggedInUser() {
		return loggedInUser;
	}
}
