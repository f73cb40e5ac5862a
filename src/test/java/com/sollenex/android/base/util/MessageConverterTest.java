/*
 * Converts platform messages to app messages and back. A plain message not sent to a group belongs
 * to the talk of its sender. The same message marked as sent to a group belongs to the talk of its
 * recipient and is flagged as a group. An image message turned into a platform message keeps its
 * type, text and sequence when converted back.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.community.model.BizMessage;
import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageType;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageConverterTest {

    @Test
    public void aMessageFromAPeerOrToAGroupBelongsToThatTalkAndAnImageRoundTrips() {
        Message plain = new Message();
        plain.setMessageId(77L);
        plain.setFromId(5L);
        plain.setToId(987654321L);
        plain.setTimestamp(1000L);
        plain.setMessageType(MessageType.PLAIN);
        plain.setPlain("hi");
        // Not a group message, so the talk id is the sender id 5 and not the recipient id
        // 987654321. Type PLAIN maps to 0.
        BizMessage fromPeer = MessageConverter.toBizMessage(plain);
        assertEquals(5L, fromPeer.getTaldId());
        assertEquals(0, fromPeer.getType());
        assertEquals("hi", fromPeer.getText());
        assertEquals(77L, fromPeer.getId());

        // The same message object is reused, with only the group flag changed.
        plain.setToGroup(true);
        BizMessage toGroup = MessageConverter.toBizMessage(plain);
        assertEquals(987654321L, toGroup.getTaldId());
        assertTrue(toGroup.isGroup);

        // App type 4 is expected to map to MessageType.IMAGE.
        BizMessage image = new BizMessage();
        image.setType(4);
        image.setText("http://img/1.png");
        image.setFromId(5L);
        image.setToId(6L);
        image.setSequence(3L);
        image.setCreatedAt(new Date(2000L));
        Message sent = MessageConverter.toMessage(image);
        assertEquals(MessageType.IMAGE, sent.getMessageType());
        // The outgoing message carries id 0, since no id was set on the app message.
        assertEquals(0L, sent.getMessageId());
        // The round trip must keep type 4, the image URL as text, and sequence 3.
        BizMessage back = MessageConverter.toBizMessage(sent);
        assertEquals(4, back.getType());
        assertEquals("http://img/1.png", back.getText());
        assertEquals(3L, back.getSequence());
    }
}
