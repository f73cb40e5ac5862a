/*
 * Shows a text-input dialog filled in with a group's current name and passes an accepted new name
 * to menu.showRenameDialog. While the user types, text whose countWidth is over 16 is cut back
 * with trimToWidth. On submit the name is checked for blank, invalid characters and duplicates,
 * and the first failure stops with a toast. Cancel and a successful submit both close the dialog
 * and hide the keyboard through the menu view.
 */
package com.sollenex.android.community.home.follow.view.followmenu

import android.content.Context
import android.text.InputType
import com.sollenex.android.R
import com.sollenex.android.base.util.KeyboardUtils
import com.sollenex.android.base.util.TextEllipsisUtils
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.commonui.view.InputSettingDialog
import com.sollenex.android.community.model.UserGroup

class GroupRenamer(private val context: Context, private val menu: FollowDropDownMenu) {

    fun show(userGroup: UserGroup) {
        val dialog = InputSettingDialog(context)
        dialog.let {
            it.setTitle(context.getString(R.string.update_group_dialog_title))
            it.setHint(context.getString(R.string.tip_nomore_than_eight))
            it.setLeftButtonText(context.getString(R.string.cancel))
            it.setRightButtonText(context.getString(R.string.submit))
            it.hideUnit()
            it.setInputType(InputType.TYPE_CLASS_TEXT)

            it.setListener(object : InputSettingDialog.InputSettingDialogListener {
                // Always returns true; overlong text is corrected in the field rather than
                // refused.
                override fun isWithinLimit(inputText: String): Boolean {
                    if (TextEllipsisUtils.countWidth(inputText) > 16) {
                        ToastUtils.show(context.getString(R.string.tip_nomore_than_eight))
                        dialog.setInputText(trimToWidth(inputText, 16))
                    }
                    return true
                }

                override fun isValid(inputText: String): Boolean {
                    return true
                }

                override fun onLeftClick() {
                    it.dismiss()
                    KeyboardUtils.hideKeyboard(menu)
                }

                override fun onRightClick(input: String?) {
                    if (input.isNullOrBlank()) {
                        ToastUtils.show(R.string.group_name_valid_empty)
                        return
                    }

                    if (!TextEllipsisUtils.isValidName(input)) {
                        ToastUtils.show(R.string.group_name_valid_special)
                        return
                    }

                    // The duplicate check is skipped when the trimmed input equals the group's
                    // current name, so submitting an unchanged name is accepted. The untrimmed
                    // input is what gets passed on.
                    if (input.trim() != userGroup.name && !menu.isNameAvailable(input)) {
                        ToastUtils.show(R.string.group_name_valid_repetition)
                        return
                    }

                    it.dismiss()
                    menu.showRenameDialog(userGroup, input)
                    KeyboardUtils.hideKeyboard(menu)
                }
            })
            it.setInputText(userGroup.name)
        }

        dialog.show()
    }

    // Drops trailing characters until the text's display width fits.
    fun trimToWidth(inputText: String, width: Int): String {
        // Each pass removes one last character. For example, a name measuring 17 loses characters
        // until countWidth is 16 or less.
        var text = inputText
        while (TextEllipsisUtils.countWidth(text) > width) {
            text = text.subSequence(0, text.length - 1).toString()
        }
        return text
    }
}
