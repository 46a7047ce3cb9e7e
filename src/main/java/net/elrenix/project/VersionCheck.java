package net.elrenix.project;

public class VersionCheck {

    /**
     * Both limits are inclusive, so a version of exactly 4 passes here.
     */
    public static boolean isVersionAtLeast4(int version) {
        return version >= 4;
    }

    public static boolean isVersionAtLeast6(int version) {
        return version >= 6;
    }

}
