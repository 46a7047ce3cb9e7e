/*
 * Carries a captcha token and the code typed for it as two mutable strings, both null until set,
 * with no check on either value.
 */
package net.elrenix.user.forgetpassword;

/** The captcha answered in CaptchaDialogFragment: its token and the text the user typed. */
public class VerificationInfo {
    private String token;
    private String code;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
