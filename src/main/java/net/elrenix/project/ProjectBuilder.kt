/*
 * Turns a project into a signed APK on a background thread. start runs build, which unpacks the
 * core APK into a temporary build directory and rewrites its manifest with the project's name,
 * package, versions and permissions. It then copies the project into assets, optionally prunes
 * unreferenced native libraries and Lua modules, adds the configured IDE modules and optionally
 * compiles Lua files. Finally it swaps in the icon, then zips and signs the result into
 * outputApkFile. Two preferences read at construction choose compilation and pruning, and each
 * stage reports through callback on the main looper.
 */
package net.elrenix.project

import android.content.Context
import android.os.Looper
import android.util.Log
import androidx.core.os.HandlerCompat
import androidx.preference.PreferenceManager
import com.androlua.LuaUtil
import com.luajava.LuaTable
import xml.manifest.editor.ManifestEditor
import java.io.File
import java.io.FileFilter
import java.io.FileOutputStream
import net.elrenix.common.util.FileUtils
import net.elrenix.core.LuaSupport
import net.elrenix.core.config.AppProjectConfig
import net.elrenix.core.util.AppFileUtils
import net.elrenix.core.util.ThreadSupport
import net.elrenix.project.signing.ApkSigner

class ProjectBuilder(
	private val appContext: Context,
	private val projectInfo: ProjectInfo,
	private val coreApkFile: File,
	val outputApkFile: File,
	private val luaSupport: LuaSupport
) {

	var callback: BuildCallback? = null

	/**
	 * Error codes are formatted into this, e.g. 10001 gives "Error:10001".
	 */
	private val errorFormat = "Error:%d"
	/**
	 * Read once in init from the "encryption_lua" preference, default true, so a later preference
	 * change doesn't affect this instance.
	 */
	private val encryptLua: Boolean

    /**
     * Read once in init from "optimize_apk", default false.
     */
    private val optimizeApk: Boolean

	/**
	 * Recomputed from AppFileUtils.getTempDir on every access.
	 */
	private val buildDir: File
		get() = AppFileUtils.getTempDir(appContext, "build_temp")

	/**
	 * Edits the manifest unpacked from the core APK. Each userPermission entry gets the
	 * android.permission. prefix, e.g. INTERNET becomes android.permission.INTERNET. Any exception
	 * is only logged, so build carries on with whatever manifest is on disk.
	 */
	private fun writeManifest(file: File) {
	  try {
        val writer = ManifestEditor(file)
		val appConfig = projectInfo.appConfig
		writer.setAppName(appConfig.name)
		val packageName = appConfig.packageName
		writer.setPackageName(packageName)
		writer.setVersionCode(appConfig.versionCode)
		writer.setVersionName(appConfig.versionName)
		val permissions = ArrayList<String>()
		appConfig.userPermission.forEach {
			permissions.add("android.permission.$it")
		}
		writer.setPermissions(permissions.toTypedArray())
		// Moves the provider authorities from the core package to the app's package
		writer.replaceAttributeValues(
			arrayOf(
				"authorities",
				"authorities",
				"authorities"
			),
			arrayOf(
				"net.elrenix.core.lifecycle-process",
				"net.elrenix.core.DownloadFileProvider",
				"net.elrenix.core.FileProvider"
			),
			arrayOf(
				packageName + ".lifecycle-process",
				packageName + ".DownloadFileProvider",
				packageName + ".FileProvider"
			)
		)
		writer.commit()
		// The edited manifest is written back over the same file the editor was created from.
		writer.writeTo(FileOutputStream(file))
      }catch(e:Exception){
      Log.d("fa2",e.toString())
      }
	}

	/**
	 * Accepts regular files ending in .lua and every directory.
	 */
	private object LuaFileFilter : FileFilter {
		override fun accept(pathname: File) =
			(pathname.name.endsWith(".lua") && pathname.isFile) || pathname.isDirectory
	}

	private fun build() {
		// Code 10001 means the core APK is missing, and the build stops before anything is deleted
		// or extracted.
		if (!coreApkFile.exists()) {
			notifyError(errorFormat.format(10001))
			return
		}
		// A previous output is removed up front, so no older APK remains at that path after a
		// later failure.
		if (outputApkFile.exists())
			outputApkFile.delete()
		notifyProgress("Extracting resources..")
		// Clears leftovers of an earlier build before the core APK is unzipped into the same
		// location.
		LuaUtil.rmDir(this.buildDir)
		val buildDir = this.buildDir
		LuaUtil.unZip(coreApkFile.absolutePath, buildDir.absolutePath)
		notifyProgress("Building manifest..")
		writeManifest(FileUtils.toFile("${this.buildDir}${File.separatorChar}AndroidManifest.xml"))
		val assetsDir = FileUtils.toFile(buildDir.absolutePath + File.separatorChar + "assets")
        // The whole project directory becomes the assets, and the scan below reads its Lua
        // sources.
        org.apache.commons.io.FileUtils.copyDirectory(projectInfo.projectDir, assetsDir)
       
      
		// This is the core APK's bundled lua/ folder, which is pruned below and receives the
		// configured modules.
		val luaDir = FileUtils.child(buildDir, "lua")
		// Pruning keeps a library only if its file name, and a Lua module only if its path under lua/,
		// contains a name the project's scripts pass to require or import; the listed defaults are always kept.
		if (optimizeApk) {
			notifyProgress("Optimizing the Build..")
			val libDir = FileUtils.child(buildDir, "lib")
          val sourceFiles = FileUtils.collectFiles(assetsDir, LuaFileFilter)
          
          try{
            // Collects the native libraries and Lua modules the project's scripts refer to
            val requireScanCode = (
              "require \"import\"\n"
			+ "countnames={\n"
			+ "[\"so\"]={\"luajava\"},\n"
            + "[\"lua\"]={\"import\",\"loadlayout\",\"loadbitmap\"}\n"
			+ "}\n"
			+ "local function checklib(path)\n"
			+ "local f = io.open(path)\n"
			+ "local s = f:read(\"*a\")\n"
			+ "f:close()\n"
			+ "for m, n in s:gmatch(\"require *%(? *\\\"([%w_]+)%.?([%w_]*)\") do\n"
			+ "if(table.find(countnames[\"so\"],m)==nil)then\n"
			+ "table.insert(countnames[\"so\"],m)\n"
			+ "end\n"
			+ "if(table.find(countnames[\"lua\"],m)==nil)then\n"
			+ "table.insert(countnames[\"lua\"],m)\n"
			+ "end\n"
			+ "end\n"
            + "for m, n in s:gmatch(\"import *%(? *\\\"([%w_]+)%.?([%w_]*)\") do\n"
			+ "if(table.find(countnames[\"so\"],m)==nil)then\n"
			+ "table.insert(countnames[\"so\"],m)\n"
			+ "end\n"
			+ "end\n"
            + "for m, n in s:gmatch(\"import *%(? *\\\"([%w_]+)%.?([%w_]*)\") do\n"
			+ "if(table.find(countnames[\"lua\"],m)==nil)then\n"
			+ "table.insert(countnames[\"lua\"],m)\n"
			+ "end\n"
			+ "end\n"
            
            + "end\n"
                
			+ "local t=luajava.astable(...)\n"
			+ "for i,f in ipairs(t) do\n"
			+ "local path=f.absolutePath\n"
			+ "checklib(path)\n"
			+ "end\n"
			+ "return countnames")
            // The source files arrive as the chunk's varargs. For require "http.client" the
            // pattern captures "http" into both lists, and import "android.widget" adds "android"
            // to both.
            val result=luaSupport.doString(requireScanCode, sourceFiles)
            val names=result as LuaTable
            val libNames=names["so"] as LuaTable
            val moduleNames=names["lua"] as LuaTable
           FileUtils.listFiles(libDir).forEach {
            var unused=true
            for (i in libNames.entries){
              // This is a substring match, so a name like "http" keeps every library whose file
              // name contains it.
              if(it.name.contains(i.value.toString())){unused=false}
            }
            if(unused){it.delete()}
           }
         FileUtils.listFiles(luaDir).forEach {
            var unused=true
            for (i in moduleNames.entries){
              // Matched against the path relative to lua/, e.g. android/widget.lua stays when
              // "android" was collected.
              if(it.relativeTo(luaDir).path.contains(i.value.toString())){unused=false}
            }
            if(unused){it.delete()}
           }
          }catch(e:Exception){
           Log.d("fa2",e.toString())
           // Any failure in scanning or pruning is reported and ends the build, leaving the build
           // directory behind.
           notifyError(e.toString())
           return
          }
          
		}
		
		// Modules are copied after pruning, so pruning never removes them; each non-empty name is
		// copied into lua/<name>.
		projectInfo.appConfig?.modules?.forEach {
			if (!it.isNullOrEmpty()) {
              
              
              
				val ideModulesDir = AppProjectConfig.getIDEModuleDir(appContext)
                val moduleDir = FileUtils.child(luaDir,it)
                try{
                  org.apache.commons.io.FileUtils.copyDirectory(FileUtils.child(ideModulesDir,it),moduleDir)
                  // With optimization on, each module's config.json and README.md are left out of
                  // the package.
                  if (optimizeApk) {
                    FileUtils.child(moduleDir,"config.json").delete()
                    FileUtils.child(moduleDir,"README.md").delete()
                  }
                }catch(e:Exception){
                 // A module that fails to copy is only logged, and the build continues.
                 Log.d("fa2",e.toString())
                }
			}
		}
		if (encryptLua) {
			notifyProgress("Compiling lua..")
			// Files are collected from the whole build directory, so bundled lua/ modules are
			// compiled along with the project's assets.
			val files = FileUtils.collectFiles(buildDir, LuaFileFilter)
            try{
              // Compiles each Lua file and replaces the source with the result
              luaSupport.doString(
			"require \"import\"\n"
			+ "import \"console\"\n"
			+ "import \"java.io.File\"\n"
			+ "local t=luajava.astable(...)\n"
			+ "for i,f in ipairs(t) do\n"
			+ "if(f.isFile)then\n"
			+ "local path,err=console.build(f.absolutePath)\n"
			+ "if(path)then\n"
			+ "f.delete()\n"
			+ "File(path).renameTo(File(f.absolutePath))\n"
			+ "elseif err~=nil then\n"
			+ "print(err)\n"
			+ "end\n"
			+ "end\n"
			+ "end",
			files)
            }catch(e:Exception){
            // A thrown Lua error ends the build. Per-file errors returned by console.build are
            // only printed by the script and don't stop it.
            notifyError(e.toString())
            return
            }
		}

		val iconFile = projectInfo.iconFile
		// Without a project icon, the core APK's own res/drawable/icon.png is kept.
		if (iconFile.exists()) {
			val targetIconFile = FileUtils.toFile("${buildDir.absolutePath}/res/drawable/icon.png")
			targetIconFile.delete()
			org.apache.commons.io.FileUtils.copyFile(iconFile, targetIconFile)
		}
       // The unsigned archive goes to an app file first; ApkSigner reads it and writes the signed
       // APK to outputApkFile.
       val tempApkFile = AppFileUtils.getAppFile(appContext,"temp.apk")
		notifyProgress("Building APK..")
      LuaUtil.zip(buildDir.absolutePath,tempApkFile.parent,tempApkFile.name)
		notifyProgress("Debug signing for APK..")
		ApkSigner.sign(tempApkFile.absolutePath, outputApkFile.absolutePath)
		// Cleanup of the build directory and temp APK happens only on this success path.
		LuaUtil.rmDir(buildDir)
      tempApkFile.delete()


		HandlerCompat.createAsync(Looper.getMainLooper()).post {
			callback?.onSuccess(outputApkFile)
		}
	}
	/**
	 * Progress, errors and success are posted to the main looper so callbacks can touch the UI; an
	 * error ends the build.
	 */
	private fun notifyProgress(module: String) = HandlerCompat.createAsync(Looper.getMainLooper()).post {
		callback?.onProgress(module)
	}

	private fun notifyError(error: String) = HandlerCompat.createAsync(Looper.getMainLooper()).post {
		callback?.onError(error)
	}

/**
 * onProgress receives stage texts such as "Building APK..", and an onError may arrive with no
 * onSuccess.
 */
interface BuildCallback {
		fun onError(error:String)
        fun onSuccess(file: File)
		fun onProgress(module: String)
       
        }
  /**
   * Runs build on a ThreadSupport thread, and any exception thrown out of build, such as from
   * copying or signing, becomes an onError.
   */
  fun start(){
  ThreadSupport().setRunnable({_, _ ->
    try { build() } catch (e: Exception) { notifyError(e.toString()) }
  }).start()
  }
 
  /**
   * Both flags are fixed here before any build can start.
   */
  init{
   encryptLua = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("encryption_lua", true)
   optimizeApk = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("optimize_apk", false)
 }
}
