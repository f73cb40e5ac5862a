package com.sollenex.android.publictimeline.event;

/**
 * Posted sticky when a status was read: the recommend timeline then asks for the card to show
 * under it.
 */
public class StickyEvent {

    private final long statusId;

    public StickyEvent(long statusId) {
        this.statusId = statusId;
    }

    public long getStatusId() {
        return statusId;
    }
}
