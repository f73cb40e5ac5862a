// Stand-in for the Sobot customer-service SDK's toast helper (com.sobot.chat.utils.ToastUtil), which
// the app also uses for its own messages. Called members only: a short plain toast.
package com.sobot.chat.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
