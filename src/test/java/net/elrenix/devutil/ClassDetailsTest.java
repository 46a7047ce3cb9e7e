package net.elrenix.devutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.elrenix.R;
import net.elrenix.devutil.apireader.ClassDetailsActivity;
import net.elrenix.devutil.apireader.ClassDetailsFragment;
import net.elrenix.devutil.apireader.DetailItem;
import net.elrenix.ui.adapter.FragmentListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassDetailsTest {
    @Test
    public void showsMembersFieldsAndSubclassesOfView() throws Exception {
        ClassDetailsActivity activity = Robolectric.buildActivity(ClassDetailsActivity.class, intentFor("android.view.View"))
                .setup().get();
        assertEquals("View", activity.getSupportActionBar().getTitle().toString());
        assertEquals("android.view", activity.toolbar.getSubtitle().toString());

        FragmentListAdapter pages = (FragmentListAdapter) activity.viewPager.getAdapter();
        for (int i = 0; i < 900 && pages.getItemCount() < 5; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(5, pages.getItemCount());
        assertTrue(titles(pages.getFragments().get(0)).contains("setVisibility(int)"));
        assertTrue(titles(pages.getFragments().get(1)).contains("VISIBLE"));
        assertTrue(titles(pages.getFragments().get(3)).contains("Object"));
        assertTrue(titles(pages.getFragments().get(4)).contains("RecyclerView"));
    }

    /** After a rotation the shown page still has its rows, and a row found by search copies its own member. */
    @Test
    public void aSearchedRowCopiesItsMemberAfterRotation() {
        ClassDetailsActivity activity = Robolectric.buildActivity(ClassDetailsActivity.class, intentFor("java.lang.StringBuilder"))
                .setup().recreate().get();
        ((SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("writeObject", false);
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        ClassDetailsActivity.DetailsListener rows = (ClassDetailsActivity.DetailsListener) list.getAdapter();
        assertEquals(1, rows.getData().size());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.summary).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("writeObject()", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static android.content.Intent intentFor(String name) {
        return ClassDetailsActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), name);
    }

    private static List<String> titles(Fragment page) {
        List<String> titles = new ArrayList<>();
        for (DetailItem item : ((ClassDetailsFragment) page).getItemAdapter().getData()) {
            titles.add(item.getTitle().toString());
        }
        return titles;
    }
}
