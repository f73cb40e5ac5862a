package com.mitator.signstandardsdk.event;

/**
 * Posted when the last line of the risk disclosure has been slid (position is its index).
 */
public class SlideSuccessEvent {
    private final int position;

    public SlideSuccessEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
