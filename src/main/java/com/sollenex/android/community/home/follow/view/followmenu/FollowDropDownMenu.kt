/*
 * Shows a drop-down panel with two three-column grids of follow groups: a fixed set of system
 * groups and the user's own groups. The user groups come from JSON in preferences, and a trailing
 * "add" entry is appended to them. selectGroup rebuilds both lists through reloadGroups and
 * updateAdapters, then animates the panel in. Taps, long presses, drags and the edit toggle share
 * the editMode and orderChanged flags. Create, rename, reorder and delete requests go to
 * groupManager, and its results come back through insertGroup, removeGroup and renameGroup.
 * Selections go out through GroupSelectListener.
 */
package com.sollenex.android.community.home.follow.view.followmenu

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder as GsonManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.base.util.DensityUtil
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.community.home.follow.view.MaxHeightScrollView
import com.sollenex.android.community.model.UserGroup
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.temp.AppBaseActivity
import java.util.Collections

class FollowDropDownMenu : FrameLayout {
    companion object {
        /**
         * Source value that marks the synthetic "add group" entry, so the adapter and click
         * handlers can tell it apart from real groups.
         */
        private const val ADD_USER_GROUP = "xjfz"
    }

    /**
     * Filled by reloadGroups and read by isNameAvailable, so name checks cover both grids.
     */
    private val systemGroups: MutableList<UserGroup> = ArrayList()
    private val userGroups: MutableList<UserGroup> = ArrayList()

    private val mDefaultGroupRv by bindView<RecyclerView>(R.id.default_group_rv)
    private val mMyGroupRv by bindView<RecyclerView>(R.id.my_group_rv)
    private val mUserGroupEditTv by bindView<TextView>(R.id.my_group_edit_tv)
    private val mBottomContentView: View by bindView(R.id.rl_bottom_content)
    private val mMaxScrollView: MaxHeightScrollView by bindView(R.id.scroll_view)

    private lateinit var groupManager: GroupManager
    private lateinit var groupCreator: GroupCreator
    private lateinit var followHandler: GroupRenamer

    private lateinit var systemGroupAdapter: GroupAdapter
    private lateinit var userGroupAdapter: GroupAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Shared by the edit toggle, the item click handler and the long-click handler; the adapter
     * keeps its own copy, which is synced through setEditMode.
     */
    private var editMode = false
    /**
     * Set by any drag move and cleared once the new order is sent, so the order is sent at most
     * once per change: either at drag end or when edit mode is left.
     */
    private var orderChanged = false
    /**
     * Groups are matched to this by name, not by identity, for both highlighting and the
     * post-delete fallback.
     */
    var mCurrentUserGroup: UserGroup? = null

    private var clickListener: GroupSelectListener? = null
    private var emptyClickListener: OnViewClickListener? = null

    /**
     * Every constructor inflates the layout before initView, because the bindView lookups need the
     * inflated children.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_follow_drop_menu, this)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_follow_drop_menu, this)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_follow_drop_menu, this)
        initView()
    }

    private fun initView() {
        groupManager = GroupManager(context, this)
        groupCreator = GroupCreator(context, this)
        followHandler = GroupRenamer(context, this)
        // The cast throws unless the view is created with an AppBaseActivity context.
        systemGroupAdapter = GroupAdapter(context as AppBaseActivity)
        userGroupAdapter = GroupAdapter(context as AppBaseActivity)

        // Vertical scrolling is turned off so the grids never scroll on their own.
        val defaultGroupLayoutManager: GridLayoutManager = object : GridLayoutManager(context, 3) {
            override fun canScrollVertically(): Boolean = false
        }
        mDefaultGroupRv.layoutManager = defaultGroupLayoutManager

        val myGroupLayoutManager: GridLayoutManager = object : GridLayoutManager(context, 3) {
            override fun canScrollVertically(): Boolean = false
        }
        mMyGroupRv.layoutManager = myGroupLayoutManager

        // Each tap flips edit mode. On leaving edit mode, a pending reorder is sent without the
        // last item, which is the add entry.
        mUserGroupEditTv.setOnClickListener {
            editMode = !editMode
            if (editMode) {
                mUserGroupEditTv.text = "完成"
                EventFacade.report(TrackEvent(1110, 7))
            } else {
                EventFacade.report(TrackEvent(1110, 10))
                mUserGroupEditTv.text = "编辑"
                if (orderChanged) {
                    orderChanged = false
                    val userGroups: MutableList<UserGroup> = ArrayList(userGroupAdapter.data)
                    userGroups.removeAt(userGroups.size - 1)
                    groupManager.updateGroups(userGroups)
                }
            }
            userGroupAdapter.setEditMode(editMode)
        }

        // Moves the dragged item one adjacent swap at a time. For example, moving from 0 to 2
        // swaps (0,1) and then (1,2), so the item ends at 2 and the two items it passed each shift
        // down by one.
        itemTouchHelper = ItemTouchHelper(ItemDragCallback(object : ItemDragCallback.OnItemDragListener {
            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                //最后一个的时候不允许拖拽
                if (toPosition == userGroupAdapter.data.size - 1) {
                    return
                }
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        Collections.swap(userGroupAdapter.data, i, i + 1)
                    }
                } else if (fromPosition >= toPosition + 1) {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(userGroupAdapter.data, i, i - 1)
                    }
                }
                userGroupAdapter.notifyItemMoved(fromPosition, toPosition)
                orderChanged = true
            }

            // Sends the new order once the drag finishes, with the trailing add entry removed so
            // only real groups are stored.
            override fun onDragEnd() {
                if (orderChanged) {
                    orderChanged = false

                    val userGroups: MutableList<UserGroup> = ArrayList(userGroupAdapter.data)
                    userGroups.removeAt(userGroups.size - 1)
                    groupManager.updateGroups(userGroups)
                }
            }
        }))
        itemTouchHelper.attachToRecyclerView(mMyGroupRv)

        // System groups are always selectable; edit mode has no effect on them.
        systemGroupAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            clickListener?.onGroupSelected(systemGroupAdapter.data[position])
        })
        // For user groups, every position except the last renames the group in edit mode and
        // selects it otherwise. The last position is the add entry, which opens the create dialog.
        userGroupAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            if (position < userGroupAdapter.data.size - 1) {
                if (editMode) {
                    followHandler.show(userGroupAdapter.data[position])
                    EventFacade.report(TrackEvent(1110, 9))
                } else {
                    clickListener?.onGroupSelected(userGroupAdapter.data[position])
                }
            } else if (position == userGroupAdapter.data.size - 1) {
                EventFacade.report(TrackEvent(1110, 8))
                // The count includes the add entry, so creation is refused once 15 real groups
                // exist.
                if (userGroupAdapter.data.size >= 16) {
                    ToastUtils.showToast(R.string.create_group_count_limit)
                    return@OnItemClickListener
                }
                groupCreator.showDialog()
            }
        })
        // A long press enters edit mode by simulating a tap on the edit toggle. It never leaves
        // edit mode. Returning false leaves the long press unconsumed.
        userGroupAdapter.setOnItemLongClickListener(BaseQuickAdapter.OnItemLongClickListener { adapter, view, position ->
            if (!editMode) {
                mUserGroupEditTv.performClick()
            }
            EventFacade.report(TrackEvent(1110, 12))
            false
        })

        mBottomContentView.setOnClickListener {
            emptyClickListener?.onClick(it)
        }
    }

    /**
     * Callers must use this to open the panel. It stores the current group first so the highlight
     * is correct when reloadGroups rebinds the rows.
     */
    fun selectGroup(userGroup: UserGroup) {
        mCurrentUserGroup = userGroup
        reloadGroups()
        val topIn: Animation = AnimationUtils.loadAnimation(context, R.anim.default_top_translation_in)
        mMaxScrollView.startAnimation(topIn)
    }

    fun getMaxScrollView(): View = mMaxScrollView

    /**
     * The adapters are attached here rather than in initView, so the grids stay empty until the
     * first call. The add entry is appended after the user groups, so it always sits at the last
     * index.
     */
    fun updateAdapters(systemGroup: List<UserGroup>, userGroups: List<UserGroup>) {
        mDefaultGroupRv.adapter = systemGroupAdapter
        systemGroupAdapter.setNewData(systemGroup)
        systemGroupAdapter.notifyDataSetChanged()

        mMyGroupRv.adapter = userGroupAdapter
        userGroupAdapter.setNewData(userGroups)
        val addUserGroup = UserGroup()
        addUserGroup.name = "新建分组"
        addUserGroup.source = ADD_USER_GROUP
        userGroupAdapter.addData(addUserGroup)
        userGroupAdapter.notifyDataSetChanged()
    }

    /**
     * Rebuilds the nine system groups from scratch on every call, each with groupId -1. The user
     * groups are reread from preferences, and the list stays empty when nothing is stored.
     */
    private fun reloadGroups() {
        systemGroups.clear()
        systemGroups.add(buildGroup(-1, context.getString(R.string.all), "all", null))
        systemGroups.add(buildGroup(-1, context.getString(R.string.status_source_attention), "user", null))
        systemGroups.add(buildGroup(-1, context.getString(R.string.discuss_origin), "user", "original"))
        systemGroups.add(buildGroup(-1, context.getString(R.string.discuss_long_article), "user", "long_article"))
        systemGroups.add(buildGroup(-1, context.getString(R.string.discuss_column), "user", "column"))
        systemGroups.add(buildGroup(-1, context.getString(R.string.status_source_news), "news", null))
        systemGroups.add(buildGroup(-1, context.getString(R.string.status_source_report), "research", null))
        systemGroups.add(buildGroup(-1, context.getString(R.string.status_source_notice), "notice", null))
        systemGroups.add(buildGroup(-1, context.getString(R.string.status_source_trade), "trans", null))

        userGroups.clear()
        val customUserGroups: List<UserGroup>? = getStoredCustomUserGroups()
        customUserGroups?.let { userGroups.addAll(it) }
        updateAdapters(systemGroups, userGroups)
    }

    /**
     * A null groupId leaves the UserGroup default untouched; only a non-null value is assigned.
     */
    private fun buildGroup(groupId: Long?, name: String, source: String, subType: String?): UserGroup =
        UserGroup().apply {
            if (groupId != null) {
                this.groupId = groupId
            }
            this.name = name
            this.source = source
            this.subType = subType
        }


    /**
     * Returns null when the stored string is empty. Otherwise it parses the JSON list, drops
     * entries whose groupId is 0 or less or exactly 1, and tags the rest with the "user" source.
     */
    private fun getStoredCustomUserGroups(): ArrayList<UserGroup>? {
        val groups = PreferenceHelper.getFriendshipGroups(null)
        var customUserGroups: ArrayList<UserGroup>? = null
        if (!TextUtils.isEmpty(groups)) {
            customUserGroups = GsonManager.getGson().fromJson(groups, object : TypeToken<List<UserGroup?>?>() {}.type)
            customUserGroups
                ?.removeAll { it.groupId <= 0L || it.groupId == 1L }
            customUserGroups?.forEach {
                it.source = "user"
            }
        }
        return customUserGroups
    }


    /**
     * The new group goes in one slot before the end, ahead of the add entry. Only the adapter is
     * notified, so the grid changes only if the adapter holds this same list, the one handed to
     * setNewData in updateAdapters.
     */
    fun insertGroup(userGroup: UserGroup) {
        userGroups.add(userGroups.size - 1, userGroup)
        userGroupAdapter.notifyDataSetChanged()
    }

    fun removeGroup(userGroup: UserGroup) {
        userGroups.remove(userGroup)
        userGroupAdapter.notifyDataSetChanged()
    }

    /**
     * If the renamed group is the current one, the current group is renamed too, so the name-based
     * highlight still matches after the rename.
     */
    fun renameGroup(userGroup: UserGroup, name: String) {
        if (mCurrentUserGroup != null && mCurrentUserGroup!!.name == userGroup.name) {
            mCurrentUserGroup!!.name = name
        }
        userGroup.name = name
        userGroupAdapter.notifyDataSetChanged()
    }


    /**
     * Names are compared exactly against every system and user group name. Any match makes the
     * name unavailable.
     */
    fun isNameAvailable(name: String): Boolean {
        var isAvailable = true
        for (userGroup in systemGroups) {
            if (name == userGroup.name) {
                isAvailable = false
            }
        }
        for (userGroup in userGroups) {
            if (name == userGroup.name) {
                isAvailable = false
            }
        }
        return isAvailable
    }

    /**
     * Only forwards the name to groupManager.createGroup; no dialog is opened here.
     */
    fun showCreateDialog(groupName: String) {
        groupManager.createGroup(groupName)
    }

    /**
     * Only forwards to groupManager.renameGroup.
     */
    fun showRenameDialog(userGroup: UserGroup, newName: String) {
        groupManager.renameGroup(userGroup, newName)
    }

    fun setOnItemClickListener(listener: GroupSelectListener) {
        clickListener = listener
    }

    fun setEmptyOnClickListener(listener: OnViewClickListener) {
        emptyClickListener = listener
    }

    /**
     * An inner class, so it can read mCurrentUserGroup, groupManager, clickListener and the outer
     * context while binding rows.
     */
    inner class GroupAdapter(private var hostActivity: AppBaseActivity?) :
        BaseQuickAdapter<UserGroup, GroupViewHolder>(R.layout.item_user_group) {

        /**
         * Separate from the menu's flag; it only drives whether delete icons are shown.
         */
        private var editMode = false
        override fun convert(viewHolder: GroupViewHolder?, tempUserGroup: UserGroup?) {
            bindGroup(viewHolder, tempUserGroup)
        }

        /**
         * Every view property is set in both branches, because recycled holders would otherwise
         * keep the add entry's or another group's styling.
         */
        protected fun bindGroup(holder: GroupViewHolder?, b: UserGroup?) {
            holder?.addIcon?.visibility = if (ADD_USER_GROUP == b?.source) View.VISIBLE else View.GONE
            holder?.bgLayout?.setBackgroundResource(
                if (ADD_USER_GROUP == b?.source) {
                    // The add entry and normal groups each have a day and a night background,
                    // picked from the app's night-mode flag on each bind.
                    if (AppEngine.getInstance().isNightMode) R.drawable.bg_follow_drop_down_add_night else R.drawable.bg_follow_drop_down_add
                } else {
                    if (AppEngine.getInstance().isNightMode) R.drawable.bg_drawable_blk_level7_2dp_corner_night else R.drawable.bg_drawable_blk_level7_2dp_corner
                }
            )

            if (ADD_USER_GROUP == b?.source) {
                holder?.groupNameText?.setPadding(0, 0, 0, 0)
            } else {
                // Normal groups get 5dp of horizontal padding; the add entry gets none.
                val padding: Int = DensityUtil.dipToPx(context, 5f).toInt()
                holder?.groupNameText?.setPadding(padding, 0, padding, 0)
            }

            // Delete icons appear only in edit mode, and never on the add entry.
            holder?.deleteIcon?.visibility =
                if (editMode && ADD_USER_GROUP != b?.source) View.VISIBLE else View.GONE
            holder?.groupNameText?.text = if ("关注" == b?.name) "全部关注" else b?.name

            // The highlight is by name, so two groups with the same name would both be
            // highlighted.
            if (b?.name == mCurrentUserGroup?.name) {
                holder?.groupNameText?.setTextColor(resources.getColor(R.color.primary_blue))
            } else {
                holder?.groupNameText?.setTextColor(
                    DisplayUtils.getThemeColor(
                        R.attr.attr_text_level3_color,
                        context
                    )
                )
            }

            // The tag is written on every bind, empty for normal rows, so a recycled view never
            // keeps a stale marker.
            if ("新建分组" == b?.name) {
                holder?.itemView?.setTag(Int.MIN_VALUE, "hold")
            } else {
                holder?.itemView?.setTag(Int.MIN_VALUE, "")
            }

            // Deletion is confirmed by a dialog before anything is sent to groupManager.
            holder?.deleteIcon?.setOnClickListener {
                EventFacade.report(TrackEvent(1110, 11))
                MaterialDialog.Builder(context)
                    .title(context.getString(R.string.delete_group_dialog_title))
                    .content(context.getString(R.string.delete_group_dialog_content))
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            groupManager.deleteGroup(b!!)
                            //如果删除的分组是当前分组，则回到全部分组分组
                            if (mCurrentUserGroup?.name == b.name) {
                                // Index 0 of the system grid is the first group built in
                                // reloadGroups.
                                clickListener?.onGroupSelected(systemGroupAdapter.data[0])
                            }
                        }
                    })
                    .show()
            }
        }

        /**
         * Rebinds every row so delete icons appear or disappear at once.
         */
        fun setEditMode(editMode: Boolean) {
            this.editMode = editMode
            notifyDataSetChanged()
        }

    }

    /**
     * Each lookup is non-null asserted, so inflating a layout that lacks any of these ids throws
     * at holder creation.
     */
    class GroupViewHolder(view: View?) : BaseViewHolder(view) {
        val addIcon: ImageView = view!!.findViewById(R.id.add_iv)!!
        val groupNameText: TextView = view!!.findViewById(R.id.group_name_tv)!!
        val deleteIcon: ImageView = view!!.findViewById(R.id.delete_iv)!!
        val bgLayout: RelativeLayout = view!!.findViewById(R.id.bg_layout)!!
    }


    /**
     * Called both for direct taps and for the fallback to the first system group after the current
     * group is deleted.
     */
    interface GroupSelectListener {
        fun onGroupSelected(userGroup: UserGroup)
    }
}
