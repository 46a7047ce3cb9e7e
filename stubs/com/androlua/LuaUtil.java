// Stands in for AndroLua's com.androlua.LuaUtil (not served by any registry): file, asset and zip helpers.
// Copying and deleting hand on to commons-io; zips use java.util.zip.
package com.androlua;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.androlua.util.ZipUtil;

public class LuaUtil {

  public static void assetsToSD(Context context, String assetPath, String outPath) throws IOException {
    try (InputStream in = context.getAssets().open(assetPath)) {
      FileUtils.copyInputStreamToFile(in, new File(outPath));
    }
  }

  public static boolean rmDir(File dir) {
    return FileUtils.deleteQuietly(dir);
  }

  public static boolean copyDir(File from, File to) {
    try {
      FileUtils.copyDirectory(from, to);
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  public static boolean copyDir(String from, String to) {
    return copyDir(new File(from), new File(to));
  }

  public static boolean copyFile(File from, File to) {
    try {
      FileUtils.copyFile(from, to);
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /** Zips the contents of sourceDir (entries relative to it, deflated) into zipDir/zipName. */
  public static boolean zip(String sourceDir, String zipDir, String zipName) {
    File source = new File(sourceDir);
    File out = new File(zipDir, zipName);
    out.getParentFile().mkdirs();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
      addToZip(zip, source, "");
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
    File[] files = dir.listFiles();
    if (files == null) return;
    for (File file : files) {
      String name = prefix + file.getName();
      if (file.isDirectory()) {
        addToZip(zip, file, name + "/");
      } else {
        zip.putNextEntry(new ZipEntry(name));
        FileUtils.copyFile(file, zip);
        zip.closeEntry();
      }
    }
  }

  public static void unZip(String zipPath, String destDir) throws IOException {
    try (InputStream in = new FileInputStream(zipPath)) {
      ZipUtil.unzip(in, destDir);
    }
  }

  /** Lower-case hex MD5 of the file, or null if it cannot be read. */
  public static String getFileMD5(File file) {
    try (InputStream in = new FileInputStream(file)) {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) != -1; ) md5.update(buffer, 0, n);
      StringBuilder hex = new StringBuilder();
      for (byte b : md5.digest()) hex.append(String.format("%02x", b));
      return hex.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
