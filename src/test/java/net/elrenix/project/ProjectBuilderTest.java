/*
 * Builds an APK from a small project with ProjectBuilder under Robolectric and inspects the
 * output. setUp writes a project named Demo, whose app.json names one module, strings, and one
 * page, and it places that module's files in the IDE module folder. build can first copy the
 * bundled app.apk asset to the core APK path; it then starts the builder and polls until a
 * callback reports success or error. The tests open the result as a zip, read its binary manifest
 * with apksig's parser, verify the signature, and check which entries the optimize and encryption
 * preferences keep.
 */
package net.elrenix.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.apksig.ApkVerifier;
import com.android.apksig.internal.apk.AndroidBinXmlParser;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.elrenix.common.config.AppFusionConfig;
import net.elrenix.core.LuaSupport;
import net.elrenix.core.config.AppProjectConfig;

@RunWith(RobolectricTestRunner.class)
public class ProjectBuilderTest {
    private AppCompatActivity activity;
    private File projectDir;
    /**
     * Strings passed to onProgress, in call order.
     */
    private final List<String> progress = new ArrayList<>();
    /**
     * Set by onError. Together with result, this ends the polling loop in build.
     */
    private String error;
    /**
     * Set by onSuccess to the file the builder produced.
     */
    private File result;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        projectDir = new File(activity.getExternalFilesDir("projects"), "Demo");
        // These values reappear in the manifest assertions: package, label, versionCode 7,
        // versionName 1.2.3, and two permissions written without a prefix.
        write("app.json", "{\"name\":\"Demo App\",\"packageName\":\"com.example.demo\",\"versionCode\":7,"
                + "\"versionName\":\"1.2.3\",\"userPermission\":[\"INTERNET\",\"CAMERA\"],\"theme\":\"Default_Light.json\",\"modules\":[\"strings\"]}");
        write("pages/main/view.json", "{}");
        write("pages/main/control.json", "[]");
        write("pages/main/main.lua", "require \"import\"\nprint(\"main\")\n");
        // The strings module lives outside the project, in the IDE module dir. Its config.json and
        // README.md are the files that optimize is expected to drop.
        File module = new File(AppProjectConfig.getIDEModuleDir(activity), "strings");
        FileUtils.writeStringToFile(new File(module, "main.lua"), "return {}", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(module, "config.json"), "{}", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(module, "README.md"), "#", StandardCharsets.UTF_8);
    }

    private void write(String path, String text) throws Exception {
        FileUtils.writeStringToFile(new File(projectDir, path), text, StandardCharsets.UTF_8);
    }

    /**
     * With withCore false, the core path keeps whatever is already there: nothing in
     * missingCoreIsReported, and a hand-built zip in optimizeKeepsRequiredLuaModules.
     */
    private File build(boolean withCore) throws Exception {
        File core = AppFusionConfig.getCoreApkFile(activity);
        if (withCore) {
            try (InputStream in = activity.getAssets().open("app.apk")) {
                FileUtils.copyInputStreamToFile(in, core);
            }
        }
        File out = new File(activity.getExternalFilesDir(null), "Demo.apk");
        ProjectBuilder builder = new ProjectBuilder(activity, new ProjectInfo(projectDir), core, out, new LuaSupport(activity));
        builder.setCallback(new ProjectBuilder.BuildCallback() {
            public void onError(String e) { error = e; }
            public void onSuccess(File file) { result = file; }
            public void onProgress(String module) { progress.add(module); }
        });
        // The build runs asynchronously. The loop allows up to 600 rounds of 50 ms, about 30
        // seconds, and idles the main looper so that callbacks posted to it are delivered. The
        // intended output path is returned whether or not the build finished.
        builder.start();
        for (int i = 0; i < 600 && error == null && result == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return out;
    }

    /** The APK carries the project's package, name, version, permissions and provider authorities, its pages, and a signature that verifies. */
    @Test
    public void buildsASignedApk() throws Exception {
        File apk = build(true);
        assertEquals(null, error);
        assertEquals(apk, result);
        assertTrue(progress.contains("Debug signing for APK.."));
        ApkVerifier.Result verified = new ApkVerifier.Builder(apk).build().verify();
        // The verifier's error list becomes the failure message.
        assertTrue(verified.getErrors().toString(), verified.isVerified());
        List<String> permissions = new ArrayList<>(), authorities = new ArrayList<>();
        String label = null, pkg = null, versionName = null;
        int versionCode = 0;
        try (ZipFile zip = new ZipFile(apk)) {
            byte[] manifest = zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes();
            AndroidBinXmlParser parser = new AndroidBinXmlParser(ByteBuffer.wrap(manifest));
            // Visits every start element and keys each attribute as "element.attribute"; for
            // example, the name attribute of uses-permission becomes uses-permission.name. The
            // lists collect values in document order.
            for (int e = parser.getEventType(); e != AndroidBinXmlParser.EVENT_END_DOCUMENT; e = parser.next()) {
                if (e != AndroidBinXmlParser.EVENT_START_ELEMENT) continue;
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getName() + "." + parser.getAttributeName(i);
                    if (name.equals("manifest.package")) pkg = parser.getAttributeStringValue(i);
                    if (name.equals("manifest.versionName")) versionName = parser.getAttributeStringValue(i);
                    if (name.equals("manifest.versionCode")) versionCode = parser.getAttributeIntValue(i);
                    if (name.equals("application.label")) label = parser.getAttributeStringValue(i);
                    if (name.equals("uses-permission.name")) permissions.add(parser.getAttributeStringValue(i));
                    if (name.equals("provider.authorities")) authorities.add(parser.getAttributeStringValue(i));
                }
            }
            byte[] mainLua = zip.getInputStream(zip.getEntry("assets/pages/main/main.lua")).readAllBytes();
            // With default preferences, the page script's first byte shows it was compiled rather
            // than copied as source.
            assertEquals("compiled Lua", 0x1b, mainLua[0]);
            // Without optimize, module files other than main.lua are also copied under
            // lua/strings/.
            assertTrue(zip.getEntry("assets/app.json") != null && zip.getEntry("lua/strings/config.json") != null);
        }
        assertEquals("com.example.demo", pkg);
        assertEquals("Demo App", label);
        assertEquals(7, versionCode);
        assertEquals("1.2.3", versionName);
        // The short names from app.json gain the android.permission. prefix and keep their order.
        assertEquals(List.of("android.permission.INTERNET", "android.permission.CAMERA"), permissions);
        // Every provider authority starts with the project's package name.
        assertEquals(List.of("com.example.demo.FileProvider", "com.example.demo.DownloadFileProvider",
                "com.example.demo.lifecycle-process"), authorities);
    }

    /** With optimize on and encryption off, the module's config.json and README.md are dropped and Lua stays source. */
    @Test
    public void optimizeAndEncryptionOptions() throws Exception {
        // Optimize on should drop the module's extra files; encryption off should leave page Lua
        // as source text.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("optimize_apk", true).putBoolean("encryption_lua", false).commit();
        File apk = build(true);
        assertEquals(null, error);
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("lua/strings/main.lua") != null);
            assertEquals(null, zip.getEntry("lua/strings/config.json"));
            assertEquals(null, zip.getEntry("lua/strings/README.md"));
            String mainLua = new String(zip.getInputStream(zip.getEntry("assets/pages/main/main.lua")).readAllBytes(), StandardCharsets.UTF_8);
            // Still source text: the file begins with the page's first statement.
            assertTrue(mainLua.startsWith("require"));
        }
    }

    /** With optimize on, a Lua module of the core that a page requires stays in lua/; one that nothing names is dropped. */
    @Test
    public void optimizeKeepsRequiredLuaModules() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("optimize_apk", true).putBoolean("encryption_lua", false).commit();
        // The page now requires strutil and net.http. The dotted name corresponds to
        // lua/net/http.lua in the core.
        write("pages/main/main.lua", "require \"import\"\nlocal s = require \"strutil\"\nlocal http = require \"net.http\"\n");
        File core = AppFusionConfig.getCoreApkFile(activity);
        core.getParentFile().mkdirs();
        // Rebuilds the core as a copy of the bundled APK with three Lua modules appended; nothing
        // in the page names unused.lua.
        try (ZipInputStream in = new ZipInputStream(activity.getAssets().open("app.apk"));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(core))) {
            // transferTo runs as the loop's update step, so each entry's bytes are copied right
            // after its header is written. Each new ZipEntry carries only the name, so no size or
            // CRC from the source entry is carried over.
            for (ZipEntry e; (e = in.getNextEntry()) != null; in.transferTo(out)) out.putNextEntry(new ZipEntry(e.getName()));
            for (String name : new String[]{"lua/strutil.lua", "lua/net/http.lua", "lua/unused.lua"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write("return {}".getBytes(StandardCharsets.UTF_8));
            }
        }
        // false here, because copying the asset would overwrite the core that was just built by
        // hand.
        File apk = build(false);
        assertEquals(null, error);
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("lua/strutil.lua") != null);
            assertTrue(zip.getEntry("lua/net/http.lua") != null);
            assertEquals(null, zip.getEntry("lua/unused.lua"));
        }
    }

    @Test
    public void missingCoreIsReported() throws Exception {
        File apk = build(false);
        // No core was copied, so the builder reports this error string and leaves no output file.
        assertEquals("Error:10001", error);
        assertFalse(apk.exists());
    }
}
