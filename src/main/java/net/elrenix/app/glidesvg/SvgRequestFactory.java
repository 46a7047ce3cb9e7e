package net.elrenix.app.glidesvg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide requests for SVG files: AndroidSVG parses the stream, the result is drawn as a
 * PictureDrawable, and the target view draws in software (pictures need it).
 */
public final class SvgRequestFactory {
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
                if (width != Target.SIZE_ORIGINAL) svg.setDocumentWidth(width);
                if (height != Target.SIZE_ORIGINAL) svg.setDocumentHeight(height);
                return new SimpleResource<>(svg);
            } catch (SVGParseException e) {
                throw new IOException("Cannot load SVG", e);
            }
        }
    };

    private static final RequestListener<Drawable> SOFTWARE_LAYER = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean first) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                       DataSource dataSource, boolean first) {
            if (target instanceof ImageViewTarget) {
                ((ImageViewTarget<?>) target).getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            return false;
        }
    };

    private SvgRequestFactory() {
    }

    public static RequestBuilder<Drawable> svgRequest(Context context) {
        Registry registry = Glide.get(context).getRegistry();
        synchronized (SvgRequestFactory.class) {
            if (registered != registry) {
                registry.append(InputStream.class, SVG.class, DECODER)
                        .register(SVG.class, Drawable.class,
                                (svg, options) -> new SimpleResource<>(new PictureDrawable(svg.get().renderToPicture())));
                registered = registry;
            }
        }
        return Glide.with(context).as(Drawable.class).decode(SVG.class).listener(SOFTWARE_LAYER);
    }
}
