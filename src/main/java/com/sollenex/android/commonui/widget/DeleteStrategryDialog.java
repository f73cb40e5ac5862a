/*
 * A two-button confirmation dialog on the default dialog theme. Its fixed layout gives a content
 * text and left and right buttons. Each button notifies the listener, if one is set, and then
 * dismisses, and taps outside the window do not close it.
 */
package com.sollenex.android.commonui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sollenex.android.commonui.R;

public class DeleteStrategryDialog extends Dialog {
  private TextView contentText;
  private TextView leftButton;
  private TextView rightButton;
  private OnDeleteClickListener listener;

  public interface OnDeleteClickListener {
    public void onLeftClick(View v);

    public void onRightClick(View v);
  }

  public DeleteStrategryDialog(Context context) {
    super(context);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // As with any Dialog, the title feature must be requested before the content view is set.
    setContentView(R.layout.common_ui_delete_strategry_dialog);
    contentText = findViewById(R.id.dialog_content);
    leftButton = findViewById(R.id.bt_left);
    rightButton = findViewById(R.id.bt_right);

    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener call comes before dismiss, and a missing listener still lets the button
        // close the dialog.
        if (listener != null) {
          listener.onLeftClick(v);
        }
        dismiss();
      }
    });

    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onRightClick(v);
        }
        dismiss();
      }
    });

    // Outside taps are ignored, but the back key still cancels, since Dialog stays cancelable by
    // default.
    setCanceledOnTouchOutside(false);
  }
}
