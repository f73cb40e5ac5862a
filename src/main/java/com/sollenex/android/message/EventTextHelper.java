package com.sollenex.android.message;

import com.sollenex.android.community.model.BizMessage;
import com.zalrino.messageplatform.data.SystemEvent;

/**
 * The line a system message (type 7) shows in the chat: its event's text, or the message text
 * when the event has none.
 */
public class EventTextHelper {

    public static CharSequence getEventText(BizMessage message, TalkManager talkManager) {
        SystemEvent event = message.getSystemEvent();
        if (event != null && event.getText() != null) {
            return event.getText();
        }
        return message.getText();
    }
}
