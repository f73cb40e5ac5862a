package com.zalrino.messageplatform.data;

/**
 * How a service account's chat shows its menu: menu and text input together, no menu, or text
 * input only.
 */
public enum MenuType {
    HYBRID_MENU,
    NONE,
    TEXT_INPUT
}
