// Stands in for the LiteFileLoader file-browser library (hange.litefileloader, not served by any registry):
// one entry of a directory listing.
package hange.litefileloader;

import java.io.File;

public class FileItem {
  private File file;

  public FileItem(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }
}
