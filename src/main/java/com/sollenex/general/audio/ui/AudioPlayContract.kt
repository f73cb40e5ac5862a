/*
 * Pairs the audio play screen's view interface with a presenter base bound to it through
 * BasePresenter.
 */
package com.sollenex.general.audio.ui

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer

interface AudioPlayContract {
    interface View2 : Viewer

    abstract class AudioPlayPresenterBase : BasePresenter<View2>()
}
