package com.zalrino.messageplatform.data;

/**
 * Payload kind of a platform message.
 */
public enum MessageType {
    PLAIN,
    VIEW,
    CARD,
    IMAGE
}
