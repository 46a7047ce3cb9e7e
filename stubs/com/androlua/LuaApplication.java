// Stands in for AndroLua's com.androlua.LuaApplication (not served by any registry): the app's Application,
// its Lua module directory and a small key/value store kept in SharedPreferences.
package com.androlua;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Set;

public class LuaApplication extends Application {
  private static LuaApplication instance;

  public static LuaApplication getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  /** The directory the Lua modules are unpacked into. */
  public String getMdDir() {
    File dir = new File(getFilesDir(), "lua");
    dir.mkdirs();
    return dir.getAbsolutePath();
  }

  private SharedPreferences sharedData() {
    return getSharedPreferences("shared_data", MODE_PRIVATE);
  }

  public Object getSharedData(String key) {
    return sharedData().getAll().get(key);
  }

  public Object getSharedData(String key, Object def) {
    Object value = getSharedData(key);
    return value == null ? def : value;
  }

  @SuppressWarnings("unchecked")
  public void setSharedData(String key, Object value) {
    SharedPreferences.Editor editor = sharedData().edit();
    if (value == null) editor.remove(key);
    else if (value instanceof Integer) editor.putInt(key, (Integer) value);
    else if (value instanceof Long) editor.putLong(key, (Long) value);
    else if (value instanceof Float) editor.putFloat(key, (Float) value);
    else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
    else if (value instanceof Set) editor.putStringSet(key, (Set<String>) value);
    else editor.putString(key, value.toString());
    editor.apply();
  }
}
