package net.elrenix.devutil.apireader;

public class ApiInfo {

    public Class<?> apiClass;
    /**
     * The tag's string resource; -1 means no tag.
     */
    public int tagId = -1;
    public String title;
    public String description;
}
