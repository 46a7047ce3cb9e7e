/*
 * Loads an SVG with AndroidSVG, sets its document size to the target so the drawing fills it, and
 * renders it into a new ARGB_8888 bitmap. The second overload saves that bitmap as a PNG through
 * BitmapSaver and then frees it.
 */
package net.elrenix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Renders an SVG icon file into a bitmap of the given size. */
public class BitmapScaler {

    public static Bitmap scale(File svgFile, int width, int height) {
        try (InputStream in = new FileInputStream(svgFile)) {
            SVG svg = SVG.getFromInputStream(in);
            svg.setDocumentWidth(width);
            svg.setDocumentHeight(height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            svg.renderToCanvas(new Canvas(bitmap));
            return bitmap;
        } catch (IOException | SVGParseException e) {
            // Read and parse failures surface as IllegalArgumentException, with the file in the
            // message.
            throw new IllegalArgumentException("Cannot render " + svgFile, e);
        }
    }

    /** Renders the SVG and writes it as a PNG to the target file. */
    public static void scale(File svgFile, File target, int width, int height) {
        Bitmap bitmap = scale(svgFile, width, height);
        BitmapSaver.save(bitmap, target);
        // The bitmap is freed as soon as it is written, so nothing is handed back to the caller.
        bitmap.recycle();
    }
}
