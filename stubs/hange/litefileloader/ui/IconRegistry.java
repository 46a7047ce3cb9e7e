// Stands in for the LiteFileLoader file-browser library (hange.litefileloader, not served by any registry):
// icons the file list shows for given file extensions.
package hange.litefileloader.ui;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IconRegistry {
  private static final IconRegistry instance = new IconRegistry();
  private final Map<String, Integer> icons = new HashMap<>();

  public static IconRegistry getInstance() {
    return instance;
  }

  public void registerIcon(int drawableRes, String[] extensions) {
    for (String extension : extensions) icons.put(extension.toLowerCase(Locale.ROOT), drawableRes);
  }

  /** The drawable registered for the extension, or 0. */
  public int getIcon(String extension) {
    Integer res = icons.get(extension.toLowerCase(Locale.ROOT));
    return res == null ? 0 : res;
  }
}
