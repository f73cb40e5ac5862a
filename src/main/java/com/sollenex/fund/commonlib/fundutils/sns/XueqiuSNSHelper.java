package com.sollenex.fund.commonlib.fundutils.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.sollenex.fund.commonlib.R;

import java.util.Arrays;

public class XueqiuSNSHelper {

    /**
     * Gives the face drawable for an emoji image source of the html: its place in the faces list
     * picks its name in face_names, the drawable is face_&lt;name&gt; at emotion_size; null for others.
     */
    public static class ExImageGetter implements Html.ImageGetter {
        private final Context context;

        public ExImageGetter(Context context) {
            this.context = context;
        }

        @Override
        public Drawable getDrawable(String source) {
            int idx = Arrays.asList(context.getString(R.string.faces).split(",")).indexOf(source);
            if (idx < 0) {
                return null;
            }
            String name = "face_" + context.getString(R.string.face_names).split(",")[idx].replaceAll("-", "_");
            int id = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + name, null, null);
            if (id == 0) {
                return null;
            }
            Drawable drawable = context.getResources().getDrawable(id);
            int size = context.getResources().getDimensionPixelOffset(R.dimen.emotion_size);
            drawable.setBounds(0, 0, size, size);
            return drawable;
        }
    }
}
