/*
 * Builds the About screen: a list of four actions, plus links to the open source licenses, the
 * privacy policy and the terms. A click on an action is routed by its ActionType. If that action's
 * data is already held in a field, it is shown directly; otherwise fetchData requests the matching
 * section from the server. On a successful reply, fetchData parses the payload by section type,
 * stores it in that same field and then shows the dialog or share sheet, so later clicks skip the
 * network. These cached fields last only as long as the fragment instance.
 */
package net.elrenix.ui.fragment.about

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import okhttp3.Response
import net.elrenix.R
import net.elrenix.core.api.Urls
import net.elrenix.common.util.ActivityUtils
import net.elrenix.common.util.IntentUtils
import net.elrenix.ui.FragmentArgs
import net.elrenix.ui.GeneralActivity
import net.elrenix.ui.ToolbarFragment
import net.elrenix.util.CommonUtils
import net.elrenix.util.CustomTabLauncher
import net.elrenix.util.HttpRequester
import net.elrenix.util.ToastUtils
import org.json.JSONObject

class AboutFragment() :
    ToolbarFragment(), OnItemClickListener {
    /**
     * Cached group list. It stays null until the groups section has been fetched with a usable
     * list, so a failed fetch makes the next add-group click fetch again.
     */
    private var groups: List<GroupModel.DataBean.GroupsBean>? = null
    /**
     * Cached contributors; onItemClick treats both null and an empty list as not loaded.
     */
    private var contributeData: List<ContributeDataModel.DataBean>? = null
    /**
     * Contact HTML and share text. An empty string means not yet fetched, so an empty reply from
     * the server is fetched again on every click.
     */
    private var contactText: String = ""
    private var shareContent: String = ""
    /**
     * Backs the adapter rows. onItemClick reads it by adapter position, so its order must match
     * what setList received.
     */
    private val items=ArrayList<AboutItem>()

    /**
     * Chooses what a click on an About row does; a NONE row reacts to nothing.
     */
    enum class ActionType {
        ADD_GROUP,
        SHARE,
        CONTACT,
        CONTRIBUTE,
        NONE
    }

    /**
     * Row model; a null summaryRes makes AboutActionAdapter hide the summary line.
     */
    class AboutItem {
        var iconRes: Int = 0
        var titleRes: Int = 0
        var summaryRes: Int? = null
        var actionType: ActionType = ActionType.NONE
    }

    /**
     * Expects contributeData to be set; both callers reach this only after it holds a non-empty or
     * freshly fetched list.
     */
    private fun showContributeDialog() {
        val dialog = ContributeDialog(requireActivity())
        dialog.showContributions(contributeData!!)
        dialog.show()
    }

    /**
     * titles is built in the same order as groups, so the dialog's which index picks the matching
     * group's URI.
     */
    private fun showGroupDialog(groups: List<GroupModel.DataBean.GroupsBean>) {
        val titles = ArrayList<String>()
        for (bean in groups) {
            titles.add(bean.title)
        }
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.label_add_group).setItems(
                titles.toTypedArray()
            ) { _: DialogInterface?, which: Int ->
                val uri = Uri.parse(
                    groups[which].uri
                )
                // The group's URI is viewed by whatever app handles it; none is toasted.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                IntentUtils.startActivity(intent, requireActivity())
            }.show()
    }

    // Loads the requested section from the server, caches it and shows it
    private fun fetchData(type: String) {
        // Each call makes a fresh request, and the listener closes over type to decide how to read
        // the reply.
        val requester =
            HttpRequester(HttpRequester.RequestType.NORMAL)
        // The section name, such as groups or contact, is what Urls.Builder turns into the request
        // URL.
        requester.url = Urls.Builder.build(type)
        requester.listener = object : HttpRequester.Listener {
            override fun onError(error: String) {
                // The error toast is posted through runOnUiThread so that it is shown on the main
                // thread.
                requireActivity().runOnUiThread {
                    ToastUtils.showShortToast(activity, error)
                }
            }

            override fun onSuccess(response: Response, data: String) {
                try {
                    val json = JSONObject(data)
                    // Any code other than 0 is dropped without a message; a parse or display error
                    // is shown by the catch below.
                    if (json.getInt("code") == 0) {
                        if (type == "groups") {
                            val model = Gson()
                                .fromJson(
                                    data,
                                    GroupModel::class.java
                                )
                            // A reply without a groups list shows a data error toast and leaves
                            // the cache null, so the next click fetches again.
                            val groups = model.data.groups
                            if (groups != null) {
                                this@AboutFragment.groups = groups
                                showGroupDialog(groups)
                            } else {
                                ToastUtils
                                    .showShortToast(
                                        activity,
                                        "data error"
                                    )
                            }
                        } else if (type == "contact") {
                            // Here the data field is a plain string. It is stored before display
                            // so that repeat clicks reuse it.
                            contactText = json.getString("data")
                            showContactDialog(contactText)
                        } else if (type == "share_content") {
                            shareContent = json.getString("data")
                            CommonUtils
                                .shareText(requireActivity(), shareContent)
                        } else if (type == "contribute") {
                            val model = Gson()
                                .fromJson(
                                    data,
                                    ContributeDataModel::class.java
                                )
                            // A null model and a missing data list are both treated as a data
                            // error, and contributeData stays unchanged.
                            val contributeList: List<ContributeDataModel.DataBean>? = model?.data
                            if (contributeList == null) {
                                ToastUtils
                                    .showShortToast(
                                        activity,
                                        "data error"
                                    )
                            } else {
                                // Must be assigned before showContributeDialog is called, because
                                // that method reads this field.
                                contributeData = contributeList
                                showContributeDialog()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A fragment that has already left its activity has nowhere to show it.
                    activity?.let { ToastUtils.showShortToast(it, e.toString()) }
                }
            }
        }
        // Starts the request; the result arrives later through the listener above.
        requester.execute()
    }

    /**
     * Renders the text as compact HTML, so the server's contact text may carry links.
     */
    private fun showContactDialog(text: String) {
        val alertDialog = MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.label_contact).setMessage(
                HtmlCompat.fromHtml(
                    text,
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
            ).setPositiveButton(
                android.R.string.ok, null
            ).create()
        alertDialog.show()
        // Make links in the message clickable
        val messageTextView = ActivityUtils.findMessageView(alertDialog)
        // The message view is looked up only after show(), once the dialog's views exist. If it is
        // not found, the text still shows but its links are not clickable.
        if (messageTextView != null) messageTextView.movementMethod =
            LinkMovementMethod.getInstance()
    }

    /**
     * position indexes items, the same list the adapter was given, so each row lines up with its
     * action.
     */
    override fun onItemClick(baseAdapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (items[position].actionType) {
            ActionType.ADD_GROUP ->
                if (this.groups == null) {
                    fetchData("groups")
                } else {
                    showGroupDialog(this.groups!!)
                }

            // TextUtils.isEmpty treats the empty initial value as not loaded.
            ActionType.CONTACT -> if (TextUtils.isEmpty(contactText)) {
                fetchData("contact")
            } else {
                showContactDialog(contactText)
            }

            ActionType.SHARE -> if (shareContent.isEmpty()) {
                fetchData("share_content")
            } else {
                CommonUtils.shareText(requireActivity(), shareContent)
            }

            // An empty cached list is fetched again, just like a missing one.
            ActionType.CONTRIBUTE -> if (contributeData == null || contributeData!!.isEmpty()) {
                fetchData("contribute")
            } else {
                showContributeDialog()
            }

            ActionType.NONE -> {
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleRes(R.string.title_about)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // Rows use list_item_about_actions and are bound by AboutActionAdapter.
        val adapter = AboutActionAdapter(R.layout.list_item_about_actions)

        // Each item is added to the list before its fields are set; this works because items holds
        // the same object that apply configures. A recreated view starts from an empty list.
        items.clear()
        AboutItem().apply {
            items.add(this)
            iconRes = R.drawable.ic_baseline_group_add_24
            titleRes = R.string.label_add_group
            summaryRes = R.string.summary_add_group
            actionType = ActionType.ADD_GROUP
        }

        // The share, contact and contribute rows set no summaryRes, so their summary line is
        // hidden.
        AboutItem().apply {
            items.add(this)
            iconRes = R.drawable.ic_share_white_24
            titleRes = R.string.label_share_fusion_app
            actionType = ActionType.SHARE
        }

        AboutItem().apply {
            items.add(this)
            iconRes = R.drawable.ic_baseline_email_24
            titleRes = R.string.label_contact
            actionType = ActionType.CONTACT
        }

        // Field order inside apply does not matter, because the item already in the list is the
        // same object being configured.
        AboutItem().apply {
            items.add(this)
            actionType = ActionType.CONTRIBUTE
            iconRes = R.drawable.ic_local_florist_24
            titleRes = R.string.label_contribute
        }

        // All four items are complete before the list is handed to the adapter.
        adapter.setList(items)
        // The fragment itself handles row clicks through onItemClick.
        adapter.setOnItemClickListener(this)
        recyclerView.adapter = adapter
        // Opens the open source licenses page in GeneralActivity
        view.findViewById<View>(R.id.open_source)
            .setOnClickListener { GeneralActivity.start(requireActivity(), FragmentArgs.FRAG_ID_OPEN_SOURCE) }
        // The privacy policy and terms each open their fixed page in a custom tab, using a new
        // launcher on every click.
        view.findViewById<View>(R.id.privacy_policy).setOnClickListener {
            val launcher = CustomTabLauncher(requireContext())
            launcher.url = "http://www.app.example/docs/privacy.html"
            launcher.launch()
        }
        view.findViewById<View>(R.id.terms).setOnClickListener {
            val launcher = CustomTabLauncher(requireContext())
            launcher.url = "http://www.app.example/docs/terms.html"
            launcher.launch()
        }
    }

    companion object {
        /**
         * Creates a fragment with no arguments; its rows are built in onViewCreated and its data
         * is fetched on demand.
         */
        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }
}
