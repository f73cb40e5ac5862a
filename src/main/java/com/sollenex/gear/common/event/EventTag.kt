/*
 * Declares an empty class with no members, state or behaviour of its own.
 */
package com.sollenex.gear.common.event

class EventTag
