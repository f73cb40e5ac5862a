/*
 * Shows a post author's column summary, with an article count and a follower count, and makes the
 * whole view open that author's column screen. After construction inflates the layout, bind fills
 * the description text and installs a click listener that starts OriginalColumnActivity with the
 * author's user id and reports a tracking event.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.community.OriginalColumnActivity
import com.sollenex.android.community.model.Original
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.util.TextFormatter
import java.io.Serializable
import java.util.Locale

/**
 * 作者用户专栏
 */
class PDColumnView(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {

    init {
        // Inflating in init means every constructor has the child views in place before bind looks
        // them up by id.
        View.inflate(context, R.layout.post_detail_column_view, this)
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun bind(original: Original) {
        val desc = findViewById<TextView>(R.id.original_column_description)!!
        // Both counts go through TextFormatter.formatCountInt; followersCount is force-unwrapped,
        // so bind throws if the Original has no user or no follower count.
        val value = String.format(
            Locale.CHINA,
            "%s篇文章，%s人关注",
            TextFormatter.formatCountInt(original.total),
            TextFormatter.formatCountInt(original.user?.followersCount!!)
        )
        desc.text = value

        // The id is captured at bind time; binding again replaces the click listener, so the
        // listener always uses the latest Original.
        val userId = original.user?.userId

        setOnClickListener {
            val intent = Intent(context, OriginalColumnActivity::class.java)
            // The cast to Serializable? selects that putExtra overload; an absent id is put as a
            // null extra.
            intent.putExtra("extra_user_id", userId as Serializable?)
            context.startActivity(intent)

            val event = TrackEvent(1700, 17)
            // When the user id is null, toString() reports the text "null" as author_id.
            event.addProperty("author_id", userId.toString())
            EventFacade.report(event)
        }
    }
}
