/*
 * Wraps one LuaJ Globals that is built on first use and then shared by every call. initialize
 * routes module lookup through findResource, captures printed lines, adds the luajava helpers and
 * the activity global, then puts mdDir on the package path. doString, doFile and runFunction all
 * pass through run. run turns the first result into a Java object. On failure it lets
 * nameNilGlobal rewrite the message, logs it and rethrows.
 */
package net.elrenix.core;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.androlua.LuaApplication;
import com.androlua.LuaDexLoader;
import com.luajava.LuaTable;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Lua state (LuaJ) for the IDE and the runtime. Its package path holds the app's Lua modules
 * (the lua/ assets MainActivity copies to mdDir: import, console, fiximport, getStructureList) and
 * the configured Lua dir; the global activity is the host. What the code prints is kept in getOutput.
 */
public class LuaSupport {
    private static final String TAG = "LuaSupport";
    private final AppCompatActivity activity;
    private final LuaDexLoader dexLoader = new LuaDexLoader();
    /**
     * Completed print lines, guarded by their own monitor so getOutput can read while Lua code
     * prints.
     */
    private final StringBuilder output = new StringBuilder();
    /**
     * Null until initialize runs; configure and globals() both build it on first use.
     */
    private Globals globals;
    private String mdDir;

    public LuaSupport(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void initialize() {
        Context context = activity.getApplicationContext();
        // Under a LuaApplication the module dir is its mdDir; otherwise it is a lua folder in the
        // app's private files dir.
        mdDir = context instanceof LuaApplication ? ((LuaApplication) context).getMdDir() : new File(context.getFilesDir(), "lua").getPath();
        globals = JsePlatform.standardGlobals();
        globals.finder = this::findResource;
        // Bytes wait for a newline, then the whole line is decoded as UTF-8 so multi-byte
        // characters stay intact; a last line with no newline is never logged or stored.
        globals.STDOUT = new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
                line.reset();
                Log.i(TAG, text);
                synchronized (output) {
                    output.append(text).append('\n');
                }
            }
        }, true);
        globals.set("loadstring", globals.get("load"));
        LuaValue luajava = new org.luaj.vm2.LuaTable();
        luajava.set("bindClass", new OneArgFunction() {
            public LuaValue call(LuaValue name) {
                return LuaJava.bindClass(name.checkjstring());
            }
        });
        luajava.set("astable", new OneArgFunction() {
            public LuaValue call(LuaValue value) {
                return LuaJava.astable(value.touserdata());
            }
        });
        // The first argument names the class, and the remaining ones are passed when the bound
        // class is invoked.
        luajava.set("newInstance", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
                return LuaJava.bindClass(args.checkjstring(1)).invoke(args.subargs(2));
            }
        });
        globals.set("luajava", luajava);
        globals.set("activity", LuaJava.toLua(activity));
        // Runs last, so mdDir heads the package path and becomes luadir until configure is called
        // again.
        configure(mdDir);
    }

    /** Adds the dir to the package path; it is also the global luadir, the dir the code is in. */
    public void configure(String luaDir) {
        // Called before initialize, this adds mdDir first and then luaDir in front, so the path
        // reads luaDir, mdDir, then the default.
        if (globals == null) initialize();
        LuaValue pkg = globals.get("package");
        // Prepends, so the newest dir wins a name clash; a dir given twice is listed twice.
        pkg.set("path", luaDir + "/?.lua;" + pkg.get("path").tojstring());
        globals.set("luadir", luaDir);
    }

    /** A module file, or the app's own module from the assets while mdDir has not been filled yet. */
    private InputStream findResource(String name) {
        try {
            File file = new File(name);
            // A file on disk wins over the asset; for example mdDir + "/console.lua" falls back to
            // asset lua/console.lua.
            if (file.isFile()) return new FileInputStream(file);
            if (name.startsWith(mdDir + "/")) return activity.getAssets().open("lua/" + name.substring(mdDir.length() + 1));
        } catch (IOException ignored) {
        }
        // Reached when no file exists, the name lies outside mdDir, or opening failed.
        return null;
    }

    /** Runs the chunk with args as its ...; returns its first result in Java form. A Lua error is logged and thrown. */
    public Object doString(String code, Object... args) {
        return run(() -> load(code, "main").invoke(toLua(args)), code);
    }

    public Object doFile(String path, Object... args) {
        // The file is read again only to give nameNilGlobal its lines; if that read fails the
        // message stays as LuaJ wrote it.
        return run(() -> globals().loadfile(path).checkfunction().invoke(toLua(args)), readQuietly(path));
    }

    /** Like doString, but an error comes back as its message. */
    public Object eval(String code, Object... args) {
        try {
            // run wraps every RuntimeException in a LuaError, so any failure comes back here as
            // text, after being logged and stored.
            return doString(code, args);
        } catch (LuaError e) {
            return e.getMessage();
        }
    }

    /** Calls the global function, loading the module of that name first if it is not defined yet. */
    public Object runFunction(String name, Object... args) {
        // No source is passed, so errors from here keep LuaJ's wording.
        return run(() -> {
            LuaValue function = globals().get(name);
            // Whatever require returns is then invoked, so the module has to return a function.
            if (function.isnil()) function = globals.get("require").call(name);
            return function.invoke(toLua(args));
        }, null);
    }

    public LuaDexLoader getLuaDexLoader() {
        return dexLoader;
    }

    public String getOutput() {
        synchronized (output) {
            return output.toString();
        }
    }

    private Globals globals() {
        if (globals == null) initialize();
        return globals;
    }

    private LuaValue load(String code, String chunkName) {
        return globals().load(code, chunkName);
    }

    private interface Chunk {
        Varargs run();
    }

    private Object run(Chunk chunk, String source) {
        try {
            return LuaTable.toJava(chunk.run().arg1());
        } catch (RuntimeException e) {
            // Java exceptions are wrapped, so callers of run only ever see LuaError.
            LuaError error = e instanceof LuaError ? (LuaError) e : new LuaError(e);
            error = nameNilGlobal(error, source);
            Log.e(TAG, error.getMessage(), error);
            ErrorLogStore.getInstance().add(1, error.getMessage());
            throw error;
        }
    }

    /**
     * Group 1 is the chunk name, group 2 the line number and group 3 which nil error it is.
     */
    private static final Pattern NIL_ERROR = Pattern.compile("^(\\S+?):(\\d+) attempt to (index \\? \\(a nil value\\)|call nil)");
    /**
     * Matches a capitalized name followed by '.', ':' or '('; the lookbehind skips members, such
     * as makeText in Toast.makeText(.
     */
    private static final Pattern NAME = Pattern.compile("(?<![\\w.:])([A-Z]\\w*)\\s*([.:(])");

    /** LuaJ names no variable in these errors; like Lua 5.3, name the nil global (a class name) the failing line indexes or calls. */
    private LuaError nameNilGlobal(LuaError error, String source) {
        Matcher m = error.getMessage() == null || source == null ? null : NIL_ERROR.matcher(error.getMessage());
        if (m == null || !m.find()) return error;
        // The -1 limit keeps trailing empty lines, so the numbering matches the chunk.
        String[] lines = source.split("\n", -1);
        int line = Integer.parseInt(m.group(2));
        boolean index = m.group(3).startsWith("index");
        for (Matcher name = NAME.matcher(line <= lines.length ? lines[line - 1] : ""); name.find(); ) {
            if (index == name.group(2).equals("(") || !globals.rawget(name.group(1)).isnil()) continue;
            return new LuaError(m.group(1) + ":" + line + " attempt to " + (index ? "index" : "call")
                    + " a nil value (global '" + name.group(1) + "')");
        }
        return error;
    }

    private static String readQuietly(String path) {
        try {
            return org.apache.commons.io.FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static Varargs toLua(Object[] args) {
        // A null array yields no arguments.
        LuaValue[] values = new LuaValue[args == null ? 0 : args.length];
        for (int i = 0; i < values.length; i++) values[i] = LuaJava.toLua(args[i]);
        return LuaValue.varargsOf(values);
    }
}
