/*
 * Maps each listed module directory name to its module's example list, keyed by display name and
 * kept in list order. Modules with no config, a null example list or an empty example list are
 * left out.
 */
package net.elrenix.editor.storage

import android.content.Context
import android.util.Log
import net.elrenix.common.util.FileUtils
import net.elrenix.editor.bean.ModuleConfigBean
import net.elrenix.editor.ui.fragment.module.ModuleInfo

fun groupExamplesByModule(
    context: Context,
    list: List<String>
): LinkedHashMap<String, List<ModuleConfigBean.ExampleListBean>> {
    val examplesByModule = linkedMapOf<String, List<ModuleConfigBean.ExampleListBean>>()

    Log.d("fa2", "mlist:" + list.size)
    list.forEach {
        var module = ModuleInfo.fromDirectory(
            FileUtils.child(
                net.elrenix.core.config.AppProjectConfig.getIDEModuleDir(
                    context
                ), it
            )
        )
        Log.d("fa2", "config:" + module.config)

        Log.d("fa2", "exampleList:" + module.config?.exampleList?.size)
        if (module.config?.exampleList != null) {
            var exampleList = module.config?.exampleList!!

            Log.d("fa2", "exampleList:" + exampleList.size)
            if (exampleList.size > 0) {
                // A null display name becomes the key "null". A repeated name replaces the earlier
                // list but keeps the earlier position in the map.
                examplesByModule[(module.config?.displayName).toString()] = exampleList
            }
        }

    }

    return examplesByModule

}
