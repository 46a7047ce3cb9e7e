/*
 * Groups a number's min, max, format, label resource and keys, which its package sets and reads
 * directly.
 */
package net.elrenix.editor.ui.fragment.model;

/**
 * 数值项的范围和格式
 */
public class NumberSpec {
    /**
     * Plain data holder whose fields are package-private; only the format has a public getter.
     */
    int max;
    String format;
    int labelRes;
    int min;
    String[] keys;

    public String getFormat() {
        return format;
    }
}
