/*
 * Shows the loadable classes in a RecyclerView. onViewCreated starts a coroutine that runs
 * loadClasses on the IO dispatcher, which turns each indexed name into an ApiInfo. showClasses
 * then builds the adapter on the UI thread and sets loaded. Until loaded is true, the options menu
 * and the search listener do nothing, because adapter is a lateinit field that does not exist yet.
 * Each menu item or search change installs one ClassFilter on the adapter, replacing the previous
 * one, and then refreshes the toolbar subtitle with the filtered count.
 */
package net.elrenix.devutil.apireader

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.Modifier
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.elrenix.R
import net.elrenix.common.ext.AsyncUiHelper
import net.elrenix.common.util.ActivityUtils
import net.elrenix.common.util.ViewUtil
import net.elrenix.core.ui.adapter.ItemDividerDecoration
import net.elrenix.core.util.AppUtil
import net.elrenix.ui.ToolbarFragment
import net.elrenix.util.ClassFinder
import net.elrenix.util.ClassIndex
import net.elrenix.util.DisplayUtil
import net.elrenix.util.ToastUtils

/**
 * Lists every class name known to ClassIndex that ClassFinder can load, with menu filters and a
 * name search over the loaded list.
 */
class ApiFragment : ToolbarFragment() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Created only in showClasses; reading it before then throws, which the loaded checks prevent.
     */
    private lateinit var adapter: ClassListAdapter
    /**
     * Becomes true on the UI thread once the adapter exists, and nothing sets it back to false.
     */
    private var loaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_api, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleRes(R.string.title_api_reader)

        // The progress bar stays visible until showClasses hides it after loading.
        ViewUtil.setVisible(progressBar, true)

        recyclerView = view.findViewById(R.id.recycler_view)
        // The 8dp value is converted to pixels for the current screen density before it is passed
        // to the divider.
        recyclerView.addItemDecoration(
            ItemDividerDecoration(
                requireActivity(), DividerItemDecoration.VERTICAL,
                ColorDrawable(0xffbdbdbd.toInt()),
                DisplayUtil.dp2px(requireActivity(), 8f)
            )
        )
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())

        // load data
        AsyncUiHelper.launchAsync(recyclerView, Dispatchers.IO) {
            // showClasses switches to the UI thread itself, so it can be called straight from this
            // background coroutine.
            launch {
                val classes = loadClasses()
                showClasses(classes)
            }
        }
    }

    private suspend fun loadClasses(): List<ApiInfo> {
        return withContext(Dispatchers.IO) {
            val list = mutableListOf<ApiInfo>()
            // Each name gets a fresh ApiInfo, but it is added only when loadClass succeeds and
            // returns a non-null class; runCatching absorbs exceptions, so one bad name does not
            // end the loop.
            ClassIndex.getInstance()
                .getClassNames().forEach { name ->
                    val info = ApiInfo()
                    // classes that fail to load are skipped
                    ClassFinder.getInstance()
                        .runCatching { loadClass(name) }
                        .onSuccess { c ->
                            if (c != null) {
                                info.apiClass = c
                                info.title = name
                                // title holds the indexed name, which the click handler passes to
                                // ClassDetailsActivity; description holds the simple name, so
                                // android.widget.TextView gives TextView.
                                info.description = c.simpleName
                                info.tagId = TagResolver.resolveTag(c)
                                list.add(info)
                            }
                        }
                }
            // Order follows ClassIndex.getClassNames(), minus the skipped names.
            list
        }
    }

    /**
     * Update UI
     *
     * @param list classes
     */
    private fun showClasses(list: List<ApiInfo>) {
        ActivityUtils.requireCompatActivity(this).runOnUiThread {
            // The anonymous subclass attaches listeners once per created view holder; they read
            // adapterPosition at click time, so a recycled holder acts on the row it currently
            // shows.
            adapter = object : ClassListAdapter(requireActivity(), list) {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): ApiItemViewHolder {
                    val viewHolder = super.onCreateViewHolder(parent, viewType)
                    viewHolder.itemView.setOnClickListener {
                        startActivity(
                            ClassDetailsActivity.createIntent(
                                requireContext(),
                                getFilteredItems()[viewHolder.adapterPosition].title
                            )
                        )
                    }
                    viewHolder.itemView.setOnLongClickListener {
                        val info = getFilteredItems()[viewHolder.adapterPosition]
                        // Copies the Class name, which uses $ for nested classes, e.g.
                        // android.view.View$OnClickListener.
                        AppUtil.copyText(requireActivity(), info.apiClass.name)
                        ToastUtils.showShortToastRes(
                            requireActivity(),
                            R.string.prompt_copy_classname_success
                        )
                        // Returning true consumes the long press, so no click follows it.
                        true
                    }
                    return viewHolder
                }
            }
            adapter.setData(list)
            // Set before the adapter is attached and before updateSubtitle, which reads adapter.
            loaded = true
            ViewUtil.setVisible(progressBar, false)
            recyclerView.adapter = adapter
            updateSubtitle()
        }
    }

    private fun applyFilter(filter: ClassFilter?) {
        adapter.setFilter(filter)
    }

    private fun updateSubtitle() {
        // Counts the filtered items, so after a filter or search it shows the number of matches.
        mToolbar.subtitle =
            getString(R.string.title_class_number, adapter.getFilteredItems().size)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Before loading finishes, menu taps are consumed and ignored, since every filter branch
        // below touches adapter.
        if (!loaded) return true
        if (item.groupId == R.id.filter_group) {
            item.isChecked = true
            when (item.itemId) {
                R.id.item_filter_by_androidx_widget -> applyFilter(AndroidxViewFilter())
                R.id.item_filter_google_widget -> applyFilter(GoogleViewFilter())
                // null removes any filter, so all loaded classes are shown.
                R.id.item_all -> applyFilter(null)
                R.id.item_filter_r -> applyFilter(RClassFilter())
                R.id.item_filter_utils -> applyFilter(UtilsClassFilter())
                R.id.item_interface -> applyFilter(InterfaceFilter())
                R.id.item_abstract -> applyFilter(AbstractClassFilter())
            }
            updateSubtitle()
        }
        return super.onOptionsItemSelected(item)
    }

    class SymbolKeyListener : DigitsKeyListener() {
        override fun getAcceptedChars(): CharArray {
            // Letters, digits, dot and dollar cover binary class names such as
            // android.view.View$OnClickListener; any other typed character is dropped.
            return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.\$".toCharArray()
        }

        /**
         * A text keyboard is shown rather than the numeric one DigitsKeyListener would request.
         */
        override fun getInputType(): Int {
            return InputType.TYPE_CLASS_TEXT
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.api_reader_menu, menu)

        // set first item checked
        val current = menu.findItem(R.id.item_all)
        // Matches the initial state, in which no menu filter has been applied.
        current.setChecked(true)

        // set text keyboard
        val searchItem = menu.findItem(R.id.action_search)
        // The cast throws if the menu's action view is not an appcompat SearchView.
        val view = searchItem.actionView as SearchView
        val textView =
            view.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
        // restrict input to characters of class names
        textView.keyListener = SymbolKeyListener()

        // implement filter
        view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting only collapses the search view, because the filter was already
                // applied as the text changed; returning false leaves default submit handling to
                // SearchView.
                searchItem.collapseActionView()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Replaces any menu filter with the name filter; before loading finishes there is
                // no list to filter yet.
                if (!loaded) return false
                // An empty query, as when the search is cleared, matches every name, because any
                // string contains the empty string.
                adapter.setFilter(NameFilter(newText))
                updateSubtitle()
                return false
            }
        })

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The companion is named, so Java callers reach it as ApiFragment.factory.newInstance().
     */
    companion object factory {
        fun newInstance(): ApiFragment {
            return ApiFragment()
        }
    }

    /**
     * Case-insensitive substring match on the fully qualified name. Locale.ROOT keeps lowercasing
     * independent of the device locale. For example, the query textv matches
     * android.widget.TextView.
     */
    private class NameFilter(private val query: String) : ClassFilter {
        override fun matches(clazz: Class<*>): Boolean {
            return clazz.name.lowercase(Locale.ROOT)
                .contains(query.lowercase(Locale.ROOT))
        }
    }

    private class AndroidxViewFilter : ClassFilter {
        override fun matches(clazz: Class<*>): Boolean {
            // Matches View itself and its subclasses whose name contains androidx. anywhere, e.g.
            // androidx.recyclerview.widget.RecyclerView.
            return (View::class.java.isAssignableFrom(clazz) && clazz.name.contains("androidx."))
        }
    }

    private class GoogleViewFilter : ClassFilter {
        override fun matches(clazz: Class<*>): Boolean {
            // Same test as AndroidxViewFilter with google. in the name, e.g.
            // com.google.android.material.button.MaterialButton.
            return (View::class.java.isAssignableFrom(clazz) && clazz.name.contains("google."))
        }
    }

    private class RClassFilter : ClassFilter {
        override fun matches(clazz: Class<*>): Boolean {
            // endsWith catches the R class itself, and contains R$ catches its nested classes such
            // as net.elrenix.R$id; any other name containing R$ also matches.
            return (clazz.name.endsWith(".R") || clazz.name.contains("R$"))
        }
    }

    private class UtilsClassFilter : ClassFilter {
        override fun matches(clazz: Class<*>): Boolean {
            // Matches simple names ending in Util, Utils, Helper or Compat, e.g. ViewCompat.
            // Interfaces and View subclasses are excluded, and anonymous classes have an empty
            // simple name, so they never match.
            return (Regex("Utils?$|Helper$|Compat$").containsMatchIn(clazz.simpleName)
                    && !clazz.isInterface && !View::class.java.isAssignableFrom(clazz))
        }
    }

    private class InterfaceFilter : ClassFilter {
        override fun matches(clazz: Class<*>): Boolean {
            // Annotation types are interfaces too, so they are included.
            return clazz.isInterface
        }
    }

    private class AbstractClassFilter : ClassFilter {
        override fun matches(clazz: Class<*>): Boolean {
            // Interface modifiers include ABSTRACT, so interfaces are listed here as well as
            // abstract classes.
            return Modifier.isAbstract(clazz.modifiers)
        }
    }
}
