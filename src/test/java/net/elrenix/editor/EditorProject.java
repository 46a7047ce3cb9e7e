package net.elrenix.editor;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.elrenix.MainScreens;
import net.elrenix.editor.ui.activity.EditorActivity;

/** A project made for a test (app.json, the default theme, the main page) and the editor on it. */
final class EditorProject {
    static final String THEME = "{\"nightMode\":false,\"statusBarDark\":false,"
            + "\"colors\":{\"colorPrimary\":\"#3F51B5\",\"colorAccent\":\"#FF4081\",\"textColorSecondary\":\"#757575\"},"
            + "\"toolbarStyle\":{\"toolbarSubtitleSize\":14},"
            + "\"drawerStyle\":{\"itemTextColor\":\"#212121\",\"itemIconTint\":\"#757575\",\"width\":80},"
            + "\"indicatorStyle\":{\"colors\":[\"#FFFFFF\"]}}";
    static final String VIEW = "{\"toolbar\":{\"enabled\":true,\"style\":0,\"autoHide\":false,\"homeButtonEnabled\":false,"
            + "\"searchEnabled\":false,\"title\":\"Home\",\"subTitle\":\"\",\"menus\":[]},"
            + "\"drawer\":{\"enabled\":false,\"wallpaperEnabled\":false,\"avatarEnabled\":false,\"headerMainText\":\"\","
            + "\"headerSecondaryText\":\"\",\"list\":[]},"
            + "\"viewPager\":{\"indStyle\":0,\"indGravity\":0,\"offscreenPageLimit\":1,\"userInputEnabled\":true,\"transformer\":0,"
            + "\"pages\":[{\"url\":\"https://www.example.com\",\"indTitle\":\"Home\",\"indIcon\":\"\"}]},"
            + "\"fab\":{\"enabled\":false,\"src\":\"\"},"
            + "\"webView\":{\"darkMode\":0,\"openOtherPageWays\":0,\"colorMode\":false,\"userAgent\":\"\",\"pcMode\":false,\"javaScriptEnabled\":true}}";

    static File create(String name) throws IOException {
        File dir = new File(net.elrenix.project.ProjectStorage.getProjectsDir(), name);
        write(new File(dir, "app.json"), "{\"name\":\"" + name + "\",\"packageName\":\"com.example.demo\",\"versionName\":\"1.0\","
                + "\"versionCode\":1,\"userPermission\":[\"INTERNET\"],\"theme\":\"Default_Light.json\",\"modules\":[]}");
        write(new File(dir, "theme/Default_Light.json"), THEME);
        addPage(dir, "main");
        return dir;
    }

    static void addPage(File dir, String page) throws IOException {
        write(new File(dir, "pages/" + page + "/view.json"), VIEW);
        write(new File(dir, "pages/" + page + "/main.lua"), "require \"import\"\nprint(\"hi\")\n");
        write(new File(dir, "pages/" + page + "/control.json"), "[]");
    }

    static EditorActivity open(File dir) {
        return start(dir).get();
    }

    static ActivityController<EditorActivity> start(File dir) {
        Intent intent = EditorActivity.newIntent(RuntimeEnvironment.getApplication(), dir.getAbsolutePath());
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        MainScreens.layout(controller.get());
        return controller;
    }


    /** Picks a screen in the bottom navigation and waits (bounded) for the loader thread it starts. */
    static void showScreen(EditorActivity activity, int navItem) throws InterruptedException {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) activity.findViewById(net.elrenix.R.id.nav_view))
                .setSelectedItemId(navItem);
        for (int i = 0; i < 20; i++) {
            MainScreens.layout(activity);
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
