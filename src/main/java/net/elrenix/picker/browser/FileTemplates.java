/*
 * Returns the starting text for a new lua, aly or json file, matching the extension in any letter
 * case. Every other extension gets null.
 */
package net.elrenix.picker.browser;

import java.util.Locale;

/** Starting content of a new file, chosen by its extension (given without the dot). */
public class FileTemplates {
  public boolean hasTemplate(String extension) {
    // Only the lua case uses the name, so an empty one is enough to learn whether a template
    // exists.
    return createContent("", extension) != null;
  }

  /** The content for a file of this name and extension, or null when there is no template. */
  public String createContent(String fileName, String extension) {
    switch (extension.toLowerCase(Locale.ROOT)) {
      case "lua":
        return "-- " + fileName + "\n";
      case "aly":
        return "{\n  LinearLayout,\n  layout_width=\"fill\",\n  layout_height=\"fill\",\n}\n";
      case "json":
        return "{}\n";
      default:
        return null;
    }
  }
}
