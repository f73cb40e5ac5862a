package com.sollenex.android.community.model;

/**
 * The newest notification of a kind (the last like or comment received).
 */
public class UserNotification {
}
