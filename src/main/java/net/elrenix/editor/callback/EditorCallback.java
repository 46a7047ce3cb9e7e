package net.elrenix.editor.callback;

import android.widget.ProgressBar;

import net.elrenix.core.LuaSupport;

/**
 * Host-side hooks the editor screens call to drive the toolbar, loading state, progress bar, Lua
 * support and user messages.
 */
public interface EditorCallback {

    /**
     * Set Toolbar visibility.
     * @param visible value
     */
    void setToolbarVisible(boolean visible);

    /**
     * Set loading state
     * @param loading true for loading,
     *                false for loaded
     */
    void setLoading(boolean loading);

    /**
     * Get ProgressBar
     * @return ProgressBar
     */
    ProgressBar getProgressBar();

    /**
     * Get LuaSupport
     * @return LuaSupport
     */
    LuaSupport getLuaSupport();

    /**
     * 显示消息
     *
     * @param msg 消息
     */
    void showMessage(String msg);
}
