/*
 * Shows the account page: a list of tool and setting entries plus an account header. The entry
 * list comes from a MineViewModel scoped to the host activity; each time the list is published, a
 * fresh MineAdapter is built with this fragment as the click handler. The header follows UserInfo
 * events from the EventBus from onCreateView until onDestroyView, and updates are moved to the UI
 * thread when needed. Each onResume starts a background refresh of user info when a login token
 * exists. Click handling depends on the list order, because entries are told apart only by
 * position.
 */
package net.elrenix.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.imageview.ShapeableImageView
import net.elrenix.R
import net.elrenix.common.util.IntentUtils
import net.elrenix.core.util.IntentFactory
import net.elrenix.devutil.design.IconDesignerActivity
import net.elrenix.event.EventBus
import net.elrenix.devutil.library.IconsLibraryActivity
import net.elrenix.ui.FragmentArgs
import net.elrenix.ui.GeneralActivity
import net.elrenix.ui.adapter.bean.ListItemBean
import net.elrenix.ui.adapter.viewholder.MyBaseViewHolder
import net.elrenix.ui.fragment.BaseFragment
import net.elrenix.ui.fragment.manual.ManualActivity
import net.elrenix.user.data.LoginDataSource
import net.elrenix.user.data.LoginRepository
import net.elrenix.user.data.model.UserInfo
import net.elrenix.user.login.LoginActivity
import net.elrenix.util.DisplayUtil
import net.elrenix.util.NightModeManager
import net.elrenix.util.CommonUtils

class MineFragment : BaseFragment(), OnItemClickListener {
    private var avatar: ShapeableImageView? = null
    private var accountName: TextView? = null
    private var accountObserver: EventBus.Observer<UserInfo>? = null
    private var viewModel: MineViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_mine, container, false)
        // Scoping to the activity shares one MineViewModel with the activity's other fragments,
        // and the list outlives this fragment's view.
        viewModel = ViewModelProvider(requireActivity()).get(MineViewModel::class.java)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.layoutManager = LinearLayoutManager(activity)
        viewModel?.items?.observe(
            viewLifecycleOwner,
            object : Observer<java.util.ArrayList<ListItemBean>> {
                // Every emission replaces the adapter rather than updating it, so the click
                // listener has to be attached again each time.
                override fun onChanged(list: java.util.ArrayList<ListItemBean>?) {
                    val adapter: MineAdapter = MineAdapter(list)
                    adapter.setOnItemClickListener(this@MineFragment)
                    recyclerView.adapter = adapter
                }
            })
        val accountHeader: View = view.findViewById(R.id.account_header_cly)
        // Without a token this opens login. Otherwise it opens the account page in GeneralActivity.
        accountHeader.setOnClickListener { v ->
            if (LoginRepository.getToken() == null) {
                val intent = Intent()
                intent.setClass(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }else{
                GeneralActivity.start(requireActivity(), FragmentArgs.FRAG_ID_ACCOUNT)
            }
        }
        accountName = accountHeader.findViewById<TextView>(R.id.account_name)
        avatar = accountHeader.findViewById<ShapeableImageView>(R.id.account_avatar)
        // The observer is kept in accountObserver through also, so onDestroyView can unsubscribe
        // this exact instance.
        EventBus.getInstance().channel(UserInfo::class.java)
            .subscribe(object : EventBus.Observer<UserInfo> {
                override fun onChanged(data: UserInfo?) {
                    // Events can arrive off the main thread. If the fragment has no activity at
                    // that moment, activity is null and the update is dropped.
                    if (!CommonUtils.isMainThread()) {
                        activity?.runOnUiThread(object : Runnable {
                            override fun run() {
                                applyAccount(data)
                            }
                        })
                    } else {
                        applyAccount(data)
                    }
                }
            }.also { accountObserver = it })
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A header whose view is gone no longer follows account events.
        accountObserver?.let { EventBus.getInstance().channel(UserInfo::class.java).unsubscribe(it) }
    }

    /**
     * A null UserInfo means logged out: the default label and the default icon are shown. With an
     * object present, the label and avatar come from its data, which may itself be null.
     */
    private fun applyAccount(accountInfo: UserInfo?) {
        if (accountInfo != null) {
            accountName!!.text = accountInfo.data?.label
            Glide.with(this).load(accountInfo.data?.avatar).placeholder(R.drawable.ic_account_circle_black_24).into(avatar!!)
        } else {
            accountName!!.setText(R.string.title_no_login)
            avatar!!.setImageResource(R.drawable.ic_account_circle_black_24)
        }
    }

    /**
     * Item type 1 uses the icon-and-text row and type 2 the switch row. The type comes from each
     * ListItemBean's itemType.
     */
    class MineAdapter(list: List<ListItemBean?>?) :
        com.chad.library.adapter.base.BaseMultiItemQuickAdapter<ListItemBean, MyBaseViewHolder>(list) {

        init {
            addItemType(1, R.layout.list_item_icon_text_general)
            addItemType(2, R.layout.list_item_switch)
        }

        override fun convert(
            baseViewHolder: MyBaseViewHolder,
            listItemBean: ListItemBean
        ) {
            baseViewHolder.setText(R.id.name, listItemBean.title)
                .setImageDrawable(R.id.icon, listItemBean.icon)
            // Only the row at adapter position 3 gets an 8dp top gap. Every other row is reset to
            // 0, because recycled holders keep whatever margin they had last.
            if (baseViewHolder.getAdapterPosition() == 3) {
                baseViewHolder.setItemMarginTop(DisplayUtil.dp2px(context, 8f))
            } else {
                baseViewHolder.setItemMarginTop(0)
            }
            // Only switch rows have a list_switch view, so the checked state is applied just for
            // type 2.
            if (listItemBean.itemType == 2) {
                baseViewHolder.getView<CompoundButton>(R.id.list_switch)
                    .setChecked(listItemBean.isChecked)
            }
        }
    }

    /**
     * Positions map to actions: 0 opens the icon designer, 1 the icons library, 2 the manual, 3
     * the API page, 4 toggles night mode and 5 opens settings. Reordering the view model's list
     * changes what each row does.
     */
    override fun onItemClick(
        adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        if (position == 0) {
            IntentUtils.launchActivity(IconDesignerActivity::class.java, this)
        } else if (position == 1) {
            IntentUtils.startActivity(
                IconsLibraryActivity.createIntent(requireActivity(), false),
                requireActivity()
            )
        } else if (position == 2) {
            IntentUtils.startActivity(
                IntentFactory.create(requireActivity(), ManualActivity::class.java),
                requireContext()
            )
        } else if (position == 5) {
            GeneralActivity.start(requireActivity(), FragmentArgs.FRAG_ID_SETTINGS)
        } else if (position == 4) {
            // The new state is the opposite of the current mode, so a tap always flips it whatever
            // the switch showed.
            val checked = !NightModeManager.isNightModeEnabled(requireActivity())
            NightModeManager.setNightMode(checked)
            // The switch item in the view model is updated too. setItems republishes the list, and
            // the observer then builds a new adapter.
            val item = viewModel?.items?.value?.get(position)
            if (item != null) {
                item.isChecked = checked
                if (viewModel != null) {
                    viewModel?.setItems(viewModel?.items?.value)
                }
                adapter.notifyDataSetChanged()
            }
            // 重建宿主 Activity 以重载夜间模式资源。
            requireActivity().recreate()
        } else if (position == 3) {
            GeneralActivity.start(requireActivity(), FragmentArgs.FRAG_ID_API)
        }
    }

    override fun initView(view: View?) {
    }

    /**
     * The refresh is triggered on every resume, before the superclass call, so returning from
     * LoginActivity picks up a new login.
     */
    override fun onResume() {
        refreshUserData()
        super.onResume()
    }

    /**
     * Nothing happens without a token, so a logged-out header keeps its default state.
     */
    private fun refreshUserData() {
        if (LoginRepository.getToken() != null) {
            UserInfoRefreshThread().start()
        }
    }

    /**
     * Runs refreshUserInfo off the main thread. A new thread is started on each resume that has a
     * token.
     */
    private class UserInfoRefreshThread : Thread() {
        override fun run() {
            super.run()
            // If LoginRepository.create returns null, the !! throws a NullPointerException on this
            // background thread.
            val repository = LoginRepository.create(LoginDataSource())!!
            repository.refreshUserInfo()
        }
    }
}
