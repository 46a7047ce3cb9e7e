/*
 * Reads one project directory through a ProjectInfo built once from the path passed in.
 * getThemeString tries the project's chosen theme file, then a bundled asset, then an empty JSON
 * object, so it always returns text. loadImage decodes names ending in .svg itself with AndroidSVG
 * and hands every other name to Glide, which loads in the background.
 */
package net.elrenix.core.loader;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.caverock.androidsvg.SVG;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import net.elrenix.core.util.FileUtil;
import net.elrenix.project.ProjectInfo;

/** A page's project on storage: its theme and its images (images/&lt;name&gt;, SVG or bitmap). */
public class StorageLoader implements Loader {
    private final Context context;
    private final ProjectInfo projectInfo;
    private final String pageName;

    public StorageLoader(Context context, String projectDirPath, String pageName) {
        this.context = context;
        this.projectInfo = new ProjectInfo(new File(projectDirPath));
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    /** The project's theme (theme/&lt;app.json theme&gt;); the bundled light theme when it cannot be read. */
    public String getThemeString() {
        try {
            // Any exception while finding or reading the theme file, including a missing app
            // config, lands in the fallback below.
            return FileUtil.read(new File(projectInfo.getThemeDir(), projectInfo.getAppConfig().getTheme()));
        } catch (Exception e) {
            try (InputStream in = context.getAssets().open("project/Default_Light.json")) {
                // The asset bytes are decoded as UTF-8 explicitly, not with the platform default.
                return new String(org.apache.commons.io.IOUtils.toByteArray(in), java.nio.charset.StandardCharsets.UTF_8);
            } catch (Exception ignored) {
                // Last resort: an empty JSON object, so callers still get parseable text.
                return "{}";
            }
        }
    }

    public File getImageFile(String name) {
        return projectInfo.getImageFile(name);
    }

    @Override
    public void loadImage(ImageView imageView, String name) {
        // A null or empty name leaves the view untouched, so it keeps whatever image it already
        // shows.
        if (name == null || name.isEmpty()) return;
        File file = getImageFile(name);
        // The test is case-sensitive: a name ending in .SVG goes to Glide instead.
        if (name.endsWith(".svg")) {
            try (InputStream in = new FileInputStream(file)) {
                // The view is switched to a software layer before the Picture-backed drawable is
                // set, so the picture is drawn on a software canvas.
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                imageView.setImageDrawable(new PictureDrawable(SVG.getFromInputStream(in).renderToPicture()));
            } catch (Exception e) {
                // A missing or unparseable SVG clears the view rather than leaving the previous
                // image in place.
                imageView.setImageDrawable(null);
            }
        } else {
            Glide.with(context).load(file).into(imageView);
        }
    }
}
