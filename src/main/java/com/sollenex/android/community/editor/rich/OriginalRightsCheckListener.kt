/*
 * Reports one fixed tracking event on every change of the original-rights checkbox, whatever its
 * new checked state; RichTextActivity installs it for original users.
 */
package com.sollenex.android.community.editor.rich

import android.widget.CompoundButton
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

object OriginalRightsCheckListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        EventFacade.report(TrackEvent(3102, 6))
    }
}
