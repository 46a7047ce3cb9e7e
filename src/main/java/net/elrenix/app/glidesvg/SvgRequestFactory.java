/*
 * Teaches the app's Glide instance to load SVG. On first use it appends a stream-to-SVG decoder
 * and an SVG-to-Drawable transcoder to the registry, then builds requests that decode as SVG. The
 * decoder sizes the document to the request's target, and the transcoder renders it into a bitmap
 * drawable.
 */
package net.elrenix.app.glidesvg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide requests for SVG files: AndroidSVG parses the stream, and the result is drawn into a
 * bitmap, so the target view's tint applies to it.
 */
public final class SvgRequestFactory {
    /**
     * The registry the parts were last added to; it is compared by identity, so a new Glide
     * registry gets them again.
     */
    private static Registry registered;

    private static final ResourceDecoder<InputStream, SVG> DECODER = new ResourceDecoder<InputStream, SVG>() {
        @Override
        public boolean handles(@NonNull InputStream source, @NonNull Options options) {
            return true;
        }

        @Override
        public Resource<SVG> decode(@NonNull InputStream source, int width, int height, @NonNull Options options)
                throws IOException {
            try {
                SVG svg = SVG.getFromInputStream(source);
                // A target of SIZE_ORIGINAL keeps the file's own size; otherwise a 48 by 48 target
                // sets the document to 48 by 48 before rendering.
                if (width != Target.SIZE_ORIGINAL) svg.setDocumentWidth(width);
                if (height != Target.SIZE_ORIGINAL) svg.setDocumentHeight(height);
                return new SimpleResource<>(svg);
            } catch (SVGParseException e) {
                // Parse errors become IOException, the failure type the decoder interface
                // declares.
                throw new IOException("Cannot load SVG", e);
            }
        }
    };

    private SvgRequestFactory() {
    }

    public static RequestBuilder<Drawable> svgRequest(Context context) {
        Registry registry = Glide.get(context).getRegistry();
        Context app = context.getApplicationContext();
        // Locked so two threads cannot both see the old registry and append the parts twice.
        synchronized (SvgRequestFactory.class) {
            if (registered != registry) {
                registry.append(InputStream.class, SVG.class, DECODER)
                        .register(SVG.class, Drawable.class, (svg, options) -> {
                            Picture picture = svg.get().renderToPicture();
                            // Each side is at least 1, because a picture of 0 width or height
                            // cannot become a bitmap.
                            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, picture.getWidth()),
                                    Math.max(1, picture.getHeight()), Bitmap.Config.ARGB_8888);
                            new Canvas(bitmap).drawPicture(picture);
                            // Uses the application's resources, so the drawable holds no reference
                            // to an activity.
                            return new SimpleResource<>(new BitmapDrawable(app.getResources(), bitmap));
                        });
                registered = registry;
            }
        }
        return Glide.with(context).as(Drawable.class).decode(SVG.class);
    }
}
