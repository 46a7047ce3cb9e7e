/*
 * Defines what every editor screen offers its host and what the host offers back. The host routes
 * key events through onKeyDown and binds its tabs to getViewPager, and when that returns null it
 * passes the tab controller to setupIndicator, which by default does nothing. A screen reaches the
 * host through getEditorHost and must handle a null result.
 */
package net.elrenix.editor.ui.fragment;

import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.elrenix.core.ui.indicator.IndicatorController;
import net.elrenix.editor.callback.EditorCallback;
import net.elrenix.project.ProjectPageInfo;

/**
 * A screen of the project editor. The editor activity routes keys to it and binds its tab strip to
 * getViewPager().
 */
public abstract class BaseEditorFragment extends Fragment {

    /** What the editor screens ask of the activity that hosts them. */
    public interface EditorHost extends EditorCallback {
        void setTabsVisible(boolean visible);

        boolean isTabsVisible();

        void runFile(String path);

        void runProject();

        void loadPage(ProjectPageInfo pageInfo);

        /**
         * The host chooses the concrete type; EditorActivity returns a LuaEditor.Config.
         */
        Object getEditorConfig();
    }

    /**
     * Return true to consume the key, so the activity skips its own handling.
     */
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * Return null when the screen has no pager; the host then calls setupIndicator instead.
     */
    @Nullable
    public abstract ViewPager getViewPager();

    /** Called with the host's tab strip when this screen has no view pager to bind it to. */
    public void setupIndicator(IndicatorController controller, String[] titles) {
    }

    /** The host, or null when the fragment is shown by another activity. */
    @Nullable
    public EditorHost getEditorHost() {
        return getActivity() instanceof EditorHost ? (EditorHost) getActivity() : null;
    }
}
