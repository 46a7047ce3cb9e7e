package net.elrenix.project;

import android.app.Activity;

import net.elrenix.core.FusionActivity;

public class ProjectLauncher {

    /**
     * A project's entry page is always the one named "main".
     */
    public static void launch(Activity activity, String pName) {
        launchPage(activity, pName, "main");
    }

    public static void launchPage(Activity activity, String pName, String pageName) {
        activity.startActivity(FusionActivity.getIntent(activity, pName, pageName));
    }

}
