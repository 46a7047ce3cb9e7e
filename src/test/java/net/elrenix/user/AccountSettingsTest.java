package net.elrenix.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androlua.LuaApplication;

import java.util.ArrayList;
import java.util.List;

import net.elrenix.R;
import net.elrenix.event.EventBus;
import net.elrenix.standin.AccountStandIn;
import net.elrenix.standin.StandInServer;
import net.elrenix.ui.FragmentArgs;
import net.elrenix.ui.GeneralActivity;
import net.elrenix.user.data.LoginRepository;
import net.elrenix.user.data.model.UserInfo;
import net.elrenix.user.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Waits in pending/ with GeneralActivity, ToolbarFragment and UserSettingsFragment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class AccountSettingsTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        AccountStandIn.register(server);
        LoginRepository.Companion.setToken("");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view instanceof TextView) list.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return list;
    }

    @Test
    public void accountSettingsShowGroupAndEmailAndLogOutClears() throws Exception {
        AccountTest.registerUser(server, "dave7", "dave@example.com", "davepass1");
        AccountTest.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "dave7", "davepass1");
        assertNotNull(LoginRepository.Companion.getToken());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class)
                .putExtra(FragmentArgs.fragmentCodeKey, FragmentArgs.FRAG_ID_ACCOUNT);
        GeneralActivity settings = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View decor = settings.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        List<String> shown = texts(settings.findViewById(R.id.recycler_view));
        assertTrue(shown.toString(), shown.contains("Member") && shown.contains("dave@example.com"));

        settings.findViewById(R.id.exit).performClick();
        assertTrue(settings.isFinishing());
        assertNull(LoginRepository.Companion.getToken());
        assertNull(EventBus.getInstance().channel(UserInfo.class).peekValue());
    }
}
