/*
 * Maps a type number from 1 to 8 to a new page transformer instance; any other number yields null,
 * which callers must handle.
 */
package net.elrenix.core.ui.transformer;

import androidx.viewpager.widget.ViewPager;

public class PageTransformerFactory {
    public static ViewPager.PageTransformer create(int type) {
        switch (type) {
            case 1:
                return new FadePageTransformer();
            case 2:
                return new AlternatePageTransformer();
            case 3:
                return new RotateDownPageTransformer();
            case 4:
                return new RotateUpPageTransformer();
            case 5:
                return new CubePageTransformer();
            case 6:
                return new CameraRotatePageTransformer();
            case 7:
                return new ZoomOutLeftPageTransformer();
            case 8:
                return new ZoomOutRightPageTransformer();

        }
        return null;
    }

    public static int getTypeCount() {
        // Equals the number of switch cases, so valid types run from 1 to this value; change both
        // together.
        return 8;
    }
}
