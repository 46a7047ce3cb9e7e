/*
 * Shows the user's group and email as rows in a list, and offers an exit button. The rows come
 * from the user channel on the event bus: an observer is subscribed when the view is made and
 * removed when it is torn down. After subscribing, the channel's current value is drawn at once.
 * Exit logs out through a login repository and finishes the host activity.
 */
package net.elrenix.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.elrenix.R
import net.elrenix.editor.adapter.EditorItemAdapter
import net.elrenix.editor.bean.EditorItem
import net.elrenix.editor.storage.EditorItemFactory
import net.elrenix.event.EventBus
import net.elrenix.ui.ToolbarFragment
import net.elrenix.user.data.LoginDataSource
import net.elrenix.user.data.LoginRepository
import net.elrenix.user.data.model.UserInfo

class UserSettingsFragment : ToolbarFragment() {
    private var recyclerView: RecyclerView? = null
    private val items = ArrayList<EditorItem>()
    private lateinit var adapter: EditorItemAdapter
    private var userObserver: EventBus.Observer<UserInfo>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings_user, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter wraps the same list that showUser rewrites, so notifyDataSetChanged sees
        // each new set of rows; it must exist before any showUser call because it is lateinit.
        adapter = EditorItemAdapter(items)

        recyclerView = view.findViewById(R.id.recycler_view)

        setTitleRes(R.string.title_user_settings)

        recyclerView?.run {
            // Inside run, a bare adapter names the RecyclerView's own property, so the fragment's
            // field needs the qualified this.
            adapter = this@UserSettingsFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        val userChannel = EventBus.getInstance().channel(UserInfo::class.java)
        val observer = EventBus.Observer<UserInfo> { info ->
            info?.let { showUser(it) }
        }
        userChannel.subscribe(observer)
        // The same observer instance is kept so onDestroyView can unsubscribe exactly what was
        // subscribed.
        userObserver = observer
        view.findViewById<Button>(R.id.exit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val dataSource = LoginDataSource()
                val loginRepository = LoginRepository.create(dataSource)
                // create may return null; then logout is skipped, but the activity still finishes.
                loginRepository?.logout()
                requireActivity().finish()
            }
        })

        // This draws the latest value without waiting for the next event; because showUser clears
        // first, an event arriving too still leaves one pair of rows.
        userChannel.peekValue()?.let { showUser(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A view that is gone no longer follows user events.
        userObserver?.let { EventBus.getInstance().channel(UserInfo::class.java).unsubscribe(it) }
    }

    /**
     * Each call replaces the rows with the group row and the email row of this user, so repeated
     * user events show one pair.
     */
    private fun showUser(userInfo: UserInfo) {
        items.clear()
        // The email row is built even when data is null; then only that row is added, with a null
        // email value.
        val emailItem = EditorItemFactory.create(
            8,
            R.string.title_email,
            R.drawable.ic_baseline_email_24,
            userInfo.data?.email
        )
        userInfo.data?.apply {
            items.add(
                EditorItemFactory.create(
                    8,
                    R.string.title_group,
                    R.drawable.ic_baseline_group_24,
                    groupName,
                    groupId.toString()
                )
            )
        }
        items.add(emailItem)
        // The rows end up ordered by title, not in the order they were added.
        items.sortBy { it.title }
        adapter.notifyDataSetChanged()
    }
}
