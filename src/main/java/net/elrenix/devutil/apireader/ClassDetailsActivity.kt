/*
 * Shows one class, loaded by name from the launching intent, as tabbed pages of members, fields,
 * interfaces, superclasses and subclasses, read through Java reflection. onCreate clears stale
 * pages, then loadClass resolves the class and calls the add*Items builders in order. Each builder
 * turns reflected objects into DetailItem rows, wraps them in a DetailsAdapter inside a
 * ClassDetailsFragment, and appends a title to tabTitles, so titles and pages must keep the same
 * order. The subclass page is built on a background thread and appended last. Row clicks open a
 * details dialog or another instance of this activity, summary clicks copy names, and the search
 * box filters every page's adapter at once.
 */
package net.elrenix.devutil.apireader

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.KeyListener
import android.text.method.LinkMovementMethod
import android.text.method.TextKeyListener
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Constructor
import java.lang.reflect.Executable
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.Locale
import net.elrenix.R
import net.elrenix.core.util.AppUtil
import net.elrenix.ui.adapter.FragmentListAdapter
import net.elrenix.ui.dialog.CommonDialog
import net.elrenix.util.ToastUtils
import net.elrenix.util.ClassFinder
import net.elrenix.common.util.ActivityUtils
import net.elrenix.common.ext.LabelFormatter
import net.elrenix.common.util.IntentUtils
import net.elrenix.theme.ThemeManager

class ClassDetailsActivity : MultiPageActivity() {
    /**
     * Titles and the pages added to adapter grow together, one title per page, so index k of
     * tabTitles labels page k.
     */
    private val tabTitles = ArrayList<String>()
    /**
     * Tab labels read from resources; indices 0 to 4 are used for members, fields, interfaces,
     * superclasses and subclasses.
     */
    private lateinit var detailItems: Array<String>
    private lateinit var adapter: FragmentListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The pages hold adapters that are not saved: after recreation they are built again below.
        viewPager.isSaveEnabled = false
        // Fragments restored by the fragment manager after recreation do not belong to the new
        // adapter, so they are removed; commitNow finishes the removal before the fresh adapter is
        // attached.
        supportFragmentManager.fragments.filterIsInstance<ClassDetailsFragment>()
            .forEach { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        adapter = FragmentListAdapter(this, ArrayList<Fragment>())
        viewPager.adapter = adapter
        detailItems = resources.getStringArray(R.array.class_detail_items)
        // Without a class path extra no pages are built. setupIndicator runs after loadClass,
        // because by then every page except the subclass one has its title in tabTitles.
        intent?.also {
            it.getStringExtra(ARG_CLASS_PATH)?.also { path ->
                loadClass(path)
                setupIndicator(tabTitles)
            }
        }
    }

    private fun loadClass(classPath: String) {
        try {
            var c = ClassFinder.getInstance().loadClass(classPath)
            // An array class is replaced by its component type, one level only: String[] shows
            // String, while String[][] shows String[].
            if (c != null && c.isArray && c.componentType != null) {
                c = c.componentType
            }
            supportActionBar?.title = c?.simpleName
            toolbar.subtitle = c?.`package`?.name
            // Page order follows call order: members, fields, interfaces, superclasses, and
            // subclasses last because that page is finished later on a background thread.
            if (c != null) {
                addMemberItems(c)
                addFieldItems(c)
                addInterfaceItems(c)
                addSuperclassItems(c)
                addSubclassItems(c)
            }
        } catch (e: Exception) {
            ToastUtils.showShortToast(this, e.toString())
        }
    }

    /**
     * Constructors and methods share one list, constructors first, so a row position below
     * constructors.size is a constructor and any later position p is methods[p -
     * constructors.size]; with 2 constructors, row 3 is methods[1]. Constructors are sorted by
     * parameter count and methods by name, and the click handlers index these same sorted lists.
     */
    private fun addMemberItems(targetClass: Class<*>) {
        val methods = targetClass.declaredMethods.sortedBy { it.name }
        val memberItems = ArrayList<DetailItem>()
        val constructors = targetClass.declaredConstructors.sortedBy { it.parameterTypes.size }

        /*
         * 扫描构造方法
         */
        for (c in constructors) {
            DetailItem().also {
                it.title = targetClass.simpleName
                // Below API 26 parameters are not read, because Executable and its parameters need
                // API 26, so the title ends in empty brackets.
                val params = if (Build.VERSION.SDK_INT >= 26) {
                    parameterText(c)
                } else "()"

                // Only the class name is bold; the parameter text keeps its own clickable spans.
                val ss = SpannableString(it.title)
                ss.setSpan(StyleSpan(Typeface.BOLD), 0, it.title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                it.title = TextUtils.concat(ss, params)
                it.tagRes = R.string.title_constructor_method
                it.tint = ItemTint.DARK
                memberItems.add(it)
            }
        }

        /*
         * 扫描方法
         */
        for (method in methods) {
            DetailItem().also {
                it.title = method.name
                // If reading the parameters or return type throws, the row keeps the bare method
                // name and no summary.
                try {
                    val params = if (Build.VERSION.SDK_INT >= 26) {
                        parameterText(method)
                    } else "()"
                    it.title = TextUtils.concat(it.title, "", params)
                    it.summary = method.returnType.name
                } catch (e: Exception) {

                }
                applyModifierTag(it, method.modifiers)
                memberItems.add(it)
            }
        }
        // No constructors and no methods means no tab and no page.
        if (memberItems.size <= 0) return

        // The title is added just before its page so tabTitles and the pager pages stay in step.
        tabTitles.add(detailItems[0])
        adapter.addFragment(
            createFragmentFor(
                buildItemAdapter(memberItems).apply {
                    setListener(object : DetailsAdapter.OnSummaryClickListener {
                        override fun onItemClick(i: Int) {
                            // A constructor's summary click copies its title with the bracketed
                            // parameters cut out, e.g. Foo(Context,int) becomes Foo.
                            if (constructors.isNotEmpty() && i <= constructors.size - 1) {
                                val strip = memberItems[i].title.replace("\\(.*\\)".toRegex(), "")
                                copyText(strip)
                                return
                            }
                            val index = if (constructors.isNotEmpty()) i - constructors.size else i
                            val method = methods[index]
                            // Public static methods are copied with the class prefix, e.g.
                            // Foo.bar(); all others as bar().
                            if (Modifier.isStatic(method.modifiers) && Modifier.isPublic(method.modifiers)) {
                                copyText(targetClass.simpleName + "." + method.name + "()")
                            } else {
                                copyText(method.name + "()")
                            }
                        }

                    })
                    // A row click opens the details dialog for the constructor or method, using
                    // the same position mapping as the summary click.
                    setOnItemClickListener { _, _, i ->
                        if (constructors.isNotEmpty() && i <= constructors.size - 1) {
                            showMemberDetails(constructors[i])
                            return@setOnItemClickListener
                        }
                        val index = if (constructors.isNotEmpty()) i - constructors.size else i
                        showMemberDetails(methods[index])
                    }
                })
        )
    }

    /**
     * Builds the field page from declared fields sorted by name; the handlers index this same
     * sorted list.
     */
    private fun addFieldItems(targetClass: Class<*>) {
        val fields = targetClass.declaredFields.sortedBy { it.name }
        val fieldItems = ArrayList<DetailItem>()
        for (field in fields) {
            DetailItem().also {
                it.title = field.name
                try {
                    it.summary = field.type.name
                    // The tag is set before the value is read, so a field whose read fails still
                    // shows its type and tag.
                    applyModifierTag(it, field.modifiers)
                    field.isAccessible = true
                    // get(null) gives a value only for static fields; for an instance field it
                    // throws and the catch leaves the row without a value. Making the field
                    // accessible also lets private static values be read here and later in
                    // fieldDetails, which receives the same Field object.
                    field.get(null)?.also { value ->
                        var descRes = ""
                        // An Int is first tried as a string resource id, then as a string array
                        // whose entries are each followed by a comma, e.g. a and b give a,b,. If
                        // neither works, descRes stays empty and the raw number is shown.
                        if (value is Int) {
                            val str = kotlin.runCatching { getString(value) }
                            descRes = str.getOrNull().orEmpty()
                            // Not a string resource: try it as a string array
                            if (str.exceptionOrNull() != null) {
                                kotlin.runCatching { resources.getStringArray(value) }
                                    .getOrNull()
                                    ?.forEach { descRes += "$it," }
                            }
                        }
                        // E.g. a static int 42 that is no resource adds '  ( = 42)' after the type
                        // name, coloured with the theme colour.
                        val valueText = if (descRes.isNotBlank()) "  ( = $descRes)" else "  ( = $value)"
                        val text = SpannableStringBuilder(valueText).apply {
                            setSpan(
                                ForegroundColorSpan(ThemeManager.getInstance().getThemeColor()),
                                0,
                                valueText.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        it.summary = TextUtils.concat(it.summary.toString(), text)
                    }
                } catch (e: Exception) {
                }
                fieldItems.add(it)
            }
        }
        if (fieldItems.size <= 0) return

        tabTitles.add(detailItems[1])
        adapter.addFragment(
            createFragmentFor(
                buildItemAdapter(fieldItems).apply {
                    setListener(object : DetailsAdapter.OnSummaryClickListener {
                        override fun onItemClick(i: Int) {
                            val field = fields[i]
                            // Public static fields copy as Foo.NAME, all others as the bare name.
                            if (Modifier.isStatic(field.modifiers) && Modifier.isPublic(field.modifiers)) {
                                copyText(targetClass.simpleName + "." + field.name)
                            } else {
                                copyText(field.name)
                            }
                        }

                    })
                    setOnItemClickListener { _, _, i ->
                        val field = fields[i]
                        showMemberDetails(field)
                    }
                })
        )
    }

    @SuppressLint("RestrictedApi")
    private fun addInterfaceItems(clazz: Class<*>) {
        val interfaceItems = ArrayList<DetailItem>()
        val interfaces = clazz.interfaces.sortedBy { it.simpleName }
        interfaces.forEach {
            DetailItem().also { item ->
                item.title = it.simpleName
                item.summary =
                    getString(R.string.summary_interface, it.methods.size, it.fields.size)
                applyModifierTag(item, it.modifiers)
                interfaceItems.add(item)
            }
        }

        if (interfaceItems.size <= 0) return
        tabTitles.add(detailItems[2])
        adapter.addFragment(
            createFragmentFor(
                buildItemAdapter(interfaceItems).apply {
                    // A row click opens the interface in a new instance of this activity. A
                    // summary click copies the full name for a static member interface and the
                    // simple name otherwise.
                    setOnItemClickListener { _, _, i -> openClass(interfaces[i].name) }
                    setListener(object : DetailsAdapter.OnSummaryClickListener {
                        override fun onItemClick(i: Int) {
                            val itf = interfaces[i]
                            val text =
                                if (Modifier.isStatic(itf.modifiers)) itf.name else itf.simpleName
                            copyText(text)
                        }
                    })
                })
        )
    }

    /**
     * Loads every name ClassFinder reports on a background thread and keeps classes assignable to
     * targetClass, which includes implementers when targetClass is an interface. Names that fail
     * to load are skipped. subClasses is filled during the scan and read only in the runOnUiThread
     * block that follows it.
     */
    private fun addSubclassItems(targetClass: Class<*>) {
        val subClasses = ArrayList<Class<*>>()
        val baseClass = targetClass.name
        ActivityUtils.runInBackground {
            ClassFinder.getInstance().allClassNames.forEach {
                if (it != baseClass) {
                    val finder = ClassFinder.getInstance()
                    val c = kotlin.runCatching { finder.loadClass(it) }.getOrNull()
                    if (c is Class<*>) {
                        if (targetClass.isAssignableFrom(c)) {
                            subClasses.add(c)
                        }
                    }
                }
            }
            runOnUiThread {
                val subClassItems = ArrayList<DetailItem>()
                subClasses.forEach {
                    DetailItem().also { item ->
                        item.title = it.simpleName
                        item.summary = it.name
                        // -1 means TagResolver has no tag for this class.
                        val tag = TagResolver.resolveTag(it)
                        if (tag != -1) {
                            item.tagRes = tag
                            item.tint = ItemTint.NORMAL
                        }
                        subClassItems.add(item)
                    }
                }

                // The indicator was first built in onCreate, so it is built again here with the
                // extra title; this tab comes after the superclass tab.
                if (subClasses.size > 0) {
                    tabTitles.add(detailItems[4])
                    setupIndicator(tabTitles)
                    adapter.addFragment(
                        createFragmentFor(
                            buildItemAdapter(subClassItems).apply {
                                setClickable(true)
                                setOnItemClickListener { _, _, i ->
                                    val sub = subClasses[i]
                                    if (sub.name != targetClass.name) {
                                        IntentUtils.startActivity(
                                            createIntent(activity, sub.name),
                                            this@ClassDetailsActivity
                                        )
                                    }
                                }
                            }
                        )
                    )
                }
            }
        }
    }

    /**
     * Lists the classes returned by hierarchyOf. Each summary names that class's superclass, or
     * 'Top Class' when getSuperclass gives null, as for Object or an interface.
     */
    private fun addSuperclassItems(targetClass: Class<*>) {
        val superclasses = hierarchyOf(targetClass)
        val superclassesItems = ArrayList<DetailItem>()
        superclasses.forEach {
            DetailItem().also { item ->
                item.title = it.simpleName
                item.summary = it.superclass?.name ?: "Top Class"
                superclassesItems.add(item)
            }
        }
        buildItemAdapter(superclassesItems).apply {
            setOnItemClickListener { _, _, i ->
                val it = superclasses[i]
                // A row for targetClass itself does nothing; other rows open that class in a new
                // instance of this activity.
                if (it.name != targetClass.name) {
                    IntentUtils.startActivity(
                        createIntent(activity, it.name),
                        this@ClassDetailsActivity
                    )
                }
            }
            setClickable(true)
            // This return sits inside apply but leaves addSuperclassItems, so an empty list adds
            // neither a title nor a page.
            if (superclassesItems.size <= 0) return
            tabTitles.add(detailItems[3])
            this@ClassDetailsActivity.adapter.addFragment(createFragmentFor(this))
        }
    }

    /**
     * Returns the class name with underline, theme colour and a click that opens that class, all
     * spanning the whole name. The click fires only in a TextView using LinkMovementMethod, which
     * both adapters here set.
     */
    private fun class2Text(clazz: Class<*>, simpleName: Boolean): CharSequence {
        val name = if (simpleName) clazz.simpleName else clazz.name
        return SpannableStringBuilder(name).apply {
            setSpan(UnderlineSpan(), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(
                ForegroundColorSpan(ThemeManager.getInstance().getThemeColor()),
                0,
                name.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(object : ClickableSpan() {
                override fun onClick(it: View) {
                    openClass(clazz.name)
                }

            }, 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun openClass(name: String) {
        IntentUtils.startActivity(createIntent(activity, name), this@ClassDetailsActivity)
    }

    /**
     * Picks the dialog title and detail adapter by member kind: field, method or constructor.
     */
    private fun showMemberDetails(member: AccessibleObject) {
        val dialog = CommonDialog(activity)
        when (member) {
            is Field -> {
                dialog.setTitle(R.string.title_field_details)
                dialog.setRecyclerAdapter(fieldDetails(member))
            }
            is Method -> {
                dialog.setTitle(R.string.title_method_details)
                dialog.setRecyclerAdapter(methodDetails(member))
            }
            is Constructor<*> -> {
                dialog.setTitle(R.string.title_constructor_method)
                dialog.setRecyclerAdapter(constructorDetails(member))
            }
        }
        dialog.show()
    }

    /**
     * Rows for name, modifiers and type, plus a value row only when reading the field with a null
     * receiver succeeds and returns non-null.
     */
    private fun fieldDetails(field: Field) =
        AttrAdapter(R.layout.list_item_attr).apply {
            val modifier = Modifier.toString(field.modifiers)
            val modifierText = LabelFormatter.orDefault(modifier, getString(R.string.none))

            val items = mutableListOf<AttrItem>().apply {
                add(AttrItem(getString(R.string.title_name), field.name))
                add(AttrItem(getString(R.string.title_modifier), modifierText.toString()))
                add(AttrItem(getString(R.string.title_type), field.type.name))
            }
            val value = kotlin.runCatching { field[null] }.getOrNull()
            if (value != null) {
                items.add(
                    AttrItem(ActivityUtils.getString(R.string.title_value, activity), value.toString())
                )
            }
            setList(items)
        }

    /**
     * Builds '(' then each parameter's clickable simple type name, a comma before every one but
     * the first, then ')'; e.g. (String, int) gives (String,int) and no parameters give (). The
     * comma test works because only the opening bracket can end pText before the first type is
     * added. Below API 26 the result is empty.
     */
    private fun parameterText(executable: Executable): CharSequence {
        var text: CharSequence = ""
        if (Build.VERSION.SDK_INT >= 26) {
            val parameters = executable.parameters
            var pText: CharSequence = ""
            pText = LabelFormatter.concat(pText, "(")
            parameters.forEach {
                if (!pText.endsWith("(")) {
                    pText = LabelFormatter.concat(pText, ",")
                }
                pText = LabelFormatter.concat(pText, class2Text(it.type, true))
            }
            text = LabelFormatter.concat(pText, ")")
        }
        return text
    }


    private fun methodDetails(method: Method): AttrAdapter {
        val modifier = Modifier.toString(method.modifiers)
        val modifierText = LabelFormatter.orDefault(modifier, getString(R.string.none))
        val items = mutableListOf<AttrItem>().apply {
            add(AttrItem(getString(R.string.title_name), method.name))
            add(AttrItem(getString(R.string.title_modifier), modifierText.toString()))
            add(AttrItem(getString(R.string.title_return_type), method.returnType.name))
            // The parameters row is left out below API 26.
            if (Build.VERSION.SDK_INT >= 26) {
                add(AttrItem(getString(R.string.title_parms), parameterText(method)))
            }
        }
        return AttrAdapter(R.layout.list_item_attr).apply {
            setList(items)
        }
    }

    private fun constructorDetails(constructor: Constructor<*>): AttrAdapter {
        val modifier = Modifier.toString(constructor.modifiers)
        val modifierText = LabelFormatter.orDefault(modifier, getString(R.string.none))
        // The name row keeps only the part after the last dot of the constructor's class name,
        // e.g. java.lang.String gives String.
        val items = mutableListOf<AttrItem>(
            AttrItem(
                getString(R.string.title_name),
                constructor.name.split(".")[constructor.name.split(".").size - 1]
            ),
            AttrItem(getString(R.string.title_modifier), modifierText.toString()),
        ).apply {
            if (Build.VERSION.SDK_INT >= 26) {
                add(AttrItem(getString(R.string.title_parms), parameterText(constructor)))
            }
        }
        return AttrAdapter(R.layout.list_item_attr).apply {
            setList(items)
        }
    }

    /**
     * The first setList call also fixes this list as the adapter's full list for filtering.
     */
    private fun buildItemAdapter(items: ArrayList<DetailItem>): DetailsAdapter {
        return DetailsAdapter().apply {
            setList(items)
        }
    }

    /**
     * Maps modifiers to a tag and tint, testing protected first. Empty modifier text,
     * package-private with nothing else, also gets the protected tag. Other mixes match no branch
     * and leave the item's tag and tint unchanged, e.g. package-private static gives 'static',
     * which is not empty, protected, private or public.
     */
    private fun applyModifierTag(item: DetailItem, modifier: Int) {
        val modifierText = Modifier.toString(modifier)

        when {
            Modifier.isProtected(modifier) || TextUtils.isEmpty(modifierText) -> {
                item.tagRes = R.string.tag_protected
                item.tint = ItemTint.YELLOW
            }
            Modifier.isPrivate(modifier) -> {
                item.tagRes = R.string.tag_private
                item.tint = ItemTint.RED
            }
            Modifier.isPublic(modifier) -> {
                item.tagRes = if (Modifier.isStatic(modifier)) {
                    R.string.tag_public_static
                } else {
                    R.string.tag_public
                }
                item.tint = ItemTint.NORMAL
            }
        }
    }

    private fun createFragmentFor(adapter: DetailsAdapter): ClassDetailsFragment {
        return ClassDetailsFragment().apply {
            setItemAdapter(adapter)
        }
    }

    /**
     * Passes the text to AppUtil.copyText, then confirms with a toast.
     */
    private fun copyText(text: String) {
        AppUtil.copyText(this, text)
        ToastUtils.showShortToastRes(this, R.string.copy_success)
    }

    companion object {
        const val ARG_CLASS_PATH = "arg_class_path"

        /**
         * Other screens open a class with this intent; the extra is the name loadClass passes to
         * ClassFinder.
         */
        fun createIntent(context: Context, classPath: String): Intent {
            return Intent().apply {
                putExtra(ARG_CLASS_PATH, classPath)
                setClass(context, ClassDetailsActivity::class.java)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.class_details_menu, menu)

        val searchItem = menu?.findItem(R.id.action_search)
        val searchView = searchItem?.actionView as SearchView
        val editText = searchView.findViewById<TextView>(R.id.search_src_text)
        // The search field gets TagKeyListener, which keeps normal typing but asks for no keyboard
        // suggestions.
        editText.keyListener = TagKeyListener()
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting only collapses the search view; filtering already ran on each change,
                // and false leaves the default handling in place.
                searchItem?.collapseActionView()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // The query filters every page at once. Each fragment is assumed to be a
                // ClassDetailsFragment.
                adapter.getFragments().forEach {
                    (it as ClassDetailsFragment).getItemAdapter()?.filter(newText)
                }
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps the first list it is given as allItems, the full list, and shows either it or a
     * filtered copy; filtered tells getVisibleItems which one to return. clickable is stored for
     * callers and is not read by convert.
     */
    class DetailsAdapter :
        BaseQuickAdapter<DetailItem, BaseViewHolder>(R.layout.list_item_details) {
        private var listener: OnSummaryClickListener? = null
        private var clickable = false
        private var filtered = false
        private var allItems: MutableList<DetailItem>? = null


        override fun setOnItemClickListener(listener: com.chad.library.adapter.base.listener.OnItemClickListener?) {
            super.setOnItemClickListener(listener)
        }

        /**
         * Only the first call stores the list, so the later calls from filter change what is shown
         * but never the full list. The cast keeps a reference to the caller's list rather than a
         * copy.
         */
        override fun setList(list: Collection<DetailItem>?) {
            super.setList(list)
            if (allItems == null) {
                allItems = list as MutableList<DetailItem>?
            }
        }



        override fun convert(holder: BaseViewHolder, item: DetailItem) {
            holder.setText(R.id.title, item.title)
            val summary = holder.getView<TextView>(R.id.summary)
            // A null summary is shown as empty text, and an empty summary view is hidden.
            if (item.summary != null) {
                holder.setText(R.id.summary, item.summary)
            } else holder.setText(R.id.summary, "")

            holder.setGone(R.id.summary, TextUtils.isEmpty(item.summary))
            // LinkMovementMethod lets ClickableSpans in the summary and title respond to taps.
            summary.movementMethod = LinkMovementMethod.getInstance()
            // The handlers index the full lists, so the position is the item's place in allItems.
            summary.setOnClickListener { this.listener?.onItemClick(allItems!!.indexOf(item)) }

            val tag = holder.getView<TextView>(R.id.tag)
            // A tagRes of -1 hides the tag view.
            holder.setGone(R.id.tag, item.tagRes == -1)
            if (item.tagRes != -1) holder.setText(R.id.tag, item.tagRes)
            else holder.setText(R.id.tag, "")
            val title = holder.getView<TextView>(R.id.title)
            title.movementMethod = LinkMovementMethod.getInstance()

            val drawable =
                ContextCompat.getDrawable(
                    tag.context,
                    R.drawable.ic_tag_account
                )
            // mutate gives this row's drawable its own state, so setTint below does not tint other
            // rows that loaded the same drawable.
            drawable?.mutate()
            tag.background = drawable
            // NORMAL and any other tint fall to the accent colour.
            when (item.tint) {
                ItemTint.RED -> {
                    tag.background?.setTint(ActivityUtils.getColor(R.color.lightRed, tag.context))
                    tag.setTextColor(ActivityUtils.getColor(R.color.lightRed, tag.context))
                }
                ItemTint.YELLOW -> {
                    tag.background?.setTint(ActivityUtils.getColor(R.color.warringYellow, tag.context))
                    tag.setTextColor(ActivityUtils.getColor(R.color.warringYellow, tag.context))
                }
                ItemTint.DARK -> {
                    tag.background?.setTint(Color.BLACK)
                    tag.setTextColor(Color.BLACK)
                }
                else -> {
                    tag.background?.setTint(ActivityUtils.getColor(R.color.colorAccent, tag.context))
                    tag.setTextColor(ActivityUtils.getColor(R.color.colorAccent, tag.context))
                }
            }
        }


        fun getListener(): OnSummaryClickListener? {

            return listener
        }

        fun setListener(listener: OnSummaryClickListener) {
            this.listener = listener
        }

        fun getAllItems(): MutableList<DetailItem>? {

            return allItems
        }

        fun getVisibleItems(): MutableList<DetailItem>? {
            return when {
                filtered -> {
                    data
                }
                else -> {
                    allItems
                }
            }
        }

        fun isClickable(): Boolean {

            return clickable
        }

        fun setClickable(clickable: Boolean) {
            this.clickable = clickable
        }

        fun isFiltered(): Boolean {
            return filtered
        }

        /**
         * A null or blank query restores the full list. Otherwise an item is kept when its summary
         * or, failing that, its title contains the query, both lowercased with Locale.ROOT; e.g.
         * 'str' matches a summary of java.lang.String. Matching always runs over allItems, so
         * narrowing a query does not filter an already filtered list.
         */
        fun filter(keywords: String?) {
            when {
                keywords == null || keywords.isBlank() -> {
                    setList(allItems)
                    filtered = false
                }
                else -> {
                    val newItems = ArrayList<DetailItem>()
                    allItems?.forEach {
                        val summary = it.summary?.toString()?.lowercase(Locale.ROOT)
                        if (summary != null && summary.contains(keywords.lowercase(Locale.ROOT))
                        ) {
                            newItems.add(it)
                        } else {
                            val name = it.title.toString().lowercase(Locale.ROOT)
                            if (name.contains(keywords.lowercase(Locale.ROOT))) {
                                newItems.add(it)
                            }
                        }
                    }
                    setList(newItems)
                    filtered = true
                }
            }
        }

        interface OnSummaryClickListener {
            fun onItemClick(position: Int)
        }
    }

    /**
     * Forwards every key call to the shared TextKeyListener and only changes the reported input
     * type.
     */
    class TagKeyListener : KeyListener {


        override fun getInputType(): Int {
            // NO_SUGGESTIONS asks the keyboard not to offer suggestions for the query.
            return InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }

        override fun onKeyDown(
            view: View?,
            text: Editable?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            // Keys go to the platform's text key listener, which puts the typed characters in.
            return TextKeyListener.getInstance().onKeyDown(view, text, keyCode, event)
        }

        override fun onKeyUp(view: View?, text: Editable?, keyCode: Int, event: KeyEvent?): Boolean {
            return TextKeyListener.getInstance().onKeyUp(view, text, keyCode, event)
        }

        override fun onKeyOther(view: View?, text: Editable?, event: KeyEvent?): Boolean {
            return TextKeyListener.getInstance().onKeyOther(view, text, event)
        }

        override fun clearMetaKeyState(
            view: View?,
            content: Editable?,
            states: Int
        ) {
            TextKeyListener.getInstance().clearMetaKeyState(view, content, states)
        }
    }

    /**
     * Renders name and value rows in the member details dialog.
     */
    internal class AttrAdapter(layout: Int) : BaseQuickAdapter<AttrItem, BaseViewHolder>(layout) {
        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, item: AttrItem) {
            holder.setText(R.id.name, item.name)
            val tv = holder.getView<TextView>(R.id.value)
            tv.text = item.value
            tv.paint.apply {
                // A value with a dot, such as java.lang.String, is underlined; int is not.
                // Assigning flags clears every other paint flag, so anti-aliasing is turned on
                // again at the end.
                if (item.value.split(".").size > 1) {
                    flags = Paint.UNDERLINE_TEXT_FLAG
                } else {
                    flags = 0
                }
            }
            tv.movementMethod = LinkMovementMethod.getInstance()
            // Tapping the value copies its plain text.
            tv.setOnClickListener {
                AppUtil.copyText(tv.context, item.value.toString())
            }
            tv.paint.isAntiAlias = true

        }
    }

    /**
     * value is a CharSequence so parameter rows keep their clickable type spans.
     */
    class AttrItem(val name: String, val value: CharSequence)
}
