/*
 * One shared instance that resolves the accent colour from AppTheme and returns the dialog style's
 * resource id.
 */
package net.elrenix.theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.androlua.LuaApplication;

import net.elrenix.R;

/**
 * The app's theme colour and dialog theme.
 */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /** The accent colour of the application theme. */
    public int getThemeColor() {
        // A new wrapper over the application is built on each call, so the colour comes from
        // AppTheme whatever theme the caller's activity uses. An attribute that doesn't resolve
        // leaves data at 0.
        Context context = new ContextThemeWrapper(LuaApplication.getInstance(), R.style.AppTheme);
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    public int getDialogTheme() {
        return R.style.Theme_MaterialComponents_DayNight_Dialog_Alert;
    }
}
