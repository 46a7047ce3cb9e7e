package net.elrenix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LuaSupportTest {
    private LuaSupport lua;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        lua = new LuaSupport(activity);
        lua.initialize();
    }

    /** The editor's grammar check: null for a chunk that compiles, the error text otherwise. */
    @Test
    public void grammarCheck() {
        String check = "src=... _,data = loadstring(src.toString()) return data";
        assertNull(lua.eval(check, new StringBuilder("local a = 1\nprint(a)")));
        Object error = lua.eval(check, new StringBuilder("local a = = 1"));
        assertTrue(String.valueOf(error), String.valueOf(error).contains("1"));
    }

    /** fiximport lists the classes a file uses without importing them. */
    @Test
    public void fixImport() throws Exception {
        File file = File.createTempFile("fix", ".lua");
        Files.write(file.toPath(), ("require \"import\"\nimport \"java.io.File\"\n"
                + "local f = File(\"/x\")\nlocal list = ArrayList()\nlocal v = TextView(activity)\n").getBytes(StandardCharsets.UTF_8));
        Object result = lua.runFunction("fiximport", file.getAbsolutePath(),
                Arrays.asList(java.io.File.class, java.util.ArrayList.class, android.widget.TextView.class, android.view.View.class));
        assertArrayEquals(new String[]{"android.widget.TextView", "java.util.ArrayList"}, (String[]) result);
    }

    /** An error of run code is logged at level 1 and names the missing class as Lua 5.3 does, for the editor's import hints. */
    @Test
    public void errorsAreLogged() {
        ErrorLogStore.getInstance().clear();
        try {
            lua.doString("require \"import\"\nlocal red = Color.RED");
        } catch (org.luaj.vm2.LuaError expected) {
        }
        ErrorLogStore.LogEntry entry = ErrorLogStore.getInstance().getEntries().get(0);
        assertEquals(1, entry.level);
        assertTrue(entry.message.toString(), entry.message.toString().endsWith("attempt to index a nil value (global 'Color')"));
    }

    @Test
    public void structureList() {
        Object result = lua.runFunction("getStructureList", "local a = 1\nfunction foo(x)\nend\nlocal bar = function()\nend");
        ArrayList<?> lists = (ArrayList<?>) result;
        assertEquals(Arrays.asList("function foo(x)", "local bar = function()"), lists.get(0));
        assertEquals(Arrays.asList(12, 32), lists.get(1));
    }

    /** Java objects from Lua: dot and colon calls, properties, constructors, and a compiled chunk that still runs. */
    @Test
    public void javaAccessAndConsoleBuild() throws Exception {
        File file = File.createTempFile("build", ".lua");
        Files.write(file.toPath(), "return 6 * 7".getBytes(StandardCharsets.UTF_8));
        Object path = lua.doString("require \"import\"\nimport \"console\"\nimport \"java.io.File\"\n"
                + "local f = File(...)\nassert(f.exists() and f:isFile() and f.name == File(f.absolutePath).getName())\n"
                + "local out, err = console.build(f.absolutePath)\nreturn out", file.getAbsolutePath());
        assertEquals(42L, lua.doFile((String) path));
    }
}
