/*
 * Shows an image captcha in a dialog, lets the user type its code, and hands the code with its
 * token to the activity-scoped RetrievePasswordViewModel. onCreate gets the view model and creates
 * a CaptchaDataSource. onShow, which runs once the dialog's views exist, wires the buttons and
 * starts the token request; the listener then stores the token and displays the bitmap. Tapping
 * the image loads a fresh one, and confirm validates the code, publishes a VerificationInfo
 * through the captcha LiveData and dismisses the dialog.
 */
package net.elrenix.user.forgetpassword;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import net.elrenix.R;
import net.elrenix.user.data.CaptchaDataSource;
import net.elrenix.util.BitmapSaver;
import net.elrenix.util.DisplayUtil;
import net.elrenix.util.ToastUtils;
import net.elrenix.validation.FormValidator;

public class CaptchaDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnShowListener {

    private AlertDialog dialog;
    private RetrievePasswordViewModel viewModel;
    private ImageView captchaImage;
    private CaptchaDataSource captchaSource;
    /**
     * Token that arrived with the image on screen, sent along with the typed code; it stays null
     * until the first image arrives.
     */
    private String captchaToken;

    private void submitCaptcha(String code) {
        VerificationInfo info=new VerificationInfo();
        info.setToken(captchaToken);
        info.setCode(code);
        // setValue must run on the main thread; the activity observes this LiveData and starts the
        // email-code request from it.
        viewModel.getCaptchaLiveData().setValue(info);
    }

    /**
     * Callbacks arrive on the main thread; the isAdded checks drop results that land after the
     * fragment was detached, where requireActivity would throw.
     */
    private void initCaptchaSource() {
        captchaSource = CaptchaDataSource.create(requireContext());
        captchaSource.setListener(new CaptchaDataSource.CaptchaListener() {

            @Override
            public void onError(String msg) {
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showShortToast(requireActivity(), msg);
            }

            private void displayImage(Bitmap bitmap){
                showImage(bitmap);
            }

            @Override
            public void onImage(String token, Bitmap bitmap) {
                if (!isAdded()) {
                    return;
                }
                captchaToken=token;
                getActivity().runOnUiThread(()->displayImage(bitmap));
            }
        });
    }

    private void onConfirmClick(EditText inputView,TextInputLayout layout,View view){
        String verificationCode=inputView.getText().toString();
        // On failure the error shows on the input layout and the dialog stays open, because
        // dismiss is not reached.
        if(!FormValidator.isValidNickname(verificationCode)){
            layout.setError(requireActivity().getString(R.string.error_verification_code_format));
            return;
        }
        submitCaptcha(verificationCode);
        dismiss();
    }

    private void onImageClick(View view){
        // CaptchaDataSource keeps its token, so after the first load only the image request is
        // made.
        captchaSource.fetchImage();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity as owner, so the instance the activity already created with
        // ViewModelFactory is returned; that instance is needed because the view model has no
        // no-argument constructor.
        viewModel = new ViewModelProvider(
                requireActivity())
                .get(RetrievePasswordViewModel.class);
        initCaptchaSource();
    }

    private void showImage(Bitmap bitmap){
        BitmapSaver.recycle(captchaImage);
        captchaImage.setImageBitmap(bitmap);
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The buttons get null listeners here; onShow replaces the positive button's click
        // handling so that an invalid code does not close the dialog, as a default AlertDialog
        // button would.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
        builder.setView(R.layout.dialog_verification)
                .setTitle(R.string.title_confirm_robot)
                .setPositiveButton(R.string.complete,null)
                .setNegativeButton(R.string.cancel,null);
        dialog=builder.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BitmapSaver.recycle(captchaImage);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The dialog's views and its positive button can be looked up only after the dialog has
        // been shown, which is why wiring happens in onShow.
        EditText inputView=requireDialog().findViewById(R.id.verification);
        TextInputLayout inputLayout=requireDialog().findViewById(R.id.input_layout);
        captchaImage = requireDialog().findViewById(R.id.verification_image);
        Button confirmButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirmButton.setOnClickListener(
                view-> CaptchaDialogFragment.this.onConfirmClick(inputView,inputLayout, view));
        captchaImage.setOnClickListener(
                view->CaptchaDialogFragment.this.onImageClick(view));
        // Each show starts a fresh token-then-image request.
        captchaSource.fetchToken();
        DisplayUtil.showSoftInput(requireActivity(),requireDialog().getWindow(),inputView);
    }

}
