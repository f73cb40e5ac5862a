/*
 * Builds the editor screen from its layout, sends every button tap to an abstract hook that the
 * subclass implements, and keeps the visible controls in step with the IMGView's mode. onCreate
 * finds the views, wires the eleven buttons to onClick, adds the pen swatches and then hands
 * getBitmap's picture to the view before the first updateModeUI. The base class only reads the
 * mode and never sets it, so whatever changes the mode must then call updateModeUI or setOpDisplay
 * for the buttons to follow.
 */
package me.nereo.multi_image_selector.edit.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import me.nereo.multi_image_selector.R;
import me.nereo.multi_image_selector.edit.view.IMGView;
import me.nereo.multi_image_selector.edit.widget.IMGMode;
import me.nereo.multi_image_selector.edit.widget.TextElement;

/**
 * The picture editor's screen: the picture, a row of modes (doodle, text, mosaic, clip) with undo,
 * pen colours, cancel and done, and in CLIP a row of its own (cancel, rotate, reset, done).
 * Subclasses give the picture (getBitmap) and act on each button.
 */
public abstract class IMGEditBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * There is one swatch per colour, seven in all, and the entry at index 2 becomes the starting
     * pen colour in addColorSwatches.
     */
    private static final int[] PEN_COLORS = {Color.WHITE, Color.BLACK, 0xFFFF3B30, 0xFFFFCC00,
            0xFF4CD964, 0xFF007AFF, 0xFFAF52DE};

    private IMGView imgView;
    private View ops;
    private View clipOps;
    private LinearLayout colors;
    private View undo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_edit_activity);
        imgView = findViewById(R.id.img_edit_canvas);
        ops = findViewById(R.id.img_edit_ops);
        clipOps = findViewById(R.id.img_edit_clip_ops);
        colors = findViewById(R.id.img_edit_colors);
        undo = findViewById(R.id.img_edit_undo);
        // Every id listed here must exist in the layout, because a null from findViewById would
        // make setOnClickListener throw.
        int[] buttons = {R.id.img_edit_doodle, R.id.img_edit_text, R.id.img_edit_mosaic, R.id.img_edit_clip,
                R.id.img_edit_undo, R.id.img_edit_cancel, R.id.img_edit_done, R.id.img_edit_clip_cancel,
                R.id.img_edit_clip_rotate, R.id.img_edit_clip_reset, R.id.img_edit_clip_done};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // This runs after colors and imgView are found above, because it adds views to the first
        // and sets the pen colour on the second.
        addColorSwatches();
        // A null picture leaves the view empty, but updateModeUI still runs so the controls match
        // the view's starting mode.
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            setBitmap(bitmap);
        }
        updateModeUI();
    }

    private void addColorSwatches() {
        // This converts 24 dp to pixels: at density 3 each swatch is 72 px square with 24 px (72 /
        // 3) of margin on each side.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        // The loop variable is final so that the listener below can capture it.
        for (final int color : PEN_COLORS) {
            View swatch = new View(this);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(color);
            dot.setStroke(2, Color.GRAY);
            swatch.setBackground(dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 3;
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onColorChanged(color);
                }
            });
            colors.addView(swatch, lp);
        }
        // This only sets the view's colour and does not call onColorChanged, so the subclass first
        // hears of a colour when a swatch is tapped.
        imgView.setPenColor(PEN_COLORS[2]);
    }

    public abstract Bitmap getBitmap();

    public void setBitmap(Bitmap bitmap) {
        imgView.setImageBitmap(bitmap);
    }

    public IMGView getImgView() {
        return imgView;
    }

    /** Marks the mode in use; the colours show while doodling, undo while doodling or pixelating. */
    public void updateModeUI() {
        IMGMode mode = imgView.getMode();
        findViewById(R.id.img_edit_doodle).setSelected(mode == IMGMode.DOODLE);
        findViewById(R.id.img_edit_mosaic).setSelected(mode == IMGMode.MOSAIC);
        findViewById(R.id.img_edit_clip).setSelected(mode == IMGMode.CLIP);
        // GONE frees the row's space, while INVISIBLE on undo keeps its slot so the other buttons
        // in that row do not shift.
        colors.setVisibility(mode == IMGMode.DOODLE ? View.VISIBLE : View.GONE);
        undo.setVisibility(mode == IMGMode.DOODLE || mode == IMGMode.MOSAIC ? View.VISIBLE : View.INVISIBLE);
    }

    /** 0 shows the editing buttons, 1 the clip buttons. */
    public void setOpDisplay(int op) {
        // Any value other than 0 or 1 hides both rows.
        ops.setVisibility(op == 0 ? View.VISIBLE : View.GONE);
        clipOps.setVisibility(op == 1 ? View.VISIBLE : View.GONE);
        updateModeUI();
    }

    /**
     * The dialog only collects the text; blank or whitespace-only input is dropped without calling
     * onText.
     */
    private void askText() {
        final EditText input = new EditText(this);
        input.setHint(R.string.img_edit_text_hint);
        new AlertDialog.Builder(this)
                .setView(input)
                .setNegativeButton(R.string.img_edit_cancel, null)
                .setPositiveButton(R.string.img_edit_done, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        // The text takes the pen colour at the moment Done is tapped, not the
                        // colour when the dialog opened; placing the element on the picture is
                        // left to onText.
                        onText(new TextElement(text, imgView.getPenColor()));
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing; the text button opens the dialog itself
        // instead of calling a hook.
        int id = v.getId();
        if (id == R.id.img_edit_doodle) {
            onModeClick(IMGMode.DOODLE);
        } else if (id == R.id.img_edit_mosaic) {
            onModeClick(IMGMode.MOSAIC);
        } else if (id == R.id.img_edit_clip) {
            onModeClick(IMGMode.CLIP);
        } else if (id == R.id.img_edit_text) {
            askText();
        } else if (id == R.id.img_edit_undo) {
            onUndoClick();
        } else if (id == R.id.img_edit_cancel) {
            onCancelClick();
        } else if (id == R.id.img_edit_done) {
            onDoneClick();
        } else if (id == R.id.img_edit_clip_cancel) {
            onCancelClipClick();
        } else if (id == R.id.img_edit_clip_rotate) {
            onRotateClipClick();
        } else if (id == R.id.img_edit_clip_reset) {
            onResetClipClick();
        } else if (id == R.id.img_edit_clip_done) {
            onDoneClipClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same hook as the cancel button, and super is not called, so the
        // activity closes only if onCancelClick makes it close.
        onCancelClick();
    }

    public abstract void onText(TextElement text);

    public abstract void onModeClick(IMGMode mode);

    public abstract void onUndoClick();

    public abstract void onCancelClick();

    public abstract void onDoneClick();

    public abstract void onCancelClipClick();

    public abstract void onDoneClipClick();

    public abstract void onResetClipClick();

    public abstract void onRotateClipClick();

    /**
     * A swatch tap by itself leaves the view's pen colour as it was; it changes only if this hook
     * calls setPenColor.
     */
    public abstract void onColorChanged(int color);
}
