/*
 * Adds a nullable long-text field to the base notification fields.
 */
package com.rensara.framework.message.notification.builder

class BigTextNotifyBuilder protected constructor() : BaseNotifyBuilder(0, "", 0) {

    var bigText: String? = null
        private set
}
