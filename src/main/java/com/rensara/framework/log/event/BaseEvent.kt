package com.rensara.framework.log.event

import java.io.Serializable

/**
 * Base of the events that EventLogger writes; the subclass's fields are the record.
 */
abstract class BaseEvent : Serializable
