/*
 * Declares presenter calls to subscribe to or unsubscribe from a topic, and to load a tag's
 * stocks, topic and vote poll.
 */
package com.sollenex.android.community.topic

interface TopicWordContract {
    interface Presenter : com.sollenex.temp.classes.Presenter {
        fun subscribeTopic(topicId: Long)
        fun unsubscribeTopic(topicId: Long)
        fun loadTagStocks(tag: String)
        fun loadTagTopic(tag: String)
        fun loadVotePoll(topicId: Long, poitionId: Int, order: String)
    }
}
