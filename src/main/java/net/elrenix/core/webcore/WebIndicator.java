/*
 * A horizontal progress bar on a 0–100 scale that shows itself while progress is below 100 and
 * hides itself, freeing its space, once progress reaches 100.
 */
package net.elrenix.core.webcore;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/** The thin progress bar on top of a page while it loads. */
public class WebIndicator extends ProgressBar {

    public WebIndicator(Context context) {
        // Passing the horizontal style attribute gives a bar rather than the default spinner.
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** Shows the bar while loading and hides it at 100. */
    public void setProgress(int progress) {
        super.setProgress(progress);
        if (progress >= 100) hide();
        else show();
    }
}
