/*
 * Runs the Lua file named in its starting intent straight away in onCreate. A LuaSupport is
 * initialised, configured with the file's folder, then made to run the file, and the output it
 * collects fills the text view.
 */
package net.elrenix.ui.fragment.manual;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;

import net.elrenix.BaseActivity;
import net.elrenix.R;
import net.elrenix.core.LuaSupport;

/** Runs a Lua file (a manual article's code) and shows what it prints, or its error. */
public class LuaDebugActivity extends BaseActivity {
    private static final String EXTRA_LUA_FILE = "lua_file";

    public static Intent getIntent(Context context, File luaFile) {
        // The path travels as a string extra that onCreate requires, so start this screen through
        // this method.
        return new Intent(context, LuaDebugActivity.class).putExtra(EXTRA_LUA_FILE, luaFile.getAbsolutePath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lua_debug);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_lua_debug);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView outputView = findViewById(R.id.output);
        File file = new File(getIntent().getStringExtra(EXTRA_LUA_FILE));
        LuaSupport luaSupport = new LuaSupport(this);
        luaSupport.initialize();
        luaSupport.configure(file.getParent());
        try {
            luaSupport.doFile(file.getAbsolutePath());
            outputView.setText(luaSupport.getOutput());
        } catch (RuntimeException e) {
            outputView.setText(luaSupport.getOutput() + e.getMessage());
            outputView.setTextColor(Color.RED);
        }
    }
}
