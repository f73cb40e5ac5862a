/*
 * Converts between the app's BizMessage and the messaging library's Message. toMessage maps the
 * app's numeric type code onto a MessageType and its payload field. toBizMessage does the reverse
 * and also derives the conversation id, the group flag and a summary. Card and image payloads
 * travel as UTF-8 bytes on the Message side and as text on the BizMessage side.
 */
package com.sollenex.android.base.util;

import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageType;
import com.zalrino.messageplatform.data.View;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.gear.account.AccountSession;

import java.nio.charset.Charset;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageConverter {

    /**
     * 转换为消息数据
     */
    public static Message toMessage(BizMessage bm) {
        Message message = new Message();
        // The outgoing message id is set to 0 here, while sequence and timestamp are copied from
        // the BizMessage below.
        message.setMessageId(0l);
        message.setToId(bm.getToId());
        message.setToGroup(bm.isToGroup());
        message.setFromId(bm.getFromId());
        message.setFromGroup(bm.isFromGroup());
        // Type codes not listed here leave the message type and payload unset. Codes 1, 11, 12 and
        // 13 all become VIEW, with the text used as the view body.
        switch (bm.type){
            case 0:
                message.setMessageType(MessageType.PLAIN);
                message.setPlain(bm.getText());
                break;
            case 1:
            case 11:
            case 12:
            case 13:
                message.setMessageType(MessageType.VIEW);
                message.setView(bm.getText());
                break;
            case 3:
                message.setMessageType(MessageType.CARD);
                // The text is encoded as UTF-8 bytes, and toBizMessage decodes it the same way.
                message.setCard(bm.getText().getBytes(Charset.forName("UTF-8")));
                break;
            case 4:
                message.setMessageType(MessageType.IMAGE);
                message.setImage(bm.getText().getBytes(Charset.forName("UTF-8")));
                break;
        }
        message.setSequenceId(bm.getSequence());
        // createdAt must be non-null, or getTime throws.
        message.setTimestamp(bm.createdAt.getTime());
        return message;
    }

    /**
     * 转换为业务消息数据
     */
    public static BizMessage toBizMessage(Message message) {
        BizMessage bm = new BizMessage();
        bm.setId(message.getMessageId());
        bm.setSequence(message.getSequenceId());
        bm.setToId(message.getToId());
        bm.setFromId(message.getFromId());
        bm.setFromGroup(message.getFromGroup());
        bm.setToGroup(message.getToGroup());
        bm.setCreatedAt(new Date(message.getTimestamp()));
        // Status starts at 0. Hint status is copied only when the library supplies one, so
        // otherwise the BizMessage keeps its own value.
        bm.setStatus(0);
        if (message.getHintStatus() != null) {
            bm.setHintStatus(message.getHintStatus());
        }
        // The id passed to setTaldId is chosen in this order: the group sender, then the group
        // recipient, then the other party of a one-to-one message. For example, a direct message
        // from user A that isByMyself rejects gets A's id, while one it accepts gets the
        // recipient's id.
        if (bm.isFromGroup()) {
            bm.setTaldId(bm.getFromId());
            bm.isGroup = true;
        } else if (bm.isToGroup()) {
            bm.setTaldId(bm.getToId());
            bm.isGroup = true;
        } else if (bm.isByMyself(AccountSession.getInstance().getTokenTime())) {
            bm.setTaldId(bm.getToId());
            bm.isGroup = false;
        } else {
            bm.setTaldId(bm.getFromId());
            bm.isGroup = false;
        }
        // text, view, image, card
        String view = message.getView();
        // System messages take priority and get type 7 with their plain text; a view starting with
        // { is only examined after this check.
        if (message.isSystemMessage()) {
            bm.setText(message.getPlain());
            bm.setType(7);
            bm.setSystemEvent(message.getSystemEvent());
        } else if (view != null && view.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(view);
                // The JSON type string must exactly name a View.ViewType constant, or valueOf
                // throws IllegalArgumentException. The listed view types map to codes 8 to 13. Any
                // constant not listed leaves the type unset, but the text is still set.
                View.ViewType viewType = View.ViewType.valueOf(json.getString("type"));
                if (viewType == View.ViewType.SIMPLE_TEXT){
                    bm.setType(8);
                } else if (viewType == View.ViewType.TEXT_IMAGE) {
                    bm.setType(9);
                } else if (viewType == View.ViewType.MULTI_TEXT_IMAGE) {
                    bm.setType(10);
                } else if (viewType == View.ViewType.STOCK) {
                    bm.setType(11);
                } else if (viewType == View.ViewType.USER_INFO) {
                    bm.setType(12);
                } else if (viewType == View.ViewType.POST) {
                    bm.setType(13);
                }
                bm.setText(view);
            } catch (JSONException | IllegalArgumentException e) {
                // On a parse failure or an unknown view type, type and text stay unset, but the
                // summary below is still generated.
                LogManager.instance.error(e);
            }
            bm.setSummary(message.generateSummary());
        } else {
            // Messages without a JSON view fall back to their MessageType: PLAIN becomes 0, IMAGE
            // 4, VIEW 1 and CARD 3, with image and card bytes decoded as UTF-8. Any other type
            // leaves type and text unset.
            switch (message.getMessageType()){
                case PLAIN:
                    bm.setType(0);
                    bm.setText(message.getPlain());
                    break;
                case IMAGE:
                    bm.setType(4);
                    bm.setText(new String(message.getImage(), Charset.forName("UTF-8")));
                    break;
                case VIEW:
                    bm.setType(1);
                    bm.setText(message.getView());
                    break;
                case CARD:
                    bm.setType(3);
                    bm.setText(new String(message.getCard(), Charset.forName("UTF-8")));
                    break;
            }
            bm.setSummary(message.generateSummary());
        }
        return bm;
    }

}
