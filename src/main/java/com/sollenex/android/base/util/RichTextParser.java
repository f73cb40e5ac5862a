/*
 * Splits an HTML-like rich text string into an ordered list of SNBTextItem pieces. These are text
 * runs (type 1001), images (1002) and emoji images (1003), the last chosen by StatusUtil.isEmoji
 * on the src. Only img tags carrying class="ke_img" become items; other tags stay inside the
 * surrounding text. For example <p>hi</p><img class="ke_img" src="a.png">tail yields text "hi", an
 * image with url a.png, then text "tail".
 */
package com.sollenex.android.base.util;

import android.text.TextUtils;

import com.sollenex.android.community.model.SNBTextItem;

import java.util.ArrayList;
import java.util.List;

public class RichTextParser {

    public static List<SNBTextItem> parse(String richText) {
        List<SNBTextItem> items = new ArrayList<SNBTextItem>();

        // richText must not be null, since StringBuffer's constructor throws on null. field is
        // where the next img search starts; fragement is where the pending text run starts.
        StringBuffer buffer = new StringBuffer(richText);
        int field = 0;
        int fragement = 0;
        while (true) {
            int imgStart = buffer.indexOf("<img", field);
            if (imgStart < 0) {
                break;
            }
            int endTag = buffer.indexOf(">", imgStart);
            if (endTag == -1) {
                break;
            }

            String imgTagStr = buffer.substring(imgStart, endTag + 1);
            // Other img tags are stepped over without moving fragement, so their markup ends up in
            // the next text item.
            if(!imgTagStr.contains("class=\"ke_img\"")){
                field = endTag;
                continue;
            }

            int urlStart = buffer.indexOf("src=\"", imgStart);
            int urlEnd = buffer.indexOf("\"", urlStart + 5);

            // A ke_img tag with no src attribute inside the tag is cut from the buffer, and the
            // search restarts at the same field over the shifted text.
            if (urlStart == -1 || urlEnd == -1 || urlStart > endTag || urlEnd > endTag) {
                //是图片,但没有带地址
                buffer.delete(imgStart, endTag + 1);
                continue;
            }
            String url = buffer.substring(urlStart + 5, urlEnd);

            //是图片,则检查图片以前是否有文字
            if (imgStart - fragement > 0) {
                // Strips &nbsp; and one wrapping <p>…</p> pair before the emptiness checks.
                String beforeTextStr = buffer.substring(fragement, imgStart).replaceAll("&nbsp;", "");
                if (beforeTextStr.endsWith("</p>")) {
                    beforeTextStr = beforeTextStr.substring(0, beforeTextStr.length() - 4);
                }
                if (beforeTextStr.startsWith("<p>")) {
                    beforeTextStr = beforeTextStr.substring(3, beforeTextStr.length());
                }

                // Text that is empty, or made only of br or p tags after stripping, adds no item.
                if (!TextUtils.isEmpty(beforeTextStr)
                        && !beforeTextStr.matches("^(</?br/?>)*$")
                        && !beforeTextStr.matches("^(</?p/?>)*$")) {
                    //先去掉末尾的换行
                    while (beforeTextStr.endsWith("<br/>")) {
                        beforeTextStr = beforeTextStr.substring(0, beforeTextStr.length() - 5);
                    }

                    SNBTextItem item = new SNBTextItem(1001, beforeTextStr);
                    items.add(item);
                }
            }

            String imgStr = buffer.substring(imgStart, endTag + 1);
            SNBTextItem rawImg;
            if(StatusUtil.isEmoji(url)){
                rawImg = new SNBTextItem(1003,
                        imgStr,
                        url);
            } else {
                rawImg = new SNBTextItem(1002,
                        imgStr,
                        url);
            }
            items.add(rawImg);

            //移动起点
            field = endTag;
            fragement = endTag + 1;
        }
        //最后的则是纯文本
        String endTextStr = buffer.substring(fragement, buffer.length());
        if (!TextUtils.isEmpty(endTextStr) && !endTextStr.matches("^(</?br/?>)*$") && !endTextStr.matches("^(</?p/?>)*$")) {
            SNBTextItem item = new SNBTextItem(1001, buffer.substring(fragement, buffer.length()));
            items.add(item);
        }
        return items;
    }
}
