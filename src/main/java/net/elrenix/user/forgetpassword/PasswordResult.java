/*
 * Holds the outcome of a password request. The String constructor makes a failure carrying server
 * or error text; the int constructor makes a success carrying a string resource id. Callers check
 * isSuccess to pick which field to read; the other field stays null or 0.
 */
package net.elrenix.user.forgetpassword;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class PasswordResult {

    private String message;

    private @NonNull @StringRes int messageResId;

    private boolean success;

    public PasswordResult(String message) {
        setMessage(message);
        setSuccess(false);
    }

    public String getMessage() {
        return message;
    }

    public int getMessageResId() {
        return messageResId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessageResId(int messageResId) {
        this.messageResId = messageResId;
    }

    public PasswordResult(int messageResId) {
        setMessageResId(messageResId);
        setSuccess(true);
    }
}
