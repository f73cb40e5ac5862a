/*
 * Reports one fixed tracking event on every change of the rights checkbox, whatever its new
 * checked state; RichTextActivity installs it for users who are not original users.
 */
package com.sollenex.android.community.editor.rich

import android.widget.CompoundButton
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

object RepostRightsCheckListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        EventFacade.report(TrackEvent(3102, 8))
    }
}
