/*
 * Marker interface: it extends Presenter and adds no members.
 */
package com.sollenex.android.community.profile;

import com.sollenex.temp.classes.Presenter;

public interface CallbackMarkerBase extends Presenter {
}
