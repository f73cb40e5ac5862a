package com.sollenex.gear.common.event

/** Posted on the message bus when the community account is unbound from the trade account. */
class AccountUnbindEvent
