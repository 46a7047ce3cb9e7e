/*
 * The one operation StorageLoader implements: load a project image, named by its file name, into a
 * view.
 */
package net.elrenix.core.loader;

import android.widget.ImageView;

/** Loads an image of a project, given by its file name, into a view. */
public interface Loader {
    void loadImage(ImageView imageView, String name);
}
