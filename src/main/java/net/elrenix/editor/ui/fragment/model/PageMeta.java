package net.elrenix.editor.ui.fragment.model;

/**
 * 页面信息
 */
public class PageMeta {
    /**
     * Plain data holder whose fields are package-private; only the name has a public getter.
     */
    int version;
    String name;
    int pageCount;
    int index;
    String[] tags;

    public String getName() {
        return name;
    }
}
