/*
 * Exposes the audio player to other modules through the router plugin.
 */
package com.sollenex.general

import com.rensara.router.RouteProvider
import com.sollenex.general.audio.AudioPlayer

/**
 * 组件暴露接口，供其他业务模块调用
 */
interface AppComponent: RouteProvider {
    fun getAudioPlayer(): AudioPlayer
}
