package com.zalrino.messageplatform.data;

/**
 * What a menu item does when it has no url: CLICK sends the click to the server.
 */
public enum MenuItemType {
    CLICK
}
