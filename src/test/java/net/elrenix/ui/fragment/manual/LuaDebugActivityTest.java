/*
 * Runs short Lua scripts through LuaDebugActivity under Robolectric and checks the text its output
 * view ends up with, for plain prints and for a runtime error.
 */
package net.elrenix.ui.fragment.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.elrenix.R;

@RunWith(RobolectricTestRunner.class)
public class LuaDebugActivityTest {

    /**
     * Writes the script to a temporary .lua file, starts LuaDebugActivity on it through setup(),
     * and reads the output view at once, so the output must already be shown when the activity is
     * resumed.
     */
    private String run(String code) throws Exception {
        File file = File.createTempFile("article", ".lua");
        Files.write(file.toPath(), code.getBytes(StandardCharsets.UTF_8));
        Intent intent = LuaDebugActivity.getIntent(RuntimeEnvironment.getApplication(), file);
        LuaDebugActivity activity = Robolectric.buildActivity(LuaDebugActivity.class, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.output)).getText().toString();
    }

    /** A Lua article runs and what it prints is shown. */
    @Test
    public void showsWhatTheArticlePrints() throws Exception {
        // The list holds 2 items, so size() + 1 gives 3; Lua's print joins its arguments with a
        // tab and ends the line.
        assertEquals("hello\t3\n", run("require \"import\"\nlocal list = ArrayList()\nlist.add(1) list.add(2)\nprint(\"hello\", list.size() + 1)"));
    }

    @Test
    public void showsTheError() throws Exception {
        String text = run("print(\"before\")\nlocal x = nil + 1");
        // nil + 1 stops the script with Lua's arithmetic error, and what was printed before it
        // must stay first.
        assertTrue(text, text.startsWith("before\n") && text.contains("arithmetic"));
    }
}
