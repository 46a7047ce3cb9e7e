/*
 * Opens a project page by starting the intent that FusionActivity.getIntent builds; launch always
 * opens the "main" page.
 */
package net.elrenix.project;

import android.app.Activity;

import net.elrenix.core.FusionActivity;

public class ProjectLauncher {

    public static void launch(Activity activity, String projectDir) {
        launchPage(activity, projectDir, "main");
    }

    public static void launchPage(Activity activity, String projectDir, String pageName) {
        activity.startActivity(FusionActivity.getIntent(activity, projectDir, pageName));
    }

}
