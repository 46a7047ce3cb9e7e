/*
 * Gives the app its own FileProvider subclass plus the authority string that content URIs from it
 * need.
 */
package net.elrenix.core;

import android.content.Context;

import androidx.core.content.FileProvider;

/** The app's file provider; its authority is the package name plus ".FileProvider". */
public class MyFileProvider extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".FileProvider";
    }
}
