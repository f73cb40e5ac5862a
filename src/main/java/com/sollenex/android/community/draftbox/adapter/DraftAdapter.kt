/*
 * Renders each Draft as one row of the draft list layout. convert picks a binding by draft type:
 * type 1 shows its own title and plain text, while every other type treats its text as a JSON
 * object and reads the body text and an optional quoted post from it. After either branch, convert
 * sets the row checkbox from the adapter-wide checkboxVisible flag and the draft's isSelected
 * state, with a night-mode variant for unselected rows. For JSON drafts, imageName may list
 * several comma-separated paths, and the first path that exists on disk is loaded as the
 * thumbnail.
 */
package com.sollenex.android.community.draftbox.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.common.widget.SnowBallTextView
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.community.model.Draft
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.JsonFieldReader
import java.io.File
import java.util.Date

/**
 * The activity is used only as the context for parsing the quoted post's HTML.
 */
class DraftAdapter(private var activity: Activity, data: List<Draft>) : BaseQuickAdapter<Draft, BaseViewHolder>(R.layout.cmy_list_item_new_draft, data) {

    /**
     * Shared by all rows and read only during binding, so a change shows only on rows bound
     * afterwards unless the caller refreshes the list.
     */
    var checkboxVisible = false // checkbox的显示

    /**
     * View holders are reused between rows, so each branch sets visibility explicitly in both
     * directions rather than relying on layout defaults.
     */
    override fun convert(helper: BaseViewHolder, draft: Draft) {
        // bind text+image
        if (draft.type == 1) {
            bindLongTextDraft(helper, draft)
        } else {
            bindJsonDraft(helper, draft)
        }

        //bind checkbox
        val checkBox = helper.getView<ImageView>(R.id.draft_checkbox)
        checkBox.visibility = if (checkboxVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The selected image is the same in both themes; only the unselected image has a separate
        // night variant.
        if (draft.isSelected) {
            checkBox.setImageResource(R.drawable.draft_checkbox_selected)
        } else {
            if (ThemeManager.getInstance().isNightMode) {
                checkBox.setImageResource(R.drawable.draft_checkbox_night)
            } else {
                checkBox.setImageResource(R.drawable.draft_checkbox)
            }
        }
    }

    /**
     * The title is always visible here and falls back to fixed placeholder text when empty; the
     * image and quoted-post container are always hidden.
     */
    private fun bindLongTextDraft(helper: BaseViewHolder, draft: Draft) {
        //title
        val title: TextView = helper.getView(R.id.draft_title)
        title.visibility = View.VISIBLE
        title.text = if (TextUtils.isEmpty(draft.title)) "无标题" else draft.title
        //text
        val text: SnowBallTextView = helper.getView(R.id.draft_text)
        if (TextUtils.isEmpty(draft.text)) {
            text.visibility = View.GONE
        } else {
            text.visibility = View.VISIBLE
            text.text = draft.text
        }
        //image
        val image: NetImageView = helper.getView(R.id.draft_image)
        image.visibility = View.GONE
        // 原帖
        val statusContainer: LinearLayout = helper.getView(R.id.status_container)
        statusContainer.visibility = View.GONE
        //tag
        (helper.getView<View>(R.id.draft_tag) as TextView).text = "长文"
        //time
        val time: TextView = helper.getView(R.id.draft_create_at)
        // The timestamp is passed to Date(long), so it is read as epoch milliseconds.
        time.text = DateUtil.formatDate(Date(draft.timestamp))
    }

    /**
     * The draft text must be a JSON object holding the draft_text, status_screen_name and
     * status_text fields; any exception while parsing or binding is logged and not rethrown.
     */
    private fun bindJsonDraft(helper: BaseViewHolder, draft: Draft) {
        //title
        val title: TextView = helper.getView(R.id.draft_title)
        title.visibility = View.GONE
        try {
            val draftJson = GsonHolder.gsonProvider.gson.fromJson(draft.text, JsonObject::class.java)

            //text
            val text: SnowBallTextView = helper.getView(R.id.draft_text)
            val textString = JsonFieldReader.getString(draftJson, "draft_text")
            if (TextUtils.isEmpty(textString)) {
                text.visibility = View.GONE
            } else {
                text.visibility = View.VISIBLE
                text.text = textString
            }

            //image
            val image: NetImageView = helper.getView(R.id.draft_image)
            // When imageName is non-empty but none of its paths exist, load receives null; the 300
            // by 300 values are the requested load size.
            if (TextUtils.isEmpty(draft.imageName)) {
                image.visibility = View.GONE
            } else {
                image.visibility = View.VISIBLE
                image.load(findFirstExistingFile(draft.imageName), 300, 300)
            }

            // 原帖
            val statusScreenName = JsonFieldReader.getString(draftJson, "status_screen_name")
            val statusText = JsonFieldReader.getString(draftJson, "status_text")
            val statusContainer: LinearLayout = helper.getView(R.id.status_container)
            // The quoted post shows only when both fields are non-empty; a screen name "abc" with
            // empty text hides it. When shown, the name is rendered as "@abc:" and the text is
            // parsed as HTML.
            if (TextUtils.isEmpty(statusScreenName) || TextUtils.isEmpty(statusText)) {
                statusContainer.visibility = View.GONE
            } else {
                statusContainer.visibility = View.VISIBLE
                (statusContainer.findViewById<TextView>(R.id.status_screen_name)!!).text = "@$statusScreenName:"
                (statusContainer.findViewById<SnowBallTextView>(R.id.status_text)!!).text = SNBHtmlUtil.parseHtml(statusText, activity, false)
            }

            //tag
            (helper.getView<View>(R.id.draft_tag) as TextView).text = if (draft.type == 2) "转发" else "讨论"

            //time
            (helper.getView<View>(R.id.draft_create_at) as TextView).text = DateUtil.formatDate(Date(draft.timestamp))
        } catch (e: Exception) {
            LogManager.instance.error(e)
        }

    }

    /**
     * For "a.jpg,b.jpg" where only b.jpg exists, this returns "b.jpg"; it returns null for an
     * empty path or when no file exists. Parts are not trimmed, so spaces after commas stay in the
     * path.
     */
    private fun findFirstExistingFile(path: String): String? {
        if (!TextUtils.isEmpty(path)) {
            val split = path.split(",".toRegex()).toTypedArray()
            val length = split.size
            for (i in 0 until length) {
                val p = split[i]
                val file = File(p)
                if (file.exists()) {
                    return p
                }
            }
        }
        return null
    }

}
