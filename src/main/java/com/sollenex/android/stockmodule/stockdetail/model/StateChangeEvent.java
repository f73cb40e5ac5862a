package com.sollenex.android.stockmodule.stockdetail.model;

/**
 * Posted on the event bus when the state the big event rows show has changed; its subscribers
 * redraw every row and read nothing from it.
 */
public class StateChangeEvent {
}
