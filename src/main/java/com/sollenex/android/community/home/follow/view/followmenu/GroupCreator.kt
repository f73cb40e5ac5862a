/*
 * Shows a text-input dialog for naming a new follow group and hands an accepted name to the menu.
 * While the user types, input whose countWidth is over 16 is cut back with trimToWidth. On submit
 * the name is checked for blank, invalid characters and duplicates, in that order, and the first
 * failure stops with a toast. Only a name that passes all three closes the dialog and goes to
 * menu.showCreateDialog; cancel just closes it. Both exits hide the keyboard through the menu
 * view.
 */
package com.sollenex.android.community.home.follow.view.followmenu

import android.content.Context
import android.text.InputType
import com.sollenex.android.R
import com.sollenex.android.base.util.KeyboardUtils
import com.sollenex.android.base.util.TextEllipsisUtils
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.commonui.view.InputSettingDialog

class GroupCreator(private val context: Context, private val menu: FollowDropDownMenu) {

    fun showDialog() {
        val dialog = InputSettingDialog(context)
        dialog.let {
            it.setTitle(context.getString(R.string.create_group_dialog_title))
            it.setHint(context.getString(R.string.tip_nomore_than_eight))
            it.setLeftButtonText(context.getString(R.string.cancel))
            it.setRightButtonText(context.getString(R.string.submit))
            it.hideUnit()
            it.setInputType(InputType.TYPE_CLASS_TEXT)

            it.setListener(object : InputSettingDialog.InputSettingDialogListener {
                // Never refuses input: overlong text is cut and written back into the field, and
                // true is still returned.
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
                    // isNullOrBlank also smart-casts input to a non-null String for the checks
                    // below.
                    if (input.isNullOrBlank()) {
                        ToastUtils.show(R.string.group_name_valid_empty)
                        return
                    }

                    if (!TextEllipsisUtils.isValidName(input)) {
                        ToastUtils.show(R.string.group_name_valid_special)
                        return
                    }

                    if (!menu.isNameAvailable(input)) {
                        ToastUtils.show(R.string.group_name_valid_repetition)
                        return
                    }

                    it.dismiss()
                    menu.showCreateDialog(input)
                    KeyboardUtils.hideKeyboard(menu)
                }
            })
        }

        dialog.show()
    }

    // Drops trailing characters until the text's display width fits.
    fun trimToWidth(inputText: String, width: Int): String {
        // Each pass removes one last character. For example, with width 16, a text measuring 18
        // shrinks until countWidth reports 16 or less, and text already within the width comes
        // back unchanged.
        var text = inputText
        while (TextEllipsisUtils.countWidth(text) > width) {
            text = text.subSequence(0, text.length - 1).toString()
        }
        return text
    }
}
