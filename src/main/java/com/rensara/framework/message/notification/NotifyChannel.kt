package com.rensara.framework.message.notification

/**
 * One notification channel as the app declares it at start (SplashLoadTask); NotificationManager2
 * registers it with the system. Importance takes NotificationManager's IMPORTANCE_* values.
 */
class NotifyChannel(val id: String, val name: String) {

    var description: String? = null
        private set
    var importance: Int = 3
        private set
    var lights: Boolean = false
        private set
    var vibration: Boolean = false
        private set
    var badge: Boolean = true
        private set

    fun setDescription(description: String?): NotifyChannel = apply { this.description = description }

    fun setImportance(importance: Int): NotifyChannel = apply { this.importance = importance }

    fun setLights(lights: Boolean): NotifyChannel = apply { this.lights = lights }

    fun setVibration(vibration: Boolean): NotifyChannel = apply { this.vibration = vibration }

    fun setBadge(badge: Boolean): NotifyChannel = apply { this.badge = badge }
}
