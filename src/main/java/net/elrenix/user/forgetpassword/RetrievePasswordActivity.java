/*
 * Runs the password reset screen: the user enters an email, passes an image captcha so a
 * verification code is mailed, then submits a new password with that code. It observes three
 * LiveData on the view model. A captcha submitted by CaptchaDialogFragment triggers the send-code
 * request, while the send and reset results hide the progress bar and show a message. After a
 * successful reset, the email and password go back to LoginActivity, either as the activity result
 * or by starting it.
 */
package net.elrenix.user.forgetpassword;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import net.elrenix.BaseActivity;
import net.elrenix.R;
import net.elrenix.user.login.LoginActivity;
import net.elrenix.util.ToastUtils;
import net.elrenix.validation.FormValidator;
import net.elrenix.validation.InputValidators;

public class RetrievePasswordActivity extends BaseActivity {

    private EditText emailInput,passwordInput,codeInput;
    private ProgressBar progressBar;
    private CoordinatorLayout coordinator;
    private RetrievePasswordViewModel viewModel;
    private TextInputLayout emailLayout;
    /**
     * Captured at submit, so showResetResult passes what was actually sent to LoginActivity, not
     * later edits to the fields.
     */
    private String email,password;

    /**
     * A success shows its resource message in a snackbar; a failure shows the server text as a
     * toast; a null result only hides the progress bar.
     */
    private void showSendResult(PasswordResult result){
        hideProgress();
        if(result==null){
            return;
        }
        if(result.isSuccess()){
            Snackbar.make(coordinator,result.getMessageResId(),BaseTransientBottomBar.LENGTH_LONG)
                    .setAction(android.R.string.ok,null)
                    .show();
        }else{
            hideLoading();
            ToastUtils.showShortToast(this,result.getMessage());
        }
    }

    private void showResetResult(PasswordResult result){
        hideProgress();
        if(result==null){
            return;
        }
        if(result.isSuccess()){
            ToastUtils.showShortToastRes(this,result.getMessageResId());
            // getCallingActivity is non-null only when this activity was started for a result; the
            // credentials then go back as that result, and otherwise LoginActivity is launched
            // directly with them.
            ComponentName componentName = getCallingActivity();
            Intent data= LoginActivity.newIntent(email,password);
            if(componentName!=null){
                setResult(RESULT_OK,data);
            }else {
                data.setClass(this, LoginActivity.class);
                startActivity(data);
            }
            finish();
        }else{
            hideLoading();
            ToastUtils.showShortToast(this,result.getMessage());
        }
    }

    /**
     * Re-checks the email, which may have been edited while the dialog was open, and hides the
     * progress bar shown by handleCaptcha when the check fails.
     */
    private void requestEmailCode(VerificationInfo info){
        if(!validateEmail()){
            hideProgress();
            return;
        }
        String email = getEmail();
        // The main looper makes the view model post the result back to the main thread, where
        // LiveData setValue is allowed.
        viewModel.requestSendCode(getMainLooper(),email,info.getToken(),info.getCode());
    }

    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    public RetrievePasswordActivity() {
        super();
    }

    private boolean validateEmail(){
        // 0 means the email is valid; any other value is the string resource of the error to
        // display.
        int errorRes = FormValidator.getEmailErrorRes(getEmail());
        if(errorRes!=0){
            emailLayout.setError(getString(errorRes));
            return false;
        }
        return true;
    }


    private boolean validatePassword() {
        if(!FormValidator.isValidPassword(getPassword())){
            ((TextInputLayout) findViewById(R.id.password_input_layout)).setError(getString(R.string.invalid_password));
            return false;
        }
        return true;
    }


    private String getEmail() {
        return emailInput.getText().toString();
    }

    private String getPassword() {
        return passwordInput.getText().toString();
    }

    private String getCode() {
        return codeInput.getText().toString();
    }

    private void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    private void bindViews(){
        emailInput=findViewById(R.id.user_email);
        passwordInput=findViewById(R.id.user_password);
        codeInput=findViewById(R.id.verification);
        progressBar=findViewById(R.id.progress_horizontal);
        coordinator=findViewById(R.id.coordinator);
        emailLayout=findViewById(R.id.email_input_layout);
        TextInputLayout passwordLayout=findViewById(R.id.password_input_layout);
        InputValidators.bindEmailValidation(emailLayout);
        InputValidators.bindPasswordValidation(passwordLayout);
    }

    /**
     * Runs each time the dialog submits a code; the progress bar stays visible until
     * showSendResult or a failed email check hides it.
     */
    private void handleCaptcha(VerificationInfo info){
        if(info==null){
            return;
        }
        showProgress();
        requestEmailCode(info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        setSupportActionBar(findViewById(R.id.toolbar));
        bindViews();
        // The factory is required because the view model takes a repository, and it must run
        // before CaptchaDialogFragment asks for the same view model without a factory.
        viewModel=new ViewModelProvider(
                this,new ViewModelFactory())
                .get(RetrievePasswordViewModel.class);
        viewModel.getCaptchaLiveData().observe(this,captcha->handleCaptcha(captcha));
        viewModel.getSendResult().observe(this,result->showSendResult(result));
        viewModel.getResetResult().observe(this,result->showResetResult(result));
    }

    /**
     * The email is validated before the dialog opens and again when the captcha comes back.
     */
    public void onRequestCodeClick(View view) {
        if(!validateEmail()){
            return;
        }
        new CaptchaDialogFragment().show(getSupportFragmentManager(),CaptchaDialogFragment.class.getSimpleName());
    }

    public void onSubmitClick(View view) {
        // An invalid password returns before the email is checked, so only the password error
        // appears when both are wrong.
        if(!validatePassword()){
            return;
        }
        if(!validateEmail()){
            return;
        }
        showProgress();
        email = getEmail();
        password = getPassword();
        String code = getCode();
        viewModel.requestReset(getMainLooper(),email,password,code);
    }
}
