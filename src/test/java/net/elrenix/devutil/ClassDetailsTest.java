package net.elrenix.devutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.shape.MaterialShapeDrawable;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassDetailsTest {
    /** After a rotation the shown page keeps its rows, and a row found by search copies its own member. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsMembersFieldsAndSubclassesOfView() throws Exception {
        ActivityController<ClassDetailsActivity> controller = Robolectric.buildActivity(ClassDetailsActivity.class,
                ClassDetailsActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "android.view.View")).setup();
        ClassDetailsActivity activity = controller.get();
        assertEquals("View", activity.getSupportActionBar().getTitle().toString());
        assertEquals("android.view", activity.toolbar.getSubtitle().toString());
        FragmentListAdapter pages = awaitPages(activity);
        assertEquals(5, pages.getItemCount());
        assertTrue(titles(pages.getFragments().get(0)).contains("setVisibility(int)"));
        assertTrue(titles(pages.getFragments().get(1)).contains("VISIBLE"));
        assertTrue(titles(pages.getFragments().get(3)).contains("Object"));
        assertTrue(titles(pages.getFragments().get(4)).contains("RecyclerView"));

        activity = controller.recreate().get();
        awaitPages(activity);
        ((SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("setVisibility", false);
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        int row = titles(((ClassDetailsActivity.DetailsAdapter) list.getAdapter()).getData()).indexOf("setVisibility(int)");
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.summary).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("setVisibility()", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A modifier tag is an outline with its text readable inside; page titles are readable on the bar.
        TextView tag = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tag);
        Bitmap pixels = Bitmap.createBitmap(tag.getWidth(), tag.getHeight(), Bitmap.Config.ARGB_8888);
        tag.getBackground().setBounds(0, 0, tag.getWidth(), tag.getHeight());
        tag.getBackground().draw(new Canvas(pixels));
        assertEquals(0, Color.alpha(pixels.getPixel(tag.getWidth() / 2, tag.getHeight() / 2)));
        ArrayList<View> titles = new ArrayList<>();
        activity.indicator.findViewsWithText(titles, activity.getResources().getStringArray(R.array.class_detail_items)[0], View.FIND_VIEWS_WITH_TEXT);
        int bar = ((MaterialShapeDrawable) ((View) activity.indicator.getParent()).getBackground()).getFillColor().getDefaultColor();
        assertTrue(ColorUtils.calculateContrast(((TextView) titles.get(0)).getCurrentTextColor(), bar) >= 3);
    }

    /** The pages once the background scan has added the subclass page. */
    private static FragmentListAdapter awaitPages(ClassDetailsActivity activity) throws InterruptedException {
        FragmentListAdapter pages = (FragmentListAdapter) activity.viewPager.getAdapter();
        for (int i = 0; i < 900 && pages.getItemCount() < 5; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return pages;
    }

    private static List<String> titles(Fragment page) {
        return titles(((ClassDetailsFragment) page).getItemAdapter().getData());
    }

    private static List<String> titles(List<DetailItem> items) {
        List<String> titles = new ArrayList<>();
        for (DetailItem item : items) {
            titles.add(item.getTitle().toString());
        }
        return titles;
    }
}
