/*
 * Shows the relays of one status as a list, or a single placeholder row while there are none. The
 * owner pushes pages in through addRelays or clear and then calls notifyDataSetChanged itself,
 * since neither method notifies. The font size level is read from preferences when the adapter is
 * built and kept current by a listener registered in init. That listener stays registered until
 * unregisterFontSizeListener is called. Tapping a row opens StatusDetailActivity for that relay.
 */
package com.sollenex.android.community.status.report

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.StatusDetailActivity
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusRelay
import com.sollenex.android.community.status.comment.header.EmptyHolder
import com.sollenex.android.foundation.storage.Storage
import com.sollenex.android.tactic.adapter.RecyclerAdapter
import java.util.ArrayList

class StatusDetailRelayAdapter(mHostContext: Context?, status: Status) : RecyclerAdapter(mHostContext) {
    /**
     * Created on the first non-empty addRelays, so every reader checks isInitialized first.
     */
    private lateinit var mStatusRelayList: ArrayList<StatusRelay.Relay>
    private var status: Status
    /**
     * Falls back to 1 when the preference is missing. A change reaches the screen only on the next
     * bind, because the listener does not notify.
     */
    private var fontSizeLevel: Int = 0
    private val sharedPrefListener = object : Storage.OnChangeListener {
        override fun onSharedPreferenceChanged(storage: Storage, key: String) {
            // Only the font size key is handled; other preference changes are ignored.
            if (key == context.getString(R.string.key_font_size_level)) {
                fontSizeLevel = storage.getInt(key, 1)
            }
        }
    }

    init {
        this.status = status
        fontSizeLevel = SnowballPrefs.getEditor().getInt(ResourceUtil.getString(R.string.key_font_size_level),1)
        // From here on, preferences hold a reference to this adapter until
        // unregisterFontSizeListener runs.
        SnowballPrefs.getEditor().registerListener(sharedPrefListener)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        if (viewType == ITEM_VIEW_TYPE_ITEM) {
            val view = inflater.inflate(R.layout.cmy_list_item_relay, viewGroup, false)
            holder = RelayViewHolder(view)
        }else{
            val view = LayoutInflater.from(context).inflate(R.layout.widget_empty_view, viewGroup, false)
            holder = EmptyHolder(view);
        }
        return holder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // An empty holder shows a message and picks the night image when night mode is on.
        if (viewHolder is EmptyHolder){
            var layoutId = R.drawable.empty_default
            if (AppEngine.getInstance().isNightMode) {
                layoutId = R.drawable.empty_default_night
            }
            viewHolder.showEmpty(ResourceUtil.getString(R.string.status_detail_relay_empty_message), layoutId)
        }else {
            // Reached only when getItemViewType returned the item type, which needs a non-empty
            // list, so position is below its size.
            val relay = mStatusRelayList[position]
            if (relay != null) {
                val relayHolder = viewHolder as RelayViewHolder
                relayHolder.bind(relay, status, fontSizeLevel)
                // The listener is set on every bind, replacing the one left by the holder's
                // previous relay when it is recycled.
                relayHolder.itemView.setOnClickListener {
                    val intent = Intent(context, StatusDetailActivity::class.java)
                    intent.putExtra("extra_long_id", relay.id)
                    context.startActivity(intent)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Never returns 0, so the placeholder can show: 3 relays give 3 rows, while none or no
        // list yet gives 1 row.
        return if (::mStatusRelayList.isInitialized) Math.max(mStatusRelayList.size, 1) else 1
    }

    override fun getItemViewType(position: Int): Int {
        // All positions share one type, chosen only by whether any relay exists.
        if (::mStatusRelayList.isInitialized && mStatusRelayList.size > 0) {
            return Companion.ITEM_VIEW_TYPE_ITEM
        }
        return Companion.ITEM_VIEW_TYPE_EMPTY
    }

    fun addRelays(statusRelay: StatusRelay) {
        // A null or empty batch leaves the list untouched, including its uninitialised state.
        // Otherwise relays are appended in order with no duplicate check.
        if (statusRelay.items == null || statusRelay.items.size == 0) {
            return
        }
        if (!::mStatusRelayList.isInitialized) {
            mStatusRelayList = ArrayList()
        }
        if (statusRelay.items != null) {
            mStatusRelayList.addAll(statusRelay.items!!)
        }
    }

    fun clear() {
        // Leaves an empty list, so getItemCount falls back to one placeholder row.
        if (::mStatusRelayList.isInitialized) {
            mStatusRelayList.clear()
        }
    }

    fun unregisterFontSizeListener(){
        SnowballPrefs.getEditor().unregisterListener(sharedPrefListener)
    }


    companion object {
        private const val ITEM_VIEW_TYPE_ITEM = 1

        private const val ITEM_VIEW_TYPE_EMPTY = 0

    }
}
