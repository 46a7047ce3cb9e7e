/*
 * Drives the login, sign-up and password-reset screens under Robolectric against the HTTP server
 * StandInServer starts with AccountStandIn's routes, which also hands the tests the captcha text
 * and emailed reset codes it issued. Screens answer only after their HTTP calls complete, so each
 * step that waits on the server goes through waitFor, which polls and runs the main looper. The
 * package-level helpers registerUser, startMain, header, tapHeader, logIn and waitFor are shared
 * with AccountSettingsTest, and each test starts a new server and clears PrefsHolder's cache
 * first.
 */
package net.elrenix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.androlua.LuaApplication;

import net.elrenix.MainActivity;
import net.elrenix.MainScreens;
import net.elrenix.R;
import net.elrenix.event.EventBus;
import net.elrenix.network.http.HttpClientProvider;
import net.elrenix.standin.AccountStandIn;
import net.elrenix.standin.StandInServer;
import net.elrenix.ui.mine.MineFragment;
import net.elrenix.user.data.LoginRepository;
import net.elrenix.user.data.model.UserInfo;
import net.elrenix.user.forgetpassword.CaptchaDialogFragment;
import net.elrenix.user.forgetpassword.RetrievePasswordActivity;
import net.elrenix.user.login.LoginActivity;
import net.elrenix.user.signup.SignUpActivity;
import net.elrenix.util.PrefsHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class AccountTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        AccountStandIn.register(server);
        ReflectionHelpers.setField(PrefsHolder.INSTANCE, "cachedPrefs", null); // it keeps an earlier test's app
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Checks before each sleep, so a condition already true returns at once; otherwise polls up to
     * 400 times at 20 ms, about 8 seconds, idling the main looper each round so callbacks posted
     * to it run. A condition still false then fails the final assertion.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes a null view as no image, so it can be polled on a lookup that has not found the view
     * yet.
     */
    private static boolean hasImage(ImageView view) {
        return view != null && view.getDrawable() != null;
    }

    /** Registers an account the way the sign-up screen does, straight over HTTP. */
    static void registerUser(StandInServer server, String name, String email, String password) throws Exception {
        OkHttpClient client = new OkHttpClient();
        // Asks the server for a token first; its value comes back in the msg field and must go in
        // the token header of the register call.
        String body = client.newCall(new Request.Builder().url(server.baseUrl() + "/api/token").build()).execute().body().string();
        String token = new org.json.JSONObject(body).getString("msg");
        String json = new org.json.JSONObject().put("uname", name).put("email", email).put("password", password)
                .put("yzm", AccountStandIn.lastCaptchaText()).toString();
        Request request = new Request.Builder().url(server.baseUrl() + "/register/login").addHeader("token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // A status of 0 is the only reply taken as a successful registration.
        assertEquals(0, new org.json.JSONObject(client.newCall(request).execute().body().string()).getInt("status"));
    }

    /** MainActivity as the launcher starts it, laid out, its startup work done. */
    static MainActivity startMain() throws Exception {
        MainScreens.grantStorage();
        MainActivity main = MainScreens.start();
        MainScreens.layout(main);
        return main;
    }

    /** The Mine page's account header. */
    static View header(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // requireView() throws if the Mine page has no view yet; with no Mine page at all the
            // test fails with an AssertionError instead.
            if (f instanceof MineFragment) return f.requireView().findViewById(R.id.account_header_cly);
        }
        throw new AssertionError("no Mine page");
    }

    /** Taps the Mine header and returns the screen it starts. */
    static Intent tapHeader(MainActivity main) {
        header(main).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each tap's intent
        // is read once, and null comes back when the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    static void logIn(LoginActivity login, String account, String password) throws InterruptedException {
        type(login, R.id.user_name, account);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        // The end of the request is taken to be the progress bar back at GONE, whatever the
        // result, so callers check toasts or isFinishing afterwards.
        waitFor(() -> login.findViewById(R.id.progress_horizontal).getVisibility() == View.GONE);
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsInAndFillsTheMineHeader() throws Exception {
        registerUser(server, "alice1", "alice@example.com", "secret12");
        MainActivity main = startMain();
        TextView name = header(main).findViewById(R.id.account_name);
        ImageView avatar = header(main).findViewById(R.id.account_avatar);
        assertEquals(main.getString(R.string.title_no_login), name.getText().toString());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tapHeader(main)).setup().get();

        logIn(login, "alice1", "wrong123");
        // A refused login keeps the screen open and stores no token, and its toast text contains
        // LoginError.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("LoginError"));
        assertFalse(login.isFinishing());
        assertNull(LoginRepository.Companion.getToken());

        // Retyped on the same LoginActivity, so a screen that refused one attempt must still
        // accept the next.
        logIn(login, "alice1", "secret12");
        assertTrue(login.isFinishing());
        assertEquals(login.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        assertNotNull(LoginRepository.Companion.getToken());
        // The Mine header in MainActivity updates without a new tap, following the login made on
        // another screen.
        assertEquals("alice1", name.getText().toString());
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void signUpRegistersAUserWhoCanThenLogInByEmail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Request code 2 marks the sign-up result that LoginActivity later receives.
        login.onSignUpButtonClick(null);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, started.intent).setup().get();
        // Set so SignUpActivity sees a calling activity, as it would when started for a result.
        shadowOf(signUp).setCallingActivity(new ComponentName(login, LoginActivity.class));
        ImageView captcha = signUp.findViewById(R.id.verification_image);
        waitFor(() -> hasImage(captcha));

        type(signUp, R.id.user_name, "bob2024");
        type(signUp, R.id.user_email, "bob@example.com");
        type(signUp, R.id.user_password, "bobpass1");
        type(signUp, R.id.verification, "wrong");
        // Kept to check that a wrong captcha replaces the image with a new drawable, not the same
        // one.
        Drawable first = captcha.getDrawable();
        signUp.findViewById(R.id.signup).performClick();
        waitFor(() -> "Wrong captcha".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> hasImage(captcha) && captcha.getDrawable() != first);

        // The right text is the one AccountStandIn issued for the newest image, not the first.
        type(signUp, R.id.verification, AccountStandIn.lastCaptchaText());
        signUp.findViewById(R.id.signup).performClick();
        waitFor(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());

        // Robolectric does not pass the result back by itself, so the test hands it to
        // LoginActivity, which must fill in the new user name.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(signUp).getResultIntent());
        assertEquals("bob2024", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
        // Logging in with the email instead of the name must also work, and the UserInfo channel
        // then holds the registered name.
        logIn(login, "bob@example.com", "bobpass1");
        assertTrue(login.isFinishing());
        assertEquals("bob2024", EventBus.getInstance().channel(UserInfo.class).peekValue().getData().getUname());
    }

    @Test
    public void signUpCaptchaTappedAfterANetworkErrorLoadsAgain() throws Exception {
        // Port 1 on localhost normally has nothing listening, so the captcha load fails and the
        // toast names that address.
        System.setProperty("net.elrenix.api", "http://127.0.0.1:1");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("127.0.0.1:1"));

        // Switched after the activity exists, so the tap only succeeds if the address is read
        // again for each request.
        System.setProperty("net.elrenix.api", server.baseUrl());
        ImageView captcha = signUp.findViewById(R.id.verification_image);
        captcha.performClick();
        waitFor(() -> hasImage(captcha));
    }

    @Test
    public void resetWithTheEmailedCodeChangesThePassword() throws Exception {
        registerUser(server, "carol9", "carol@example.com", "oldpass1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password_tvw).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // Request code 3 marks the reset result LoginActivity later receives.
        assertEquals(3, started.requestCode);
        RetrievePasswordActivity reset = Robolectric.buildActivity(RetrievePasswordActivity.class, started.intent).setup().get();
        shadowOf(reset).setCallingActivity(new ComponentName(login, LoginActivity.class));

        type(reset, R.id.user_email, "carol@example.com");
        reset.onRequestCodeClick(null);
        // Runs the pending fragment transaction so the captcha dialog can be found by its tag, the
        // class's simple name.
        ShadowLooper.idleMainLooper();
        DialogFragment captcha = (DialogFragment) reset.getSupportFragmentManager()
                .findFragmentByTag(CaptchaDialogFragment.class.getSimpleName());
        AlertDialog dialog = (AlertDialog) captcha.requireDialog();
        waitFor(() -> hasImage(dialog.findViewById(R.id.verification_image)));
        ((EditText) dialog.findViewById(R.id.verification)).setText(AccountStandIn.lastCaptchaText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits both for the server to have issued a code for this email and for the screen to
        // finish the request, so the code read next is the one just sent.
        waitFor(() -> AccountStandIn.lastResetCode("carol@example.com") != null
                && reset.findViewById(R.id.progress_horizontal).getVisibility() == View.GONE);

        type(reset, R.id.user_password, "newpass2");
        type(reset, R.id.verification, AccountStandIn.lastResetCode("carol@example.com"));
        reset.onSubmitClick(null);
        waitFor(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        // LoginActivity must fill in the new password from the returned result, and logging in by
        // email with it must succeed.
        assertEquals("newpass2", ((EditText) login.findViewById(R.id.password)).getText().toString());
        logIn(login, "carol@example.com", "newpass2");
        assertTrue(login.isFinishing());
    }

    @Test
    public void captchaDialogClosedBeforeANewImageArrivesCrashesNothing() throws Exception {
        RetrievePasswordActivity reset = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        type(reset, R.id.user_email, "erin@example.com");
        reset.onRequestCodeClick(null);
        ShadowLooper.idleMainLooper();
        DialogFragment captcha = (DialogFragment) reset.getSupportFragmentManager()
                .findFragmentByTag(CaptchaDialogFragment.class.getSimpleName());
        ImageView image = captcha.requireDialog().findViewById(R.id.verification_image);
        waitFor(() -> hasImage(image));

        // The tap starts loading a new image and the dismissal follows at once, so the reply
        // arrives for a dialog already gone.
        image.performClick();
        captcha.dismiss();
        reset.getSupportFragmentManager().executePendingTransactions();
        Dispatcher calls = HttpClientProvider.getClient().dispatcher();
        // Waits for the app's shared OkHttp client to have no running or queued call, then runs
        // the main looper so the late callback is handled; the test passes if nothing throws.
        waitFor(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }
}
