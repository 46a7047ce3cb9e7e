/*
 * Shows the login screen and passes user input to a LoginViewModel built by LoginViewModelFactory.
 * When focus leaves either text field, both values are checked again through loginDataChanged. The
 * observed LoginFormState then sets whether the button is clickable and which errors the layouts
 * show. A button tap or the keyboard Done action shows the progress bar and calls login with the
 * main looper. The observed LoginResult hides the bar and toasts any error; if it carries a user,
 * it closes the screen and posts the UserInfo on the EventBus. The sign-up and password retrieval
 * screens are started for a result, and the intents they return, like the starting intent, fill in
 * the fields.
 */
package net.elrenix.user.login

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import net.elrenix.BaseActivity
import net.elrenix.R
import net.elrenix.event.EventBus
import net.elrenix.user.data.model.UserInfo
import net.elrenix.user.forgetpassword.RetrievePasswordActivity
import net.elrenix.user.signup.SignUpActivity
import net.elrenix.util.ToastUtils

class LoginActivity : BaseActivity() {

    /**
     * Set in onCreate, and the later !! uses depend on onCreate having run first.
     */
    private var loginViewModel: LoginViewModel? = null
    private var passwordInputLayout: TextInputLayout? = null
    private var usernameInputLayout : TextInputLayout? = null

    /**
     * The horizontal progress view that is visible while a login request is pending.
     */
    private var progressHorizontal: View? = null

    private var password: EditText? = null
    private var username: EditText? = null

    private fun hideProgress() {
        progressHorizontal!!.visibility = View.GONE
    }

    private fun showProgress() {
        progressHorizontal!!.visibility = View.VISIBLE
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // ViewModelProvider returns the same LoginViewModel across configuration changes, so the
        // observers below attach to any state it already holds.
        loginViewModel = ViewModelProvider(this, LoginViewModelFactory())
            .get(LoginViewModel::class.java)

        username = findViewById<EditText>(R.id.user_name)
        usernameInputLayout = findViewById<TextInputLayout>(R.id.user_name_input_layout)
        password = findViewById<EditText>(R.id.password)
        val loginButton = findViewById<Button>(R.id.login)
        progressHorizontal = findViewById(R.id.progress_horizontal)
        val forgetPassword = findViewById<TextView>(R.id.forget_password_tvw)

        val toolbar : Toolbar = findViewById(R.id.toolbar)
        passwordInputLayout = findViewById<TextInputLayout>(R.id.password_input_layout)
        setSupportActionBar(toolbar)

        loginViewModel!!.getLoginFormState().observe(this, object :
            Observer<LoginFormState?> {
            override fun onChanged(loginFormState: LoginFormState?) {
                if (loginFormState == null) {
                    return
                }
            loginButton.isClickable = loginFormState.isDataValid
            if (loginFormState.usernameError != null) {
                // The error is a string resource id resolved with getString, and null clears the
                // shown error.
                usernameInputLayout?.error = getString(
                    loginFormState.usernameError!!)
            } else {
                usernameInputLayout?.error = null
            }

            if (loginFormState.passwordError != null) {
                passwordInputLayout?.error = getString(
                    loginFormState.passwordError!!)
            } else {
                passwordInputLayout?.error = null
            }
        }
        })

        loginViewModel!!.getLoginResult().observe(this, object :
            Observer<LoginResult?> {
        override fun onChanged(loginResult: LoginResult?) {
            // The bar is hidden before the null check, so it also goes away for a null result.
            hideProgress()
            if(loginResult == null) {
                return
            }
            // A result can carry an error and a user at once, and each is handled on its own.
            loginResult.errorMessage?.let { displayToast(it) }
            if (loginResult.loggedInUser != null) {
                onLoginSuccess(loginResult.loggedInUser)
            }

            onLoginFinished()
        }
        })

        // Checks run only when a field loses focus, not on each keystroke, and both current values
        // are always sent.
        username?.onFocusChangeListener = object : View.OnFocusChangeListener {
          override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    val usernameText: String = username?.text.toString()
                    loginViewModel!!.loginDataChanged(usernameText, password?.text.toString())
                }
            }
        }
        password?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    val usernameText: String = username?.getText().toString()
                    loginViewModel!!.loginDataChanged(usernameText, password?.text.toString())
                }
            }
        }

        password?.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(
                view: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // Returning false lets the keyboard also apply its default Done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin()
                }
                return false
            }
        })
        loginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View?) {
                attemptLogin()
            }
        })
        //设置forget password Textview的下划线和click事件
        forgetPassword.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        forgetPassword.paint.isAntiAlias = true
        forgetPassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View?) {
                // Request code 3 is matched in onActivityResult, which fills the fields from the
                // returned intent.
                startForResult(RetrievePasswordActivity::class.java, 3)
            }

        })

        // The starting intent may carry user and password extras, such as those newIntent puts in.
        fillCredentials(intent)
    }

    private fun onLoginFinished() {
    }

    /**
     * A missing extra leaves its field as it is, and only present values overwrite it.
     */
    private fun fillCredentials(intent : Intent) {
        val user : String? = intent.getStringExtra("user")
        val password : String? = intent.getStringExtra("password")
        user?.let {
            username!!.setText(user)
        }
        password?.let {
            this.password!!.setText(password)
        }
    }

    fun onWeChatLoginClick(view : View?) {
        return
    }

    fun onQQLoginClick(view : View?) {
        return
    }

    fun onSignUpButtonClick(view : View?) {
    // Request code 2 is matched in onActivityResult together with code 3.
    startForResult(SignUpActivity::class.java, 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both child screens return credentials the same way. A result other than RESULT_OK, or
        // one without data, leaves the fields unchanged.
        if (requestCode == 2 || requestCode == 3) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    fillCredentials(data)
                }
            }
        }
    }

    /**
     * Sends the current field text as it stands. The Done action reaches this however the button's
     * clickability is set, so a login can start while the form state is invalid.
     */
    private fun attemptLogin() {
        showProgress()
        val usernameText: String = username!!.getText().toString()
        val passwordText: String = password!!.getText().toString()
    loginViewModel!!.login(mainLooper, usernameText, passwordText)
    }

    companion object LoginIntents {
        @JvmStatic
        fun newIntent(username : String?, password : String?) : Intent {
            val intent = Intent()
            intent.putExtra("user", username)
            intent.putExtra("password", password)
            return intent
        }
    }

    private fun onLoginSuccess(userInfo: UserInfo?) {
        // A null user does nothing. finish only marks the activity to close after this method
        // returns, so the post below still runs.
        userInfo?.let {
            ToastUtils.showToastWithDuration(
                context = this,
                message = getString(R.string.login_successful))
            finish()

            EventBus.getInstance().channel(UserInfo::class.java).post(userInfo)
        }
    }


    private fun displayToast(errorMessage: String) {
        // Uses the application context, so the toast does not keep a reference to this activity.
        Toast.makeText(applicationContext, errorMessage, Toast.LENGTH_SHORT).show()
    }
}
