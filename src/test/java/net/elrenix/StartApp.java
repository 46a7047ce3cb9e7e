/*
 * Brings up MainActivity with StandInServer started and AccountStandIn, ContentStandIn and
 * IconStandIn registered on it. texts() then walks the decor view to print what is visible, and
 * the view is drawn into a bitmap. The server is stopped in finally, so a failing start does not
 * leave it running for later test classes.
 */
package net.elrenix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androlua.LuaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.elrenix.standin.AccountStandIn;
import net.elrenix.standin.ContentStandIn;
import net.elrenix.standin.IconStandIn;
import net.elrenix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program as a person would: `mvn -q test -Dtest=StartApp`. MainActivity runs against the
 * stand-in server; the texts of the main screen (and of a dialog over it) are printed and the screen is
 * saved as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        AccountStandIn.register(server);
        ContentStandIn.register(server);
        IconStandIn.register(server);
        try {
            MainActivity activity = MainScreens.start();
            MainScreens.layout(activity);
            View decor = activity.getWindow().getDecorView();
            System.out.println("Main screen: " + texts(decor));
            // Only the latest dialog is reported, and only while it is still showing, so one
            // dismissed earlier is ignored.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("Dialog: " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            }

            // The bitmap has a fixed 1080 by 1920 size, whatever the decor measured; NATIVE
            // graphics mode makes the draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory the test runs in.
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first in child order: a view that is not VISIBLE is skipped together with all its
     * children, and empty TextViews add nothing, while buttons and edit fields, being TextViews,
     * add their text.
     */
    private static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return list;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }
}
