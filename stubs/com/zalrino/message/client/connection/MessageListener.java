/*
 * Stand-in for the chat server's connection layer (com.zalrino.message.client.connection), whose
 * wire format is in no file of the tree: what the connection hands MessengerService, decoded.
 */
package com.zalrino.message.client.connection;

import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.Talk;

import java.util.ArrayList;

public interface MessageListener {
    void onTalk(ArrayList<Talk> talks);

    void onMessage(ArrayList<BizMessage> messages, boolean notify);

    void onNoMessage();

    void onSystemMessage(ArrayList<BizMessage> messages);

    void onDeleteMessages(long targetId, boolean isGroup);

    void onReadReceipt(long fromId, long toId, long seq);

    void onTyping(long fromId, long toId, boolean typing);
}
