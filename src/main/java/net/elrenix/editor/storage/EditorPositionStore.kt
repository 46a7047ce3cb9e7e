package net.elrenix.editor.storage

import android.content.Context

/**
 * 文件位置信息数据存储
 */
class EditorPositionStore(private val context: Context) {
    private val prefs = context.getSharedPreferences("EditorPositionData", Context.MODE_PRIVATE)

    /**
     * 保存文件位置
     * @param path 文件路径
     * @param position 文件位置
     */
    fun savePosition(path: String, position: Int) {
        // Entries are keyed by the raw path, so renaming or moving a file loses its saved
        // position.
        prefs.edit().putInt(path, position).apply()
    }

    /**
     * 获取文件位置
     * @param path 文件路径
     * @return 文件位置，未保存时为 -1
     */
    fun getPosition(path: String): Int {
        // Callers must treat -1 as "nothing saved", not as a valid offset.
        return prefs.getInt(path, -1)
    }
}
