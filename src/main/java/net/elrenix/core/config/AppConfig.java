/*
 * Holds a project's settings as a plain bean with one getter and setter per field, and no checks
 * on any value. Strings and lists start null and versionCode starts at 0 until something sets
 * them. Java serialization only succeeds when the lists put into it are serializable themselves.
 */
package net.elrenix.core.config;

import java.io.Serializable;
import java.util.List;

/**
 * A project's app.json.
 */
public class AppConfig implements Serializable {
    private String name;
    private String packageName;
    private String versionName;
    private int versionCode;
    /**
     * Permission names; null until set, so readers need a null check.
     */
    private List<String> userPermission;
    private String theme;
    private List<String> modules;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public List<String> getUserPermission() { return userPermission; }
    public void setUserPermission(List<String> userPermission) { this.userPermission = userPermission; }
    public String getTheme() { return theme; }
    public void setTheme(String theme) { this.theme = theme; }
    public List<String> getModules() { return modules; }
    public void setModules(List<String> modules) { this.modules = modules; }
}
