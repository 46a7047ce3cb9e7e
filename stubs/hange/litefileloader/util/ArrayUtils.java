// Stands in for the LiteFileLoader file-browser library (hange.litefileloader, not served by any registry);
// hands on to commons-lang3.
package hange.litefileloader.util;

public class ArrayUtils {
  public static boolean contains(Object[] array, Object value) {
    return org.apache.commons.lang3.ArrayUtils.contains(array, value);
  }
}
