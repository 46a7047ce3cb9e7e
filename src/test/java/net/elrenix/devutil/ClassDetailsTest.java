package net.elrenix.devutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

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
        ClassDetailsActivity activity = Robolectric.buildActivity(ClassDetailsActivity.class,
                ClassDetailsActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "android.view.View"))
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

    private static List<String> titles(Fragment page) {
        List<String> titles = new ArrayList<>();
        for (DetailItem item : ((ClassDetailsFragment) page).getItemAdapter().getData()) {
            titles.add(item.getTitle().toString());
        }
        return titles;
    }
}
