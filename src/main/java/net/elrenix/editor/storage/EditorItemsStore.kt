/*
 * Saves a FileBean list as JSON in a private SharedPreferences file under the current key, and
 * getItems reads it back, so key must hold the same value when saving and loading.
 */
package net.elrenix.editor.storage

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.elrenix.editor.bean.FileBean

/**
 * 文件列表持久化存储
 */
class EditorItemsStore(private val context: Context) {
    private val prefs = context.getSharedPreferences("EditorItemsData", Context.MODE_PRIVATE)

    /**
     * Starts empty, and each read or write uses whatever value it holds at call time.
     */
    var key: String = ""

    /**
     * 获取文件列表
     * @return 文件列表，无数据或解析失败时为 null
     */
    fun getItems(): List<FileBean>? {
        val data = prefs.getString(key, null)
        var items: List<FileBean>? = null
        if (data?.isNotEmpty() == true) {
            try {
                // If parsing throws, the value is overwritten with an empty string, so later reads
                // return null without parsing again.
                items =
                    Gson().fromJson(data, Array<FileBean>::class.java).toList()
            } catch (e: Exception) {
                // 数据损坏时清空
                prefs.edit().putString(key, "").apply()
            }
        }
        return items
    }

    /**
     * 保存文件列表
     * @param items 文件列表
     */
    fun saveItems(items: List<FileBean>) {
        // The type token keeps the element type for Gson.
        val data = Gson().toJson(items, ItemsTypeToken().type)
        prefs.edit().putString(key, data).apply()
    }

    private class ItemsTypeToken : TypeToken<List<FileBean>>()
}
