// Stands in for AndroLua's com.androlua.util.ZipUtil (not served by any registry): unpacks a zip stream.
package com.androlua.util;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.CloseShieldInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

  public static void unzip(InputStream in, String destDir) throws IOException {
    try (ZipInputStream zip = new ZipInputStream(in)) {
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
        File out = new File(destDir, entry.getName());
        if (entry.isDirectory()) out.mkdirs();
        else FileUtils.copyInputStreamToFile(CloseShieldInputStream.wrap(zip), out);
      }
    }
    new File(destDir).mkdirs();
  }
}
