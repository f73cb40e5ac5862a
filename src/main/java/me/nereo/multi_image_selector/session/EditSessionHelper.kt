package me.nereo.multi_image_selector.session

import com.rensara.framework.log.debug.LogManager

/** Follows one picture-editing session: the tap on "edit" in the preview and the save in the editor. */
object EditSessionHelper {
    private var editClicks = 0

    fun onEditClicked() {
        editClicks++
    }

    fun onSave() {
        LogManager.debug("image edit saved after $editClicks edit taps")
        editClicks = 0
    }
}
