/*
 * Empty marker event that AppInitializer.init posts on MessageBus once startup ends.
 */
package com.sollenex.android.base

class InitCompleteEvent
