package com.sollenex.android.community.model;

/**
 * An item of the hot block of the public timeline (PublicTimelineHot of type 0). The timeline
 * keeps the items as JSON in the data of its hot item and hands them to the hot-spot list.
 */
public class HotSpot {
}
