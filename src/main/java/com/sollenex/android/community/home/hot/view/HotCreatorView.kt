/*
 * Shows a vertical list of creators through HotCreatorAdapter and keeps each creator's follow flag
 * in step with FollowUserEvent posts on the default EventBus. Whichever constructor runs inflates
 * the same layout and wires the list. It also makes the "all" text report a track event and open
 * FindPeopleActivity, and it registers the view with the bus as its last step. setCreators hands a
 * list to the adapter and keeps it in creators. followStateChanged scans that list on the main
 * thread, and release must be called to unregister the view.
 */
package com.sollenex.android.community.home.hot.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.community.FindPeopleActivity
import com.sollenex.android.community.home.event.FollowUserEvent
import com.sollenex.android.community.home.hot.HotCreatorAdapter
import com.sollenex.android.community.model.User
import com.sollenex.android.event.EventManager
import com.sollenex.android.event.TrackEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HotCreatorView : FrameLayout {
    private val  allTextProp: TextView by bindView(R.id.all_stock_tv)
    private val createRvProp: RecyclerView by bindView(R.id.creator_rv)

    
    /**
     * Holds the users that followStateChanged searches by userId; setCreators points it at the
     * caller's list instead of copying it.
     */
    private var creators= arrayListOf<User>()
    private var adapter: HotCreatorAdapter? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_hot_creator, this)
        createRvProp.layoutManager = LinearLayoutManager(context)
        adapter = HotCreatorAdapter(context)
        createRvProp.adapter = adapter
        allTextProp.setOnClickListener {
            EventManager.getInstance().report(TrackEvent(3700, 9));
            context.startActivity(Intent(context, FindPeopleActivity::class.java))
        }
        // Until release() unregisters it, the bus keeps delivering FollowUserEvent to this view,
        // even after the view leaves the screen.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_hot_creator, this)
        createRvProp.layoutManager = LinearLayoutManager(context)
        adapter = HotCreatorAdapter(context)
        createRvProp.adapter = adapter
        allTextProp.setOnClickListener {
            EventManager.getInstance().report(TrackEvent(3700, 9));
            context.startActivity(Intent(context, FindPeopleActivity::class.java))
        }
        org.greenrobot.eventbus.EventBus.getDefault().register(this)

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_hot_creator, this)
        createRvProp.layoutManager = LinearLayoutManager(context)
        adapter = HotCreatorAdapter(context)
        createRvProp.adapter = adapter
        allTextProp.setOnClickListener {
            EventManager.getInstance().report(TrackEvent(3700, 9));
            context.startActivity(Intent(context, FindPeopleActivity::class.java))
        }
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
    }

    fun setCreators(data : ArrayList<User>) {
        adapter?.setNewData(data as List<Any>)
        creators.clear()
        // From here on, creators is the caller's own list object, so later changes the caller
        // makes to that list are seen by followStateChanged.
        creators = data
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followStateChanged(event : FollowUserEvent) {
        // Every user whose userId matches gets the new follow flag, and each match triggers a full
        // notifyDataSetChanged. When nothing matches, as with an event for a user not in the list,
        // nothing is redrawn.
        for (user in creators) {
            if (event.userId == user.userId) {
                user.isFollowing = event.isFollow
                adapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * Undoes the constructor's register; the hot page calls it when it is destroyed.
     */
    fun release() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

}
