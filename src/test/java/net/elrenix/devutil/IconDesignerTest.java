package net.elrenix.devutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import net.elrenix.MainScreens;
import net.elrenix.R;
import net.elrenix.core.util.AppFileUtils;
import net.elrenix.devutil.design.IconDesignerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IconDesignerTest {
    @Test
    public void saveWritesTheLauncherIconSet() throws Exception {
        IconDesignerActivity activity = Robolectric.buildActivity(IconDesignerActivity.class).setup().get();
        // A colour typed into the picker's hex field is the card's new colour.
        MainScreens.layout(activity);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(2).itemView.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ArrayList<View> hexField = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(hexField, "#", View.FIND_VIEWS_WITH_TEXT);
        ((EditText) hexField.get(0)).setText("#FF00AA00");
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xFF00AA00, ((CardView) activity.findViewById(R.id.icon_group)).getCardBackgroundColor().getDefaultColor());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.save, 0);
        File root = AppFileUtils.getDir(activity, "myicon");
        File[] sets = root.listFiles();
        for (int i = 0; i < 100 && (sets == null || sets.length == 0 || !new File(sets[0], "mipmap-mdpi-v4/icon.png").isFile()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            sets = root.listFiles();
        }
        assertEquals(1, sets.length);
        assertTrue(new File(sets[0], "icon.png").isFile());
        String[] densities = {"xxxhdpi", "xxhdpi", "xhdpi", "hdpi", "mdpi"};
        int[] sizes = {192, 144, 96, 72, 48};
        for (int i = 0; i < sizes.length; i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(sets[0], "mipmap-" + densities[i] + "-v4/icon.png").getPath(), options);
            assertEquals(sizes[i], options.outWidth);
            assertEquals(sizes[i], options.outHeight);
        }
    }

    @Test
    public void startedForResultTheButtonReturnsThePng() throws Exception {
        ActivityController<IconDesignerActivity> controller = Robolectric.buildActivity(IconDesignerActivity.class);
        Shadows.shadowOf(controller.get()).setCallingActivity(new ComponentName("net.elrenix", "Caller"));
        IconDesignerActivity activity = controller.setup().get();
        activity.findViewById(R.id.floating_action_button).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        File png = new File(Shadows.shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(BitmapFactory.decodeFile(png.getPath()).getWidth() > 0);
    }
}
