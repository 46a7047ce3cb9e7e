package net.elrenix.devutil.apireader;

public class ApiInfo {

    public Class<?> apiClass;
    /**
     * Stays -1 until a position is assigned.
     */
    public int position = -1;
    public String title;
    public String description;
}
