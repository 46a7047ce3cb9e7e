// Stands in for AndroLua's com.androlua.LuaDexLoader (not served by any registry). The app only passes it
// around as the type LuaSupport.getLuaDexLoader() returns; no member of it is called.
package com.androlua;

/**
 * Empty, unlike AndroLua's class, which loads dex files for Lua.
 */
public class LuaDexLoader {
}
