// Stands in for the LiteFileLoader file-browser library (hange.litefileloader, not served by any registry);
// hands on to commons-io.
package hange.litefileloader.util;

import org.apache.commons.io.FilenameUtils;

public class FileNameUtils {
  /** The text after the last dot of the name, or "" if it has none. */
  public static String getExtension(String fileName) {
    return FilenameUtils.getExtension(fileName);
  }
}
