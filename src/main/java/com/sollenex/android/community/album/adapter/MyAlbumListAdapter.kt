/*
 * Shows albums in a RecyclerView: setAlbums replaces the list and redraws everything, and until it
 * is called the count is 0, so no rows are bound. Every row is inflated from one layout, filled by
 * AlbumViewHolder.bind, and a tap on its my_audio_rl area reports the bound position to the click
 * listener.
 */
package com.sollenex.android.community.album.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.community.album.model.Album

import java.text.SimpleDateFormat
import java.util.ArrayList

class MyAlbumListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Stores the caller's own list; later changes to it show only after a notify call.
     */
    private var albums: ArrayList<Album>? = null
    /**
     * When null, row taps are ignored.
     */
    private var itemClickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates AlbumViewHolder instances.
        bindItem(holder as MyAlbumListAdapter.AlbumViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateHolder(parent, viewType)
    }

    fun getItemClickListener() = itemClickListener

    fun setAlbums(items: ArrayList<Album>) {
        albums = items
        notifyDataSetChanged()
    }

    /*
     * inflateHolder
     * @param parent : ViewGroup
     * @param viewType : Int
     * @return MyAlbumListAdapter.AlbumViewHolder
     */
    fun inflateHolder(parent: ViewGroup, viewType: Int): MyAlbumListAdapter.AlbumViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.my_subscribe_album_item, parent, false)
        return AlbumViewHolder(view)
    }

    override fun getItemCount(): Int = albums?.size ?: 0

    fun bindItem(holder: MyAlbumListAdapter.AlbumViewHolder, position: Int) {
        albums?.get(position)?.let {
            holder.bind(it)
        }

        // A new listener is set on each bind and keeps the position from that bind. The item click
        // listener is looked up when tapped, so one set after binding still receives the click.
        holder.itemView.findViewById<RelativeLayout>(R.id.my_audio_rl)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (getItemClickListener() != null && v != null) {
                    getItemClickListener()!!.onItemClick(v, position)
                }
            }
        })
    }

    fun setItemClickListener(l: OnItemClickListener) {
        itemClickListener = l
    }

    /**
     * AlbumViewHolder
     */
    inner class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: Album) {
            itemView.findViewById<TextView>(R.id.title)!!.text = data.title

            // Only the first user is shown; with no users these views are not written.
            data.users?.takeIf { it.isNotEmpty() }?.let {
                itemView.findViewById<TextView>(R.id.screen_name)!!.text = it[0].screenName

                if (!it[0].verifiedFlags.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.user_tag)!!.text = it[0].verifiedFlags[0].verifiedDescription
                }
            }

            // Formats as month-day in the device's default time zone.
            itemView.findViewById<TextView>(R.id.time)!!.text = SimpleDateFormat("MM-dd").format(data.publishedAt)

            // Adds a fixed suffix to the picture address, so "img" becomes "img!custom660.jpg".
            itemView.findViewById<NetImageView>(R.id.pic_img)!!.setImageUrl("${data.iconPic}!custom660.jpg")

            // The tag is hidden when empty or null and shown with its text otherwise.
            if (!TextUtils.isEmpty(data.tag)) {
                itemView.findViewById<TextView>(R.id.tag)!!.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tag)!!.text = data.tag
            } else {
                itemView.findViewById<TextView>(R.id.tag)!!.visibility = View.GONE
            }
        }
    }

    /**
     * OnItemClickListener
     */
    interface OnItemClickListener {
        /**
         * position is the adapter position captured when the row was bound.
         */
        fun onItemClick(view: View, position: Int)
    }
}
