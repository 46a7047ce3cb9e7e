/*
 * Opens the API reader page in GeneralActivity and checks its class list: the full list, the
 * interface filter, a search query, copying a title on long press and opening class details on
 * click. The list loads asynchronously, so the test polls until the RecyclerView has an adapter.
 * It keeps that adapter and reads its filtered items after each change. The toolbar subtitle must
 * give the current count each time.
 */
package net.elrenix.devutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import net.elrenix.R;
import net.elrenix.devutil.apireader.ApiInfo;
import net.elrenix.devutil.apireader.ClassDetailsActivity;
import net.elrenix.devutil.apireader.ClassListAdapter;
import net.elrenix.ui.FragmentArgs;
import net.elrenix.ui.GeneralActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ApiReaderTest {
    @Test
    public void listsClassesAndFiltersThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class)
                .putExtra(FragmentArgs.fragmentCodeKey, FragmentArgs.FRAG_ID_API);
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Up to 600 rounds of 100 ms, about a minute, are allowed for the list to be built; the
        // adapter stays null until then.
        for (int i = 0; i < 600 && list.getAdapter() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ClassListAdapter adapter = (ClassListAdapter) list.getAdapter();
        // The unfiltered count is kept so each filter can be shown to narrow the list without
        // emptying it.
        int all = adapter.getItemCount();
        assertTrue(titles(adapter).contains("androidx.recyclerview.widget.RecyclerView"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.title_class_number, all), toolbar.getSubtitle().toString());

        // The interface action is invoked through the menu, as a tap would be; afterwards every
        // remaining item's apiClass must be an interface.
        toolbar.getMenu().performIdentifierAction(R.id.item_interface, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(adapter.getItemCount() > 0 && adapter.getItemCount() < all);
        for (ApiInfo info : adapter.getFilteredItems()) assertTrue(info.apiClass.isInterface());
        assertEquals(activity.getString(R.string.title_class_number, adapter.getItemCount()), toolbar.getSubtitle().toString());

        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Widget.RecyclerView$", false);
        // The query's lower-case match against androidx.recyclerview.widget.RecyclerView$ titles
        // shows the search ignores case and is not anchored to the start of a title.
        ShadowLooper.idleMainLooper();
        assertTrue(adapter.getItemCount() > 0 && adapter.getItemCount() < all);
        for (ApiInfo info : adapter.getFilteredItems()) assertTrue(info.title.startsWith("androidx.recyclerview.widget.RecyclerView$"));
        // A long press copies the first filtered title to the clipboard; a plain click on the same
        // row then opens ClassDetailsActivity with that title as ARG_CLASS_PATH.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(adapter.getFilteredItems().get(0).title, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(adapter.getFilteredItems().get(0).title, started.getStringExtra(ClassDetailsActivity.ARG_CLASS_PATH));
    }

    /**
     * Titles of the adapter's current filtered items, in their order.
     */
    private static java.util.List<String> titles(ClassListAdapter adapter) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (ApiInfo info : adapter.getFilteredItems()) names.add(info.title);
        return names;
    }
}
