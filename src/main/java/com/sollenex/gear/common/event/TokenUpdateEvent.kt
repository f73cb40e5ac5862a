package com.sollenex.gear.common.event

/**
 * Posted on the message bus when a signed-in account gets new xid tokens (after a password reset),
 * so holders of the old tokens can replace them.
 */
class TokenUpdateEvent(val accessToken: String?, val refreshToken: String?)
