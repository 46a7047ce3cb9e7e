/*
 * Holds the password-recovery state shared by RetrievePasswordActivity and CaptchaDialogFragment:
 * one LiveData for the submitted captcha and one for each request's result. Each request method
 * starts a new thread that calls the blocking repository, then posts the result through a handler
 * on the given looper, where setValue runs. Passing the main looper keeps setValue on the main
 * thread, as LiveData requires.
 */
package net.elrenix.user.forgetpassword;

import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class RetrievePasswordViewModel extends ViewModel {
    private RetrievePasswordRepository repository;

    public RetrievePasswordViewModel(RetrievePasswordRepository repository) {
        this.repository = repository;
    }

    private MutableLiveData<VerificationInfo> captchaLiveData = new MutableLiveData<>();

    private MutableLiveData<PasswordResult> sendResult=new MutableLiveData<>();
    private MutableLiveData<PasswordResult> resetResult=new MutableLiveData<>();

    public MutableLiveData<VerificationInfo> getCaptchaLiveData(){
        return captchaLiveData;
    }

    public MutableLiveData<PasswordResult> getSendResult(){
        return sendResult;
    }

    public MutableLiveData<PasswordResult> getResetResult(){
        return resetResult;
    }

    /**
     * Token and code come from the captcha dialog; each call starts its own thread, so overlapping
     * calls each deliver a result.
     */
    public void requestSendCode(Looper looper,String email,String token,String code){
        Thread requestThread=new Thread(){
            Handler handler;

            private void deliver(PasswordResult result){
                getSendResult().setValue(result);
            }

            // Returns this so the handler is set in the same expression that creates the thread,
            // before start, which guarantees run sees a non-null handler.
            public Thread withHandler(Handler handler) {
                this.handler = handler;
                return this;
            }

            @Override
            public void run() {
                PasswordResult result = repository.sendEmailCode(email, token, code);
                handler.post(()->deliver(result));
            }
        }.withHandler(HandlerCompat.createAsync(looper));
        requestThread.start();
    }

    /**
     * Same thread-and-handler pattern as requestSendCode, sending the mailed code with no token.
     */
    public void requestReset(Looper looper,String email,String password,String code){
        Thread requestThread=new Thread(){
            Handler handler;
            private void deliver(PasswordResult result){
                getResetResult().setValue(result);
            }
            public Thread withHandler(Handler handler) {
                this.handler = handler;
                return this;
            }
            @Override
            public void run() {
                PasswordResult result=repository.resetPassword(email, password, code);
                handler.post(()->deliver(result));
            }
        }.withHandler(HandlerCompat.createAsync(looper));
        requestThread.start();
    }
}
