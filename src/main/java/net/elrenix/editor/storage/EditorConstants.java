/*
 * Holds constants behind static getters; the symbols getter returns a fresh copy on each call, so
 * a caller may change its array without touching the shared one.
 */
package net.elrenix.editor.storage;

/**
 * Fixed values of the editors: the largest image a user may pick, the theme file suffix and the
 * symbols of the code editor's quick-insert bar.
 */
public class EditorConstants {
    public static final String EXTENSION = ".json";

    /**
     * 1024 * 1024 bytes, that is one mebibyte.
     */
    private static final long MAX_SIZE = 1024 * 1024;

    private static final String[] SYMBOLS = {"(", ")", "[", "]", "{", "}", "\"", "'", "=", ".", ",", ":",
            ";", "_", "+", "-", "*", "/", "%", "#", "^", "~", "<", ">", "\\", "!", "?", "&", "|", "$"};

    public static long getMaxSize() {
        return MAX_SIZE;
    }

    public static String[] getSymbols() {
        return SYMBOLS.clone();
    }
}
