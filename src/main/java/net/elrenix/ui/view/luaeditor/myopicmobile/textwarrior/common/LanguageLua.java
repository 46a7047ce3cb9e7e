/*
 * Supplies Lua's reserved words as keywords and a list of global names as built-ins to the
 * Language base, shared through one lazily created instance.
 */
package net.elrenix.ui.view.luaeditor.myopicmobile.textwarrior.common;

/**
 * Lua for the code editor: its keywords and the global names of the Lua runtime the projects run
 * in.
 */
public class LanguageLua extends Language {
    private static final String[] KEYWORDS = {"and", "break", "do", "else", "elseif", "end", "false", "for",
            "function", "goto", "if", "in", "local", "nil", "not", "or", "repeat", "return", "then", "true",
            "until", "while"};
    private static final String[] NAMES = {"activity", "assert", "collectgarbage", "coroutine", "debug",
            "dofile", "error", "getmetatable", "import", "io", "ipairs", "load", "loadstring", "luajava", "math",
            "next", "os", "package", "pairs", "pcall", "print", "rawequal", "rawget", "rawset", "require", "select",
            "setmetatable", "string", "table", "tonumber", "tostring", "type", "xpcall"};
    private static LanguageLua instance;

    private LanguageLua() {
        super(KEYWORDS, NAMES);
    }

    public static LanguageLua getInstance() {
        // Created on the first call and returned to every later caller, so all editors share the
        // same sets.
        if (instance == null) instance = new LanguageLua();
        return instance;
    }
}
