/*
 * Checks the account settings screen against the server StandInServer starts with AccountStandIn's
 * routes, reusing AccountTest's helpers to register, log in and tap the Mine header. One test
 * follows a real login into the settings list and back out through its exit button, checking that
 * the token, the UserInfo channel and the header are all cleared. The other posts users straight
 * into the EventBus UserInfo channel and checks that a recreated screen shows only the latest one.
 */
package net.elrenix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androlua.LuaApplication;

import java.util.ArrayList;
import java.util.List;

import net.elrenix.MainActivity;
import net.elrenix.MainScreens;
import net.elrenix.R;
import net.elrenix.event.EventBus;
import net.elrenix.standin.AccountStandIn;
import net.elrenix.standin.StandInServer;
import net.elrenix.ui.FragmentArgs;
import net.elrenix.ui.GeneralActivity;
import net.elrenix.user.data.LoginDataSource;
import net.elrenix.user.data.LoginRepository;
import net.elrenix.user.data.model.UserInfo;
import net.elrenix.user.data.model.UserPayload;
import net.elrenix.user.login.LoginActivity;
import net.elrenix.util.PrefsHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class AccountSettingsTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        AccountStandIn.register(server);
        // Reset by reflection before each test so PrefsHolder does not carry over what it cached
        // under an earlier test's application.
        ReflectionHelpers.setField(PrefsHolder.INSTANCE, "cachedPrefs", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Collects the text of every TextView in the tree depth first, parent before children, so
     * EditTexts and Buttons count too; a view that is neither a TextView nor a ViewGroup adds
     * nothing.
     */
    private static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view instanceof TextView) list.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return list;
    }

    @Test
    public void accountSettingsShowGroupAndEmailAndLogOutClearsTheMineHeader() throws Exception {
        AccountTest.registerUser(server, "dave7", "dave@example.com", "davepass1");
        MainActivity main = AccountTest.startMain();
        AccountTest.logIn(Robolectric.buildActivity(LoginActivity.class, AccountTest.tapHeader(main)).setup().get(),
                "dave7", "davepass1");
        assertNotNull(LoginRepository.Companion.getToken());
        TextView name = AccountTest.header(main).findViewById(R.id.account_name);
        ImageView avatar = AccountTest.header(main).findViewById(R.id.account_avatar);
        // Waits for the avatar bitmap so the later check that logging out removes it starts from a
        // loaded image.
        AccountTest.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);

        // Once logged in, tapping the header starts GeneralActivity rather than the login screen,
        // and that intent opens the settings.
        GeneralActivity settings = Robolectric.buildActivity(GeneralActivity.class, AccountTest.tapHeader(main)).setup().get();
        // Lays the screen out so the RecyclerView binds its rows; before layout it has no children
        // to read.
        MainScreens.layout(settings);
        List<String> shown = texts(settings.findViewById(R.id.recycler_view));
        // The test expects the group name Member for the freshly registered user, next to the
        // email it signed up with.
        assertTrue(shown.toString(), shown.contains("Member") && shown.contains("dave@example.com"));

        // Exit must finish the screen and log out at once: token gone, UserInfo channel empty, and
        // the Mine header back to its logged-out title without the bitmap.
        settings.findViewById(R.id.exit).performClick();
        assertTrue(settings.isFinishing());
        assertNull(LoginRepository.Companion.getToken());
        assertNull(EventBus.getInstance().channel(UserInfo.class).peekValue());
        assertEquals(main.getString(R.string.title_no_login), name.getText().toString());
        assertFalse(avatar.getDrawable() instanceof BitmapDrawable);

        // After logout, refreshing user info through a new repository must not bring a user back
        // into the channel.
        LoginRepository.Companion.create(new LoginDataSource()).refreshUserInfo();
        assertNull(EventBus.getInstance().channel(UserInfo.class).peekValue());
    }

    @Test
    public void aRecreatedAccountScreenShowsOneRowPairForTheLatestUser() throws Exception {
        EventBus.Channel<UserInfo> users = EventBus.getInstance().channel(UserInfo.class);
        users.post(new UserInfo(0, new UserPayload("alice", "a@example.com", 1, "Member", null)));
        Intent intent = new Intent(MainScreens.app(), GeneralActivity.class).putExtra(FragmentArgs.fragmentCodeKey, 1);
        ActivityController<GeneralActivity> controller = Robolectric.buildActivity(GeneralActivity.class, intent).setup();
        // Recreation gives a new activity; bob is posted only afterwards, so rows left from alice
        // or from the first instance would show up next to his.
        controller.recreate();
        GeneralActivity settings = controller.get();

        users.post(new UserInfo(0, new UserPayload("bob", "b@example.com", 2, "Admin", null)));
        MainScreens.layout(settings);
        List<String> shown = texts(settings.findViewById(R.id.recycler_view));
        // Empties the channel before the assertions so a failing check still leaves no user behind
        // for later tests.
        users.post(null);
        assertTrue(shown.toString(), shown.contains("Admin") && shown.contains("b@example.com"));
        assertFalse(shown.toString(), shown.contains("a@example.com") || shown.contains("Member"));
    }
}
