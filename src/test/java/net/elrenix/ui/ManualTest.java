/*
 * Exercises the manual, article, readme and about screens under Robolectric, with LuaApplication
 * as the application. Before each test a local StandInServer is started and handed to
 * ContentStandIn.register, and it is stopped afterwards. Screens run either in ManualActivity or
 * in GeneralActivity, which picks its fragment from a code extra. Content loaded in the background
 * is awaited with waitFor, and the intents each screen starts are read back from the activity's
 * shadow instead of being launched.
 */
package net.elrenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.androlua.LuaApplication;

import net.elrenix.R;
import net.elrenix.standin.ContentStandIn;
import net.elrenix.ui.dialog.CommonDialog;
import net.elrenix.standin.StandInServer;
import net.elrenix.ui.fragment.manual.ArticleDetailFragment;
import net.elrenix.ui.fragment.manual.LuaDebugActivity;
import net.elrenix.ui.fragment.manual.ManualActivity;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class ManualTest {
    /**
     * Created in startServer and stopped in stopServer, so each test gets its own instance.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        ContentStandIn.register(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Up to 400 rounds of 20 ms, about eight seconds. Sleeping before each idle lets results from
     * background threads reach the looper before it is drained; the assertion fails the test on
     * timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Merges the fragment code and the given args into one intent and drives GeneralActivity to
     * resumed.
     */
    private static GeneralActivity general(int code, Bundle args) {
        Intent intent = new Intent().putExtra(FragmentArgs.fragmentCodeKey, code).putExtras(args);
        return Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
    }

    /**
     * Article and readme bodies are rendered into the view with id text.
     */
    private static String text(GeneralActivity activity) {
        return ((TextView) activity.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void manualShowsTheCategoriesAndAnArticleRendered() throws Exception {
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        ViewPager2 pager = manual.findViewById(R.id.view_pager);
        // The pager holds one page per category; two are expected, with the titles asserted next.
        waitFor(() -> pager.getAdapter().getItemCount() == 2);
        // The navigator is the indicator's first child, and its title views carry the category
        // names.
        CommonNavigator navigator = (CommonNavigator) ((MagicIndicator) manual.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals("Getting started", ((TextView) navigator.getPagerTitleView(0)).getText().toString());
        assertEquals("Lua", ((TextView) navigator.getPagerTitleView(1)).getText().toString());

        // Clicking the second article starts a GeneralActivity. Robolectric records that intent
        // without launching it, so the test builds the activity from it by hand.
        waitForArticles(manual).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(manual).getNextStartedActivity();
        GeneralActivity article = Robolectric.buildActivity(GeneralActivity.class, started).setup().get();
        // The progress bar hides once the article has loaded.
        waitFor(() -> article.progressBar.getVisibility() == View.GONE);
        assertTrue(text(article).startsWith("Your first project"));
        assertTrue(text(article).contains("\"packageName\": \"myapp.myapp\""));
        // The code fences are consumed by the Markdown rendering, and only their contents remain.
        assertFalse(text(article).contains("```"));
        Spanned shown = (Spanned) ((TextView) article.findViewById(R.id.text)).getText();
        assertTrue(shown.getSpans(0, shown.length(), ForegroundColorSpan.class).length > 0); // Prism4j's token colours
        assertEquals("Your first project", article.getSupportActionBar().getTitle().toString());
    }

    /**
     * The list and its data arrive after setup, so this waits until the first row is bound.
     */
    private static RecyclerView waitForArticles(ManualActivity manual) throws InterruptedException {
        waitFor(() -> manual.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) manual.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0) != null);
        return manual.findViewById(R.id.recycler_view);
    }

    @Test
    public void urlAndLuaArticlesOpenACustomTabAndTheLuaRunner() throws Exception {
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        RecyclerView articles = waitForArticles(manual);
        // Position 2 is a link article: it starts an ACTION_VIEW intent for its page instead of
        // opening the reader.
        articles.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> shadowOf(manual).peekNextStartedActivity() != null);
        Intent tab = shadowOf(manual).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.app.example/docs/index.html", tab.getDataString());

        ((ViewPager2) manual.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Moving to the second category creates its fragment, giving two fragments in all.
        waitFor(() -> manual.getSupportFragmentManager().getFragments().size() == 2);
        RecyclerView lua = manual.getSupportFragmentManager().getFragments().get(1).requireView().findViewById(R.id.recycler_view);
        waitFor(() -> lua.findViewHolderForAdapterPosition(1) != null);
        // Position 1 of the Lua category is a runnable script.
        lua.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shadowOf(manual).peekNextStartedActivity() != null);
        Intent run = shadowOf(manual).getNextStartedActivity();
        assertEquals(LuaDebugActivity.class.getName(), run.getComponent().getClassName());
        // The script is written to a file whose path travels in the lua_file extra, and its body
        // contains the greeting line.
        assertTrue(Files.readString(new File(run.getStringExtra("lua_file")).toPath()).contains("print(\"Hello, \" .. name .. \"!\")"));
    }

    @Test
    public void manualThatCannotLoadHidesTheProgressBarAndSaysSo() throws Exception {
        // Points the API at a loopback address on port 1 so that loading the categories fails.
        System.setProperty("net.elrenix.api", "http://127.0.0.1:1");
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // On failure the progress bar is hidden, a toast is shown and the failure text becomes the
        // subtitle.
        assertEquals(View.GONE, manual.findViewById(R.id.progressbar).getVisibility());
        assertEquals(manual.getString(R.string.toast_load_failed), manual.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void recreatedHostKeepsOneFragment() {
        Intent intent = new Intent().putExtra(FragmentArgs.fragmentCodeKey, FragmentArgs.FRAG_ID_OPEN_SOURCE);
        ActivityController<GeneralActivity> controller = Robolectric.buildActivity(GeneralActivity.class, intent).setup();
        // After recreation the fragment manager must hold the restored fragment only, not a second
        // copy.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        RecyclerView libraries = controller.get().findViewById(R.id.recycler_view);
        // One row for each entry in the open_source_libraries array.
        assertEquals(controller.get().getResources().getStringArray(R.array.open_source_libraries).length,
                libraries.getAdapter().getItemCount());
    }

    @Test
    public void readmeRendersInTheReader() throws Exception {
        File readme = File.createTempFile("README", ".md");
        // Markdown with a heading, bold text, an inline HTML link and a fenced java block.
        Files.writeString(readme.toPath(), "# My module\n\nShows a **toast**, see <a href=\"https://example.org/docs\">docs</a>:\n\n```java\nToast.makeText(ctx, \"hi\", 0).show();\n```\n");
        Bundle args = new Bundle(); // as ModuleFragment's help link gives them
        args.putString("arg_title", "README");
        args.putString("arg_file", readme.getPath());
        GeneralActivity reader = general(FragmentArgs.FRAG_ID_README, args);
        // The readme comes from a local file, and a single idle is enough here, with no polling.
        ShadowLooper.idleMainLooper();
        // Heading and bold markers are removed, leaving only the text.
        assertTrue(text(reader).startsWith("My module"));
        assertTrue(text(reader).contains("Shows a toast, see docs:"));
        assertTrue(text(reader).contains("Toast.makeText(ctx, \"hi\", 0).show();"));
        assertFalse(text(reader).contains("```"));
        // The HTML anchor becomes a URL span on the TextView.
        assertEquals("https://example.org/docs", ((TextView) reader.findViewById(R.id.text)).getUrls()[0].getURL());
        assertEquals("README", reader.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aboutGroupsDialogOpensAGroupAndTheLinksOpenTheirPages() throws Exception {
        GeneralActivity about = general(FragmentArgs.FRAG_ID_ABOUT, new Bundle());
        RecyclerView rows = about.findViewById(R.id.recycler_view);
        // The first about row opens a dialog that lists the two groups.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getCount());
        assertEquals("Users' chat", list.getItemAtPosition(0));
        assertEquals("Developers' chat", list.getItemAtPosition(1));
        // Choosing the second group starts an ACTION_VIEW intent for its join link.
        list.performItemClick(null, 1, 1);
        Intent join = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://chat.app.example/join/developers", join.getDataString());

        // Open source starts another GeneralActivity by fragment code; privacy and terms open
        // their pages as view intents.
        about.findViewById(R.id.open_source).performClick();
        assertEquals(FragmentArgs.FRAG_ID_OPEN_SOURCE, shadowOf(about).getNextStartedActivity().getIntExtra(FragmentArgs.fragmentCodeKey, -1));
        about.findViewById(R.id.privacy_policy).performClick();
        assertEquals("http://www.app.example/docs/privacy.html", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.terms).performClick();
        assertEquals("http://www.app.example/docs/terms.html", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutSharesShowsTheContactLinksAndListsContributors() throws Exception {
        GeneralActivity about = general(FragmentArgs.FRAG_ID_ABOUT, new Bundle());
        RecyclerView rows = about.findViewById(R.id.recycler_view);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        // The second row shares: the started intent wraps the share intent in EXTRA_INTENT, and
        // that inner intent carries the text.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Build Android apps on your phone: https://www.app.example", share.getStringExtra(Intent.EXTRA_TEXT));

        // The third row shows a dialog whose message links to the support mailbox.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("mailto:support@app.example", message.getUrls()[0].getURL());

        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The fourth row lists contributors in a CommonDialog. Waiting for position 1 ensures that
        // at least two rows are bound.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        RecyclerView people = ((CommonDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        waitFor(() -> people.findViewHolderForAdapterPosition(1) != null);
        View ada = people.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ada Example", ((TextView) ada.findViewById(R.id.name)).getText().toString());
        // Avatars load after their rows appear, so this waits for the drawable.
        waitFor(() -> ((ImageView) ada.findViewById(R.id.avatar)).getDrawable() != null);
        // Clicking a contributor opens that person's page.
        ada.performClick();
        assertEquals("https://www.app.example/people/ada", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void articleThatFailsToLoadHidesTheProgressBarAndSaysSo() throws Exception {
        // Args for an article with id 99 and title Gone. The test expects the load to fail, which
        // hides the progress bar and shows the failure toast.
        GeneralActivity article = general(FragmentArgs.FRAG_ID_ARTICLE, ArticleDetailFragment.ArgsFactory.createArgs(99, "Gone"));
        waitFor(() -> article.progressBar.getVisibility() == View.GONE);
        assertEquals(article.getString(R.string.toast_load_failed), ShadowToast.getTextOfLatestToast());
    }
}
