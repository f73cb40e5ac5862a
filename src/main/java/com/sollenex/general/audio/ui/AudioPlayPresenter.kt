/*
 * Concrete audio play presenter; it adds nothing to the contract's presenter base.
 */
package com.sollenex.general.audio.ui

class AudioPlayPresenter: AudioPlayContract.AudioPlayPresenterBase(){
}
