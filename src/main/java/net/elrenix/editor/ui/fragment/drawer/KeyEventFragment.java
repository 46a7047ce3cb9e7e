/*
 * Base for fragments that can receive key events forwarded by their host.
 */
package net.elrenix.editor.ui.fragment.drawer;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public abstract class KeyEventFragment extends Fragment {
    public abstract boolean onKeyEvent(int keyCode,KeyEvent keyEvent);
}
