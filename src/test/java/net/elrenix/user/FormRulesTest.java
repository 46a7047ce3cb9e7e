/*
 * Checks FormValidator's rules for user names, passwords and emails, and how LoginActivity shows
 * them as errors on its input layouts when focus leaves the name field.
 */
package net.elrenix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.androlua.LuaApplication;
import com.google.android.material.textfield.TextInputLayout;

import net.elrenix.R;
import net.elrenix.user.login.LoginActivity;
import net.elrenix.validation.FormValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class FormRulesTest {
    @Test
    public void userNamesAreFourToFifteenLettersOrDigitsNotAllDigits() {
        // abc1 is 4 characters and abcdefghij12345 is 15, the two ends of the range; 16
        // characters, 3 characters, all digits or an underscore each fail.
        assertTrue(FormValidator.isValidUsername("abc1"));
        assertTrue(FormValidator.isValidUsername("abcdefghij12345"));
        assertFalse(FormValidator.isValidUsername("1234"));
        assertFalse(FormValidator.isValidUsername("ab1"));
        assertFalse(FormValidator.isValidUsername("abcdefghij123456"));
        assertFalse(FormValidator.isValidUsername("ab_cd"));
    }

    @Test
    public void passwordsAreSixToFifteenAfterTrimming() {
        assertTrue(FormValidator.isValidPassword("abc123"));
        assertTrue(FormValidator.isValidPassword("abcdefghij12345"));
        assertFalse(FormValidator.isValidPassword("abcdefghij123456"));
        // Nine characters as typed, but trimming leaves abc12, 5 characters, below the minimum of
        // 6.
        assertFalse(FormValidator.isValidPassword("  abc12  "));
    }

    @Test
    public void emailsAndAccountType() {
        assertTrue(FormValidator.isValidEmail("bob@example.com"));
        assertFalse(FormValidator.isValidEmail("bob@"));
        // A valid email resolves to EMAIL, while bob2024, with no @, resolves to USER_NAME.
        assertEquals(FormValidator.AccountType.EMAIL, FormValidator.resolveAccountType("bob@example.com"));
        assertEquals(FormValidator.AccountType.USER_NAME, FormValidator.resolveAccountType("bob2024"));
        // bob fails as an email and gets invaild_email as its message.
        assertEquals(R.string.invaild_email, FormValidator.getEmailErrorRes("bob"));
    }

    @Test
    public void loginFormFlagsTheFirstBadFieldWhenFocusLeaves() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.user_name);
        EditText password = login.findViewById(R.id.password);
        TextInputLayout nameLayout = login.findViewById(R.id.user_name_input_layout);
        TextInputLayout passwordLayout = login.findViewById(R.id.password_input_layout);
        // The listener taken from the name field checks the whole form, so calling it once shows
        // how both layouts are flagged.
        View.OnFocusChangeListener leave = name.getOnFocusChangeListener();

        name.setText("ab");
        password.setText("123");
        // Both fields are bad here, but only the first, the name, gets an error.
        leave.onFocusChange(name, false);
        assertEquals(login.getString(R.string.invalid_username), nameLayout.getError().toString());
        assertNull(passwordLayout.getError());

        // A valid email is accepted in the name field, so the name error clears and the password,
        // still 123, is flagged next.
        name.setText("bob@example.com");
        leave.onFocusChange(name, false);
        assertNull(nameLayout.getError());
        assertEquals(login.getString(R.string.invalid_password), passwordLayout.getError().toString());
    }
}
