package com.sollenex.android.model;

/**
 * Marker interface used to indicate possible field class type.
 */
public interface SnowBallType {
}
