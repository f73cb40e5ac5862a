/*
 * Builds and shows share sheets for a status or a plain link. shareStatus gets its message from
 * createShareMessage, attaches a StatusShareImageSource and applies the full constraints.
 * shareLink fills a ShareMessage by hand, with fields chosen by whether statusId is -1, and uses a
 * UrlShareImageSource with the reduced constraints. createShareMessage starts from StatusUtil's
 * message and replaces the title for offer, paid-mention or untitled statuses.
 */
package com.sollenex.android.common.widget

import android.text.TextUtils
import com.sollenex.android.R
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.model.ShareMessage
import com.sollenex.android.community.model.Status
import com.sollenex.temp.AppBaseActivity
import java.util.Locale

/**
 * 分享相关的辅助类
 */
object ShareHelper {

    fun shareStatus(activity: AppBaseActivity, status: Status,
                    shortStatusShareTitle: String, statusSource: String?) {
        val shareSheet = ShareActionSheet2(activity)
        // Type 14 is chosen only when the author's screen name equals this exact literal; every
        // other author gets 1.
        val shareType = if ("示例7x24".equals(status.user.screenName)) 14 else 1
        shareSheet.setShareType(shareType)
        shareSheet.setStatusSource(statusSource)
        shareSheet.bindShareMessage(createShareMessage(status, shortStatusShareTitle))
        shareSheet.setShareImageSource(StatusShareImageSource(status, activity))
        shareSheet.applyFullConstraints()
        shareSheet.show()
    }

    fun shareLink(activity: AppBaseActivity, shareUrl: String?, title: String,
                  content: String, statusId: Long, callback: ShareActionSheet2.ShareCallback?) {
        val shareMessage = ShareMessage()
        val shareSheet = ShareActionSheet2(activity)
        // This Status carries only the id, which the image source receives.
        val status = Status()
        status.statusId = statusId
        // With -1, the text is built from the content and the URL. Otherwise the content becomes
        // the title, and the per-platform texts go under the contentMap keys with type 14.
        if (statusId == -1L) {
            shareMessage.url = shareUrl
            shareMessage.title = title
            shareMessage.text = "$content 分享自@示例 $shareUrl"
            shareMessage.thumbImageUrl = "http://avatar.example/community/201910/1572938191109-1572938194100.png"
            shareSheet.setShareType(1)
        } else {
            shareMessage.url = shareUrl
            shareMessage.title = content
            shareMessage.text = "来自“7x24快讯”的讨论"
            shareMessage.thumbImageUrl = "http://avatar.example/community/201910/1572938191109-1572938194100.png"
            shareMessage.contentMap["qq_content_type"] = shareMessage.title + " 分享自@示例 " + shareUrl
            shareMessage.contentMap["wb_content_type"] = shareMessage.title + " 分享自@示例 " + shareUrl
            shareSheet.setShareType(14)
        }
        shareSheet.bindShareMessage(shareMessage)
        shareSheet.setShareCallback(callback)
        shareSheet.setShareImageSource(UrlShareImageSource(status, activity))
        shareSheet.applyReducedConstraints()
        shareSheet.show()
    }

    fun createShareMessage(status: Status, shortStatusShareTitle: String): ShareMessage {
        val message = StatusUtil.getShareMessage(status)
        val screenName = status.user.screenName
        // 去掉昵称中括号里的字母数字后缀
        val pattern = Regex("\\([A-Za-z0-9]+\\)")
        val name = screenName.replace(pattern, "")
        // An offer takes priority over paid mentions, and paid mentions over the untitled
        // fallback. A titled status with neither keeps StatusUtil's title.
        if (status.offer != null) {
            if (TextUtils.isEmpty(status.title)) {
                // The amount is divided by 100.0, so 1250 is passed to the format as 12.5.
                message.title = String.format(Locale.CHINA,
                        ResourceUtil.getString(R.string.status_detail_share_offer_title),
                        name, status.offer.amount / 100.0)
                // wx_friend_title takes the message text unchanged, while wx_friend_content gets
                // the formatted offer title.
                message.titleMap["wx_friend_title"] = message.text
                message.contentMap["wx_friend_content"] = String.format(Locale.CHINA,
                        ResourceUtil.getString(R.string.status_detail_share_offer_title),
                        name, status.offer.amount / 100.0)
            } else {
                message.title = status.title
                // A titled offer status keeps its own title and puts the offer line in front of
                // the text.
                message.text =
                        String.format(Locale.CHINA,
                                ResourceUtil.getString(R.string.status_detail_share_offer_title_prefix),
                                name, status.offer.amount / 100.0) + message.text
            }
        } else if (status.paidMention != null && !status.paidMention.isEmpty()) {
            // Only the first paid mention's payment is used, scaled by 100.0 in the same way as
            // the offer.
            message.title = String.format(Locale.CHINA,
                    ResourceUtil.getString(R.string.status_detail_share_answer_title),
                    name, status.paidMention[0].payment / 100.0)
            message.titleMap["wx_friend_title"] = message.text
            message.contentMap["wx_friend_content"] = String.format(Locale.CHINA,
                    ResourceUtil.getString(R.string.status_detail_share_answer_title),
                    name, status.paidMention[0].payment / 100.0)
        } else if (TextUtils.isEmpty(status.title) && !TextUtils.isEmpty(shortStatusShareTitle)) {
            // 无标题时以“昵称”的来源类型填充分享标题
            var source = status.source
            // Any other source, including null, becomes "讨论". For example, source "新闻" with name
            // "Trader" produces “Trader”的新闻.
            if ("新闻" != source && "公告" != source && "研报" != source) {
                source = "讨论"
            }
            val discussText = StringBuilder()
            discussText.append("“$name”")
            discussText.append("的")
            discussText.append(source)
            // shortStatusShareTitle acts as the format pattern, and the built phrase fills its
            // placeholder.
            message.title = String.format(Locale.CHINA, shortStatusShareTitle, discussText.toString())
            message.titleMap["wx_friend_title"] = message.text
            message.contentMap["wx_friend_content"] = String.format(Locale.CHINA, shortStatusShareTitle, discussText.toString())
        }
        return message
    }
}
