/*
 * Keeps the editor's local history of file versions in one JSON file, read and written with Gson.
 * Model pairs a file's absolute path with its versions, and ModelStore loads all models when it is
 * constructed and holds them in memory. save only changes memory, so close, removeModel or
 * saveModels must run before a change reaches disk. Each new ModelStore reads the file afresh, so
 * separate instances do not see each other's unwritten changes.
 */
package net.elrenix.data

import com.androlua.LuaApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import net.elrenix.common.config.AppFusionConfig

/** The saved versions of one source file, oldest first. */
class Model(var file: String = "", var list: MutableList<Item> = ArrayList()) {
    class Item(var timestamp: Long? = null, var content: String? = null)
}

/**
 * The editor's local history (code cache): one Model per source file, kept as JSON in the code
 * cache dir. getModels hands out a copy, so models can be removed while the copy is walked.
 */
class ModelStore {
    private val storeFile = File(AppFusionConfig.getCodeCacheDir(LuaApplication.getInstance()), "history.json")
    private var models: MutableList<Model> = load()

    private fun load(): MutableList<Model> {
        if (!storeFile.isFile) return ArrayList()
        val type = object : TypeToken<ArrayList<Model>>() {}.type
        // An empty file makes Gson return null, which becomes an empty list here.
        return Gson().fromJson<ArrayList<Model>>(storeFile.readText(), type) ?: ArrayList()
    }

    private fun write() {
        storeFile.parentFile?.mkdirs()
        storeFile.writeText(Gson().toJson(models))
    }

    fun getModels(): MutableList<Model> = ArrayList(models)

    /** Removes and returns the history of the file; the store is written at once. */
    fun removeModel(file: File): Model {
        // An unknown path still yields an empty Model for that path, so callers never get null.
        val model = models.firstOrNull { it.file == file.absolutePath } ?: Model(file.absolutePath)
        models.remove(model)
        write()
        return model
    }

    /** Writes the given models back; models removed meanwhile stay removed. */
    fun saveModels(list: List<Model>) {
        // Each model in the list replaces the stored one with the same path, and only paths still
        // in the store survive. For example, if the history of a.lua was removed after getModels,
        // saving that older copy does not bring it back.
        models = list.filter { m -> models.any { it.file == m.file } }.toMutableList()
        write()
    }

    fun canCache(file: File): Boolean = file.isFile

    /** Adds a version of the file's content unless it equals the last one; close() writes it. */
    fun save(file: File, content: String) {
        // The first save of a path creates its Model and adds it to the store.
        val model = models.firstOrNull { it.file == file.absolutePath }
            ?: Model(file.absolutePath).also { models.add(it) }
        if (model.list.lastOrNull()?.content != content) model.list.add(Model.Item(System.currentTimeMillis(), content))
    }

    fun close() {
        write()
    }
}
