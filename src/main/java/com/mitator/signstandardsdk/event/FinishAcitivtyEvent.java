package com.mitator.signstandardsdk.event;

/**
 * Posted on RxBus to close every screen of the signing flow.
 */
public class FinishAcitivtyEvent {
}
