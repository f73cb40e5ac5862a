/*
 * Event wrapping an Editorial; as a plain class, equality is by identity.
 */
package com.sollenex.android.community.event

import com.sollenex.android.cube.model.Editorial

class EditorialEvent(val data: Editorial)
