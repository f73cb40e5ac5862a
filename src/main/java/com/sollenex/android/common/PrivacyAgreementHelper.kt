/*
 * Shows a non-cancelable agreement dialog to an anonymous user who has not yet accepted the
 * new-user agreement, builds its text with two clickable link segments, and stores the user's
 * answer in preferences. showPrivacyDialogIfNeeded checks the session and the stored flag, then
 * createPrivacyDialog builds and shows the dialog. The in-memory privacyShown flag is shared with
 * both button listeners: it blocks a second dialog while one is up and is cleared when either
 * button dismisses it. Whether the dialog appears on a later call is decided by the stored
 * agreement flag, not by privacyShown.
 */
package com.sollenex.android.common

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs as AppPrefs
import com.sollenex.android.common.widget.AgreementDialog
import com.sollenex.gear.account.AccountSession

/**
 * 隐私协议弹窗相关逻辑
 */
object PrivacyAgreementHelper {

    /**
     * Process-wide guard, set to true only after the dialog has actually been shown. While it is
     * true, createPrivacyDialog returns null instead of building another dialog.
     */
    private var privacyShown = false

    /**
     * 记录隐私协议弹窗是否已显示
     */
    fun setPrivacyShown(shown: Boolean) {
        // Setting false lets the next qualifying call build a dialog again, and setting true
        // suppresses it.
        privacyShown = shown
    }

    /**
     * 条件判断后显示隐私协议弹窗，返回 Dialog 以便调用方管理生命周期
     */
    fun showPrivacyDialogIfNeeded(context: Activity): Dialog? {
        val accountSession = AccountSession.getInstance()
        // Both conditions must hold: the session is anonymous, and the stored agreement flag is
        // false (it reads as false when it was never written). A logged-in user, or anyone who
        // already tapped agree, gets null.
        if (accountSession.isAnonymous() && !AppPrefs.getNewUserAgrement(context, false)) {
            // This can still return null when privacyShown is already true, so callers must handle
            // null either way.
            return createPrivacyDialog(context)
        }
        return null
    }

    private fun createPrivacyDialog(context: Activity): Dialog? {
        // Stays null when a dialog is already showing, and is returned as is in that case.
        var dialog: Dialog? = null
        if (!privacyShown) {
            dialog = AgreementDialog(context, R.layout.dialog_privacy_agreement)
            // The non-null assertions require the layout to contain these view IDs, otherwise this
            // throws.
            val titleTextView = dialog.findViewById<TextView>(R.id.tv_title)!!
            val contentTextView = dialog.findViewById<TextView>(R.id.dialog_content)!!
            titleTextView.text = context.getString(R.string.user_privacy_dialog_title)

            // Each link segment gets two spans over its full length, for example 0..6 for a
            // six-character string: a color span and a clickable span. SPAN_EXCLUSIVE_EXCLUSIVE
            // keeps these spans from stretching over the text appended next to them.
            val linkPartOne = SpannableString(
                    context.getString(
                            R.string.user_privacy_dialog_link_part_one
                    )
            )
            linkPartOne.setSpan(
                    ForegroundColorSpan(Color.parseColor("#3C64A6")),
                    0,
                    linkPartOne.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            linkPartOne.setSpan(
                    PrivacyLinkSpan(context),
                    0,
                    linkPartOne.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Same treatment as the first segment, but the clickable span opens the terms page.
            val linkPartTwo = SpannableString(
                    context.getString(
                            R.string.user_privacy_dialog_link_part_two
                    )
            )
            linkPartTwo.setSpan(
                    ForegroundColorSpan(Color.parseColor("#3C64A6")),
                    0,
                    linkPartTwo.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            linkPartTwo.setSpan(
                    TermsLinkSpan(context),
                    0,
                    linkPartTwo.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Content order is the download text, the first link, a connector, the second link, a
            // full stop, then three paragraphs each preceded by a blank line. Because a
            // SpannableStringBuilder is Spannable, setLinkedText keeps the spans and makes the
            // links clickable.
            val privacyContent = SpannableStringBuilder(
                    context.getString(
                            R.string.user_privacy_dialog_download
                    )
            )
            privacyContent.append(linkPartOne)
                    .append("和")
                    .append(linkPartTwo)
                    .append("。")
                    .append(
                            "\n\n" + context.getString(
                                    R.string.user_privacy_dialog_content_part_one
                            ) + "\n\n" + context.getString(
                                    R.string.user_privacy_dialog_content_part_two
                            ) + "\n\n" + context.getString(
                                    R.string.user_privacy_dialog_content_part_three
                            )
                    )
            setLinkedText(contentTextView, privacyContent)
            // Back press and outside touches cannot close the dialog, so only the two buttons
            // dismiss it and record an answer.
            dialog.setCancelable(false)
            val disagreeTextView = dialog.findViewById<TextView>(R.id.tv_dis_agree)!!
            disagreeTextView.setOnClickListener(
                    DisagreeClickListener(
                            context,
                            dialog
                    )
            )
            val agreeTextView = dialog.findViewById<TextView>(R.id.tv_agree)!!
            agreeTextView.setOnClickListener(
                    AgreeClickListener(
                            context,
                            dialog
                    )
            )
            // The show step is skipped for a finishing activity. In that case privacyShown stays
            // false and the unshown dialog is still returned to the caller.
            if (!context.isFinishing) {
                dialog.show()
                privacyShown = true
            }
        }
        return dialog
    }

    /**
     * Null or empty text hides the view. Spannable text keeps its spans and gets
     * LinkMovementMethod so ClickableSpans react to taps. Plain text goes through Html.fromHtml,
     * with each newline turned into <br> so line breaks survive HTML parsing.
     */
    private fun setLinkedText(textView: TextView, text: CharSequence?) {
        if (TextUtils.isEmpty(text)) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            if (text is Spannable) {
                textView.movementMethod = LinkMovementMethod.getInstance()
                textView.text = text
            } else {
                textView.text = Html.fromHtml(text.toString().replace("\n".toRegex(), "<br>"))
            }
        }
    }

    /**
     * Opens the privacy page through UrlRouter. Overriding updateDrawState without calling super
     * drops ClickableSpan's default link color and underline, so the visible color comes from the
     * ForegroundColorSpan set over the same range.
     */
    private class PrivacyLinkSpan internal constructor(private val context: Activity) :
            ClickableSpan() {
        override fun onClick(widget: View) {
            UrlRouter.openUrl("https://stockforum.example/law/privacy", context)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Works the same as PrivacyLinkSpan but opens the terms page.
     */
    private class TermsLinkSpan internal constructor(private val context: Activity) :
            ClickableSpan() {
        override fun onClick(widget: View) {
            UrlRouter.openUrl("https://stockforum.example/about/terms", context)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Stores false, so showPrivacyDialogIfNeeded will offer the dialog again on a later call.
     * privacyShown is cleared before the dismiss so a fresh dialog can be built.
     */
    private class DisagreeClickListener(
            private val context: Activity,
            private val privacyDialog: AgreementDialog
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            AppPrefs.setNewUserAgrement(context, false)
            privacyShown = false
            privacyDialog.dismiss()
        }
    }

    /**
     * Stores true, so later showPrivacyDialogIfNeeded calls return null. It also clears
     * privacyShown.
     */
    private class AgreeClickListener(
            private val context: Activity,
            private val privacyDialog: AgreementDialog
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            AppPrefs.setNewUserAgrement(context, true)
            privacyShown = false
            privacyDialog.dismiss()
        }
    }
}
