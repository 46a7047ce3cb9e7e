/*
 * Holds a list of controls, the selected position and an enabled flag. The setters store values as
 * given, with no check that selectedIndex lies within the list.
 */
package net.elrenix.core.ui.fragment;

import java.util.List;

import net.elrenix.core.config.WebControlBean;

public class WebControlState {

    private int selectedIndex;

    private List<WebControlBean> controls;

    private boolean enabled;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public List<WebControlBean> getControls() {
        return controls;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setControls(List<WebControlBean> controls) {
        this.controls = controls;
    }
}
