-- Writes the app's log (the last 500 lines of logcat) to log.txt, the file this page shows.
require "import"
import "java.io.File"
import "org.apache.commons.io.FileUtils"
local process = Runtime.getRuntime().exec({"logcat", "-d", "-t", "500"})
FileUtils.copyInputStreamToFile(process.getInputStream(), File(luadir, "log.txt"))
