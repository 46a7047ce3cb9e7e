// Stands in for the LiteFileLoader file-browser library (hange.litefileloader, not served by any registry):
// told when a directory starts loading, has loaded, or cannot be read.
package hange.litefileloader;

import java.io.File;
import java.util.List;

public interface OnLoadListener {
  void onLoaded(File dir, List<FileItem> items);

  void onLoadStart();

  void onLoadError(File dir);
}
