/*
 * Drives FileBrowserDialog under Robolectric against a temporary tree where root holds src, and
 * src holds the folder inner and the file a.txt, checking navigation, create, rename, delete and
 * selection through the dialog's own views and popup menus. Each test first calls open, which
 * shows the dialog in a fresh activity, attaches a listener that records every callback as a short
 * string, and waits until the first listing has rows. Background work is caught up with await,
 * which idles the main looper and sleeps until a condition holds. Menu items are picked by
 * position, so the tests depend on the order of each popup.
 */
package net.elrenix.picker.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.elrenix.R;
import net.elrenix.project.ProjectStorage;
import net.elrenix.ui.dialog.CommonDialog;
import net.elrenix.ui.dialog.InputDialog;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserDialogTest {
  /**
   * JUnit deletes this folder after each test, so every test starts from the same tree.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Listener callbacks in arrival order; tests check either the first entry or whether a string is
   * present.
   */
  private final List<String> events = new ArrayList<>();
  private FileBrowserDialog browser;
  private File root;

  @Before
  public void makeFolder() throws Exception {
    // The layout every test starts from: root/src/inner as a folder and root/src/a.txt holding
    // "a".
    root = tmp.newFolder("root");
    new File(root, "src/inner").mkdirs();
    FileUtils.writeStringToFile(new File(root, "src/a.txt"), "a", StandardCharsets.UTF_8);
  }

  /**
   * The listener is attached after show, so only callbacks fired after that point are recorded.
   * The final await guarantees the first listing is loaded before a test looks for rows.
   */
  private void open(File rootDir, File dir) throws Exception {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    browser = FileBrowserDialog.newInstance(rootDir.getPath(), dir.getPath());
    browser.show(activity.getSupportFragmentManager(), "browser");
    browser.setListener(new FileBrowserDialog.FileBrowserListener() {
      @Override public void onFileCreated(File file) { events.add("created " + file.getName()); }
      @Override public void onFileRenamed(File oldFile, File newFile) { events.add("renamed " + newFile.getName()); }
      @Override public void onFilesDeleted(List<File> files) { events.add("deleted " + files.get(0).getName()); }
    });
    await(() -> browser.getListFragment() != null && browser.getAdapter().getItemCount() > 0);
  }

  /**
   * Polls up to 100 times, about five seconds in all, idling the main looper before each sleep so
   * that posted results are delivered. One more idle after the loop flushes anything that arrived
   * during the last sleep, and the assertion then fails the test if the condition never held.
   */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
    ShadowLooper.idleMainLooper();
    assertTrue(condition.getAsBoolean());
  }

  /**
   * Scans only the RecyclerView children that are laid out and compares the name text exactly. It
   * returns null for a name that is absent or scrolled out of view, and several awaits rely on
   * that null to see a row disappear.
   */
  private View row(String name) {
    RecyclerView list = (RecyclerView) browser.getListFragment().getView();
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView text = list.getChildAt(i).findViewById(R.id.name);
      if (name.contentEquals(text.getText())) return list.getChildAt(i);
    }
    return null;
  }

  private String title() {
    return ((TextView) browser.requireView().findViewById(R.id.title)).getText().toString();
  }

  /**
   * Reads the window list kept by WindowManagerGlobal through reflection. Popup menus are windows
   * rather than dialogs, so this is how they are found and counted.
   */
  private static List<View> windows() throws Exception {
    Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
    return ReflectionHelpers.getField(global, "mViews");
  }

  /** Picks an item of the popup menu shown last (the newest window holding a list). */
  private static void clickPopupItem(int position) throws Exception {
    // The popup is taken to be the last window added; any window opened after it would receive the
    // click instead.
    List<View> views = windows();
    ListView list = find(views.get(views.size() - 1), ListView.class);
    // Passing a null view, with the position also used as the id, is enough for ListView to call
    // the popup's item listener.
    list.performItemClick(null, position, position);
    ShadowLooper.idleMainLooper();
  }

  /**
   * Depth-first search that returns the first view of the given type, the start view included, or
   * null when there is none.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * Opens the dialog's overflow menu and picks an item by index. The tests below rely on 0
   * reloading the folder, 1 opening the create prompt and 2 leaving select mode.
   */
  private void menu(int position) throws Exception {
    browser.requireView().findViewById(R.id.dialog_menu).performClick();
    clickPopupItem(position);
  }

  /**
   * A long click opens the row's file menu, and the assert fails if no handler took the long
   * click. Below, position 0 deletes and position 1 renames.
   */
  private void fileMenu(String name, int position) throws Exception {
    assertTrue(row(name).performLongClick());
    clickPopupItem(position);
  }

  /**
   * Sends both halves of a back press; the idle lets the resulting navigation or dismissal run.
   */
  private static void back(Dialog dialog) {
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void browsesIntoFoldersUpToTheRootAndRefreshes() throws Exception {
    // Starting one level below root lets back climb once before it closes the dialog.
    open(root, new File(root, "src"));
    assertTrue(title().endsWith("src"));
    row("inner").performClick();
    await(() -> browser.getFileManager().getCurrentDir().getName().equals("inner") && title().endsWith("inner"));
    // The file is written outside the browser, so new.txt appears only after the reload item (menu
    // 0) rereads the folder.
    FileUtils.writeStringToFile(new File(root, "src/inner/new.txt"), "", StandardCharsets.UTF_8);
    menu(0);
    await(() -> row("new.txt") != null);

    Dialog dialog = browser.requireDialog();
    // Each back goes up one folder, first inner to src and then src to root. At the root the next
    // back dismisses the dialog instead.
    back(dialog);
    await(() -> row("a.txt") != null);
    back(dialog);
    await(() -> row("src") != null);
    assertEquals(root, browser.getFileManager().getCurrentDir());
    back(dialog);
    assertFalse(dialog.isShowing());
  }

  @Test
  public void createsFilesWithTemplateContentAndFolders() throws Exception {
    open(root, new File(root, "src"));
    menu(1);
    // The create prompt's positive button makes a file and its negative button makes a folder, as
    // the two halves of this test show.
    InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
    input.getEditText().setText("init.lua");
    input.getPositiveButton().performClick();
    await(() -> row("init.lua") != null);
    // The new .lua file is seeded with a comment line naming it, and the listener is told of the
    // creation.
    assertEquals("-- init.lua\n", FileUtils.readFileToString(new File(root, "src/init.lua"), StandardCharsets.UTF_8));
    assertEquals("created init.lua", events.get(0));

    menu(1);
    input = (InputDialog) ShadowDialog.getLatestDialog();
    input.getEditText().setText("lib");
    input.getNegativeButton().performClick();
    await(() -> row("lib") != null);
    assertTrue(new File(root, "src/lib").isDirectory());
  }

  @Test
  public void aTakenNameKeepsTheCreateDialogOpenWithAnError() throws Exception {
    open(root, new File(root, "src"));
    menu(1);
    InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
    input.getEditText().setText("a.txt");
    // a.txt already exists in src, so the click is refused: the prompt stays open and the field
    // shows the already-exists error.
    input.getPositiveButton().performClick();
    assertTrue(input.isShowing());
    assertEquals(input.getContext().getString(R.string.error_file_already_exists), input.getEditText().getError().toString());
  }

  @Test
  public void renamesInPlace() throws Exception {
    open(root, new File(root, "src"));
    fileMenu("a.txt", 1);
    InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
    // The rename prompt is prefilled with the current name.
    assertEquals("a.txt", input.getInputText());
    input.getEditText().setText("b.txt");
    input.getPositiveButton().performClick();
    await(() -> row("b.txt") != null);
    // A successful rename dismisses the prompt, moves the file on disk and reports the new name.
    assertFalse(input.isShowing());
    assertTrue(new File(root, "src/b.txt").exists());
    assertFalse(new File(root, "src/a.txt").exists());
    assertEquals("renamed b.txt", events.get(0));
  }

  @Test
  public void renamingToATakenNameShowsTheErrorInTheOpenDialog() throws Exception {
    open(root, new File(root, "src"));
    fileMenu("a.txt", 1);
    InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
    // inner already exists in the folder, so the rename is refused and a.txt stays on disk.
    input.getEditText().setText("inner");
    input.getPositiveButton().performClick();
    assertTrue(input.isShowing());
    assertNotNull(input.getEditText().getError());
    assertTrue(new File(root, "src/a.txt").exists());
  }

  @Test
  public void deletesAfterConfirmation() throws Exception {
    // Extra siblings let the test check that rows after the deleted one are kept rather than
    // rebuilt.
    new File(root, "src/b.txt").createNewFile();
    new File(root, "src/c.txt").createNewFile();
    open(root, new File(root, "src"));
    // Captured before the delete so that view identity can be compared afterwards.
    View b = row("b.txt");
    fileMenu("a.txt", 0);
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    // The confirmation message is the absolute path of the file to be deleted.
    assertEquals(new File(root, "src/a.txt").getAbsolutePath(),
        ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await(() -> events.contains("deleted a.txt") && row("a.txt") == null);
    assertFalse(new File(root, "src/a.txt").exists());
    await(() -> row("b.txt") != null && row("c.txt") != null);
    // Only the deleted row leaves: the rows after it stay in place.
    assertSame(b, row("b.txt"));
    // Three rows remain: inner, b.txt and c.txt.
    assertEquals(3, ((RecyclerView) browser.getListFragment().getView()).getChildCount());
  }

  @Test
  public void aFileThatCannotBeDeletedIsListedInAMessage() throws Exception {
    open(root, new File(root, "src"));
    File gone = new File(root, "src/a.txt");
    // The file is removed from disk while its row is still listed, so the delete fails. The result
    // is a message naming that path, and no listener event is recorded.
    gone.delete();
    fileMenu("a.txt", 0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
    assertEquals(gone.toString(), ((CommonDialog) ShadowDialog.getLatestDialog()).getMessageView().getText().toString().trim());
    assertTrue(events.isEmpty());
  }

  @Test
  public void deletingAProjectSourceAsksForTheSum() throws Exception {
    // A file under a project's pages in the projects dir brings up the stronger confirmation,
    // which asks for a sum.
    File page = new File(ProjectStorage.getProjectsDir(), "demo/pages/main");
    FileUtils.writeStringToFile(new File(page, "page.lua"), "", StandardCharsets.UTF_8);
    open(ProjectStorage.getProjectsDir(), page);
    fileMenu("page.lua", 0);
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    TextInputLayout layout = confirm.findViewById(R.id.text_input_layout);
    // The field's prefix holds the sum as "a + b =". Dropping "=", trimming and splitting on " + "
    // yields the operands; for example, "3 + 4 =" becomes ["3", "4"] and the answer is 7.
    String[] sum = layout.getPrefixText().toString().replace("=", "").trim().split(" \\+ ");
    // The test treats 0 as a wrong answer: the click must leave the dialog open with an error set.
    layout.getEditText().setText("0");
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertTrue(confirm.isShowing());
    assertNotNull(layout.getError());

    layout.getEditText().setText(String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[1])));
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await(() -> !new File(page, "page.lua").exists() && events.contains("deleted page.lua"));
  }

  @Test
  public void mainLuaGetsNoFileMenu() throws Exception {
    new File(root, "src/main.lua").createNewFile();
    open(root, new File(root, "src"));
    // Comparing the window count before and after the long click shows that no popup opened for
    // main.lua.
    int windows = windows().size();
    row("main.lua").performLongClick();
    assertEquals(windows, windows().size());
  }

  @Test
  public void aTapOnTheIconSelectsAndTheMenuLeavesSelectMode() throws Exception {
    open(root, new File(root, "src"));
    // Tapping the icon, not the row, switches the adapter into select mode.
    row("a.txt").findViewById(R.id.icon).performClick();
    assertTrue(browser.getAdapter().isSelectMode());
    menu(2);
    assertFalse(browser.getAdapter().isSelectMode());
  }

  @Test
  public void clicksGoToTheListeners() throws Exception {
    open(root, new File(root, "src"));
    List<File> picked = new ArrayList<>();
    // With a file click listener on the dialog, a long click hands the file to that listener. The
    // window count checked at the end shows that no file menu opened.
    browser.setOnFileClickListener(picked::add);
    int windows = windows().size();
    row("inner").performLongClick();
    assertEquals(new File(root, "src/inner"), picked.get(0));

    // A listener set on the adapter takes plain row clicks, so tapping a.txt reports the file and
    // opens nothing.
    browser.getAdapter().setOnFileClickListener((adapter, view, item, position) -> picked.add(item.getFile()));
    row("a.txt").performClick();
    assertEquals(new File(root, "src/a.txt"), picked.get(1));
    assertEquals(windows, windows().size());
  }
}
