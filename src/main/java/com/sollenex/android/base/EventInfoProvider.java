/*
 * Gives the event tag as the result of SessionTracker.buildSessionId(), called on every getTag
 * request.
 */
package com.sollenex.android.base;

import com.sollenex.android.base.util.SessionTracker;
import com.sollenex.android.event.ExtraProvider;

public class EventInfoProvider implements ExtraProvider {

    @Override
    public String getTag() {
        return SessionTracker.buildSessionId();
    }

}
