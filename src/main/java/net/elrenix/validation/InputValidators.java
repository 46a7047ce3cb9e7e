/*
 * Wires live error display for username, email and password fields, each with the same two-step
 * scheme. When the field loses focus, the whole text is checked and the error is set or cleared.
 * While typing, the text watcher only clears an error once the text becomes valid; it never adds
 * one. The checks come from FormValidator, and any focus listener already on the EditText is
 * replaced.
 */
package net.elrenix.validation;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

import net.elrenix.R;

/**
 * Binds input validation to TextInputLayout fields.
 */
public class InputValidators {
    
    /**
     * Bind username validation to a TextInputLayout.
     * Shows error on focus loss and clears it once the text becomes valid.
     */
    public static void bindUsernameValidation(TextInputLayout layout) {
        layout.getEditText().setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String val = layout.getEditText().getText().toString();
                // Empty text is not checked on focus loss, so an error shown earlier stays until
                // the text is valid.
                if (val.isEmpty()) return;
                // Non-zero means invalid. For example "abc" fails the 4 to 15 character rule, and
                // "12345" fails because it is all digits.
                int errorRes = FormValidator.getUsernameErrorRes(val);
                if (errorRes != 0) {
                    layout.setError(layout.getContext().getString(errorRes));
                } else {
                    layout.setError(null);
                }
            }
        });
        layout.getEditText().addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isErrorEnabled becomes true once an error has been shown, so the check only runs
                // after a failed focus-loss check.
                if (layout.isErrorEnabled() && FormValidator.getUsernameErrorRes(String.valueOf(s)) == 0) {
                    layout.setError(null);
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    
    /**
     * Bind email validation to a TextInputLayout.
     * Shows error on focus loss and clears it once the text becomes valid.
     */
    public static void bindEmailValidation(TextInputLayout layout) {
        layout.getEditText().setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String val = layout.getEditText().getText().toString();
                if (val.isEmpty()) return;
                // An address without a valid domain, such as "user@", gets the email error
                // resource.
                int errorRes = FormValidator.getEmailErrorRes(val);
                if (errorRes != 0) {
                    layout.setError(layout.getContext().getString(errorRes));
                } else {
                    layout.setError(null);
                }
            }
        });
        layout.getEditText().addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (layout.isErrorEnabled() && FormValidator.getEmailErrorRes(String.valueOf(s)) == 0) {
                    layout.setError(null);
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    
    /**
     * Bind password validation to a TextInputLayout.
     * Shows error on focus loss and clears it once the text becomes valid.
     */
    public static void bindPasswordValidation(TextInputLayout layout) {
        layout.getEditText().setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String val = layout.getEditText().getText().toString();
                if (val.isEmpty()) return;
                // Length is counted after trimming and must be 6 to 15 characters. For example "
                // abcde  " trims to 5 characters and shows the error.
                if (!FormValidator.isValidPassword(val)) {
                    layout.setError(layout.getContext().getString(R.string.invalid_password));
                } else {
                    layout.setError(null);
                }
            }
        });
        layout.getEditText().addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Valid text clears the error on each keystroke; invalid text leaves the current
                // error as it is.
                if (layout.isErrorEnabled() && FormValidator.isValidPassword(String.valueOf(s))) {
                    layout.setError(null);
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
}
