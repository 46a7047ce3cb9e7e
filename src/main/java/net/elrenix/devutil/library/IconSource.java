/*
 * Gives the directory name that identifies an icon set.
 */
package net.elrenix.devutil.library;

public interface IconSource {
    String getDirName();
}
