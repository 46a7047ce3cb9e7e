/*
 * Plain public fields with no checks, so either may be null until set.
 */
package net.elrenix.editor.bean;

/**
 * An open editor tab: the file's absolute path and its tab label.
 */
public class FileBean {
    public String file;
    public String name;
}
