package com.mitator.signstandardsdk.event;

/**
 * The signature drawn on the panel, as base64 PNG data, posted under the tag its caller gave.
 */
public class HasSignPicEvent {
    private String picbase64;

    public String getPicbase64() {
        return picbase64;
    }

    public void setPicbase64(String picbase64) {
        this.picbase64 = picbase64;
    }
}
