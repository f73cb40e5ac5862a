/*
 * Wraps a loader ID; StateManager posts one on the message bus when that loader succeeds.
 */
package com.rensara.framework.state

import kotlin.jvm.JvmField

class LoaderId(@JvmField val loaderID: Int)
