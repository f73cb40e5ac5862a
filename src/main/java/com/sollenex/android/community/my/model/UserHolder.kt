/*
 * Wraps a single User in an object with one read-only property.
 */
package com.sollenex.android.community.my.model

import com.sollenex.android.community.model.User

class UserHolder(val user : User)
