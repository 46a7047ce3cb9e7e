/*
 * Callbacks through which the web control dialog reports saved or added entries.
 */
package net.elrenix.editor.ui.fragment.viewedit.web;

import net.elrenix.core.config.WebControlBean;

public interface WebControlListener {
    void onControlSaved(WebControlBean bean, String domain, String selector, String js);

    void onControlsChanged();

    void onAdapterChanged();
}
