/*
 * Holds a module's descriptive fields and examples as public fields; any field left unset stays
 * null, or 0.0 for version.
 */
package net.elrenix.editor.bean;

import java.util.List;

/**
 * A module's config.json.
 */
public class ModuleConfigBean {
    public String name;
    public String displayName;
    public String author;
    public String description;
    public double version;
    public List<ExampleListBean> exampleList;

    /** A code example the module offers in the editor's example menu. */
    public static class ExampleListBean {
        public String name;
        public String content;
    }
}
