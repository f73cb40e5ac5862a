/*
 * Binds followed topics into list rows: convert hands each Topic to convertTopic, which fills a
 * FollowTopicHolder whose views are looked up once when the holder is built. A row shows the topic
 * image or a bundled round placeholder, and the tag without its surrounding hash marks. isNew then
 * picks one of two layouts. New topics show only the add view, while other topics show a post
 * count and an arrow that opens TopicWordActivity for the tag. Every row hides the footer divider.
 */
package com.sollenex.android.community.my.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.community.model.Topic
import com.sollenex.android.community.topic.TopicWordActivity
import java.util.Locale

class MyFollowTopicAdapter(private val context: Context) : BaseQuickAdapter<Topic, MyFollowTopicAdapter.FollowTopicHolder>(R.layout.cmy_list_item_topic) {
    protected override fun convert(helper: FollowTopicHolder, item: Topic) {
        convertTopic(helper, item)
    }

    protected fun convertTopic(helper: FollowTopicHolder, topic: Topic) {
        // An empty or null image URL falls back to the placeholder, and either way the view's
        // current measured width and height are passed as the target size.
        if (!TextUtils.isEmpty(topic.imageUrl)) {
            helper.topicImage.loadImageUrl(topic.imageUrl, helper.topicImage.measuredWidth,
                    helper.topicImage.measuredHeight)
        } else {
            helper.topicImage.loadImageResource(R.drawable.default_topic_avatar_round, helper.topicImage.measuredWidth, helper.topicImage.measuredHeight)
        }

        // Strip the surrounding '#' characters from the tag
        helper.topicName.text = "^#(.+)#$".toRegex().replace(topic.tag, "$1")

        if (topic.isNew) {
            helper.statusCount.visibility = View.GONE
            helper.topicArrow.visibility = View.GONE
            helper.topicAdd.visibility = View.VISIBLE
            helper.topicDetail.visibility = View.GONE
            helper.topicDescription.visibility = View.GONE
        } else {
            helper.topicArrow.visibility = View.VISIBLE
            helper.topicAdd.visibility = View.GONE
            helper.topicDetail.visibility = View.GONE
            // The listener captures this row's topic, so the extra carries the raw tag with its
            // hash marks, such as "#stocks#", not the stripped text shown in the name.
            helper.topicArrow.setOnClickListener {
                val intent = Intent(context, TopicWordActivity::class.java)
                intent.putExtra("extra_tag", topic.tag)
                context.startActivity(intent)
            }
            helper.statusCount.visibility = View.VISIBLE
            // Locale.CHINA fixes how the number is formatted, so a count of 12 renders as 12
            // followed by the fixed suffix.
            helper.statusCount.text = String.format(Locale.CHINA, "%d帖子", topic.statusCount)
        }
        helper.footDivider.visibility = View.GONE
    }

    class FollowTopicHolder(itemView: View) : BaseViewHolder(itemView) {
        val topicImage: NetImageView = itemView.findViewById<NetImageView>(R.id.topic_image)!!
        val topicName: TextView = itemView.findViewById<TextView>(R.id.topic_name)!!
        val statusCount: TextView = itemView.findViewById<TextView>(R.id.status_count)!!
        val topicDetail: TextView = itemView.findViewById<TextView>(R.id.topic_detail)!!
        val topicArrow: ImageView = itemView.findViewById<ImageView>(R.id.topic_arrow)!!
        val topicAdd: TextView = itemView.findViewById<TextView>(R.id.topic_add)!!
        val topicDescription: TextView = itemView.findViewById<TextView>(R.id.topic_description)!!
        val footDivider: View = itemView.findViewById(R.id.foot_divider)!!
    }
}
