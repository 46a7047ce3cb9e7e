package net.elrenix.validation;

import android.text.TextUtils;

import net.elrenix.R;
import org.apache.commons.validator.routines.EmailValidator;

/**
 * Validation rules for account form input.
 */
public class FormValidator {
    
    public enum AccountType {
        EMAIL, USER_NAME
    }
    
    /**
     * Usernames are 4 to 15 ASCII letters or digits and cannot be all digits: "abc1" passes, while
     * "1234" and "ab" fail.
     */
    public static boolean isValidUsername(String userName) {
        if (TextUtils.isEmpty(userName)) return false;
        String regex = "^(?![0-9]+$)[a-zA-Z0-9]{4,15}$";
        return userName.matches(regex);
    }
    
    /**
     * Length is counted after trimming and must be 6 to 15, so "  abc12  " (5 after trim) fails.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.trim().length() > 5 && password.trim().length() < 16;
    }
    
    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) return false;
        return EmailValidator.getInstance().isValid(email);
    }
    
    /**
     * Only a minimum of 3 characters applies; there is no upper limit and no character rule.
     */
    public static boolean isValidNickname(String name) {
        if (TextUtils.isEmpty(name)) return false;
        return name.length() >= 3;
    }
    
    /**
     * Any "@" marks an email, whether or not the rest is valid. A null account throws.
     */
    public static AccountType resolveAccountType(String account) {
        if (account.contains("@")) return AccountType.EMAIL;
        else return AccountType.USER_NAME;
    }
    
    /**
     * Get the error message resource for username validation.
     * @return 0 if valid, otherwise the string resource ID for the error message
     */
    public static int getUsernameErrorRes(String userName) {
        if (!isValidUsername(userName)) {
            return R.string.error_signup_username_format;
        }
        return 0;
    }
    
    /**
     * Get the error message resource for email validation.
     * @return 0 if valid, otherwise the string resource ID for the error message
     */
    public static int getEmailErrorRes(String email) {
        if (!isValidEmail(email)) {
            return R.string.invaild_email;
        }
        return 0;
    }
}
