/*
 * Builds small projects on disk under the app's external projects directory and runs
 * FusionActivity on their main page. Each test then checks what the page's configuration produces:
 * toolbar title and menus, the first WebView's loaded URL, the injected control script, main.lua,
 * the drawer, the FAB, the tab indicator and the image menu's share action. run() builds the
 * activity from an Intent and idles the looper so startup work settles. firstWebView() takes the
 * WebView of the first WebPageFragment. Every project has app.json and pages/main/view.json;
 * control.json and main.lua are written only where a test needs them.
 */
package net.elrenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androlua.LuaApplication;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import net.elrenix.config.storage.AppPaths;
import net.elrenix.core.ui.fragment.WebPageFragment;
import net.elrenix.project.ProjectLauncher;

/** The app's own Application, which the asset helpers reach through LuaApplication.getInstance(). */
@Config(application = LuaApplication.class)
@RunWith(RobolectricTestRunner.class)
public class FusionActivityTest {

    /**
     * Idling after setup runs what the activity posted while starting, such as fragment commits,
     * before assertions read views.
     */
    private FusionActivity run(Intent intent) {
        FusionActivity activity = Robolectric.buildActivity(FusionActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private WebView firstWebView(FusionActivity activity) {
        // Fragment 0 is assumed to be the first page's WebPageFragment; the cast fails if any
        // other fragment is added first.
        return ((WebPageFragment) activity.getSupportFragmentManager().getFragments().get(0)).getWebView();
    }

    /** A page shows its toolbar, loads its first page's URL, applies its control rule and runs its main.lua. */
    @Test
    public void runsAPage() throws Exception {
        File project = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("projects"), "Demo");
        File html = new File(project, "web/index.html");
        FileUtils.writeStringToFile(html, "<p class='ad'>ad</p><p>text</p>", StandardCharsets.UTF_8);
        String url = "file://" + html.getAbsolutePath();
        FileUtils.writeStringToFile(new File(project, "app.json"), "{\"name\":\"Demo\",\"theme\":\"Default_Light.json\"}", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(project, "pages/main/view.json"), "{\"toolbar\":{\"enabled\":true,\"title\":\"Hello Page\",\"menus\":[]},"
                + "\"viewPager\":{\"pages\":[{\"url\":\"" + url + "\",\"indTitle\":\"One\"}]},\"webView\":{\"javaScriptEnabled\":true}}", StandardCharsets.UTF_8);
        // Two rules are written; the check after onPageFinished expects the first rule's removal
        // and script, and nothing of other();.
        FileUtils.writeStringToFile(new File(project, "pages/main/control.json"),
                "[{\"host\":\"\",\"removes\":\".ad\",\"script\":\"document.title='done';\"},"
                + "{\"host\":\"example.org\",\"script\":\"other();\"}]", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(project, "pages/main/main.lua"),
                "activity.getSupportActionBar().setSubtitle(\"from \" .. \"lua\")", StandardCharsets.UTF_8);

        // getIntent takes the project's absolute path and the page name, main, which selects
        // pages/main.
        FusionActivity activity = run(FusionActivity.getIntent(RuntimeEnvironment.getApplication(), project.getAbsolutePath(), "main"));
        assertEquals("Hello Page", activity.getSupportActionBar().getTitle());
        assertEquals("from lua", activity.getSupportActionBar().getSubtitle());
        WebView webView = firstWebView(activity);
        ShadowWebView shadow = Shadows.shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // ShadowWebView never finishes a page by itself, so onPageFinished is called by hand on
        // the registered client to trigger the control rule.
        shadow.getWebViewClient().onPageFinished(webView, url);
        String js = shadow.getLastEvaluatedJavascript();
        // The removes selector becomes a CSS rule hiding .ad with !important, and the rule's
        // script comes last in the evaluated JavaScript.
        assertTrue(js, js.contains(".ad{display:none !important}") && js.endsWith("document.title='done';"));
    }

    /** Two pages get a tab indicator (at the bottom here); the drawer lists its groups' items; the FAB and the menus show. */
    @Test
    public void showsTheConfiguredParts() throws Exception {
        File project = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("projects"), "Parts");
        FileUtils.writeStringToFile(new File(project, "app.json"), "{\"name\":\"Parts\",\"theme\":\"Default_Light.json\"}", StandardCharsets.UTF_8);
        // The drawer list has two groups, of two items and one item, and the adapter is expected
        // to count 3; with indGravity 1 the bottom_indicator is the one expected visible.
        FileUtils.writeStringToFile(new File(project, "pages/main/view.json"), "{\"toolbar\":{\"enabled\":true,\"title\":\"T\","
                + "\"menus\":[{\"title\":\"Share\",\"type\":1}]},\"drawer\":{\"enabled\":true,\"headerMainText\":\"Head\","
                + "\"list\":[[{\"title\":\"A\"},{\"title\":\"B\",\"type\":1}],[{\"title\":\"C\"}]]},\"fab\":{\"enabled\":true},"
                + "\"viewPager\":{\"indStyle\":2,\"indGravity\":1,\"transformer\":2,\"pages\":[{\"url\":\"a.html\",\"indTitle\":\"A\"},"
                + "{\"url\":\"b.html\",\"indTitle\":\"B\"}]}}", StandardCharsets.UTF_8);
        FusionActivity activity = run(FusionActivity.getIntent(RuntimeEnvironment.getApplication(), project.getAbsolutePath(), "main"));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.bottom_indicator).getVisibility());
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.drawer_recycler)).getAdapter().getItemCount());
        assertEquals("Head", ((android.widget.TextView) activity.findViewById(R.id.drawer_title)).getText().toString());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals("Share", ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0).getTitle().toString());
        // The relative page URL a.html is resolved against the project directory and loaded as a
        // file URL.
        assertEquals("file://" + new File(project, "a.html").getAbsolutePath(), Shadows.shadowOf(firstWebView(activity)).getLastLoadedUrl());
    }

    /** A page without toolbar starts; a long-pressed image is shared twice in a row, as the image loader's bitmap stays usable. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageWithoutToolbarSharesALongPressedImageTwice() throws Exception {
        File project = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("projects"), "Images");
        FileUtils.writeStringToFile(new File(project, "app.json"), "{\"name\":\"Images\",\"theme\":\"Default_Light.json\"}", StandardCharsets.UTF_8);
        // This view.json has no toolbar section at all, and the activity must still start.
        FileUtils.writeStringToFile(new File(project, "pages/main/view.json"), "{\"viewPager\":{\"pages\":[{\"url\":\"a.html\"}]}}", StandardCharsets.UTF_8);
        File png = new File(project, "pic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FusionActivity activity = run(FusionActivity.getIntent(RuntimeEnvironment.getApplication(), project.getAbsolutePath(), "main"));
        WebView webView = firstWebView(activity);
        // The hit test is set to an image at the PNG's file URL, which the long-press handler
        // reads.
        Shadows.shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "file://" + png.getAbsolutePath()));
        // Two rounds in a row: the second share must still succeed after the first one used the
        // loaded bitmap.
        for (int i = 0; i < 2; i++) {
            Shadows.shadowOf(webView).getOnLongClickListener().onLongClick(webView);
            ShadowLooper.idleMainLooper();
            RecyclerView menu = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
            // The popup's list is measured and laid out by hand so its view holders exist for
            // findViewHolderForAdapterPosition.
            menu.measure(0, 0);
            menu.layout(0, 0, 600, 1200);
            // The third entry of the image menu shares the image.
            menu.findViewHolderForAdapterPosition(2).itemView.performClick();
            Intent chooser = null;
            // The share completes asynchronously: up to 50 rounds of 100 ms, about five seconds,
            // idle the looper and poll for the started chooser; if none appears, chooser stays
            // null and getAction throws a NullPointerException.
            for (int j = 0; j < 50 && chooser == null; j++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                chooser = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        }
    }

    /** The Lua editor's manual opens the tools project's luadoc page, a file of that project. */
    @Test
    public void opensTheLuaManual() {
        AppCompatActivity editor = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The Intent launchPage starts from the bare activity is replayed into run(), so the test
        // sees exactly what the editor would launch for the tools directory's luadoc page.
        ProjectLauncher.launchPage(editor, AppPaths.getToolsDir(editor).getAbsolutePath(), "luadoc");
        FusionActivity activity = run(Shadows.shadowOf(editor).getNextStartedActivity());
        assertEquals("Lua manual", activity.getSupportActionBar().getTitle());
        String url = Shadows.shadowOf(firstWebView(activity)).getLastLoadedUrl();
        // The URL must be a file URL whose path is an existing file, not just any loaded address.
        assertTrue(url, url.startsWith("file:") && new File(android.net.Uri.parse(url).getPath()).isFile());
    }
}
