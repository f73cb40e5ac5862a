/*
 * Shows a 44dp-high bar of editor buttons and a repost checkbox and reports taps to one
 * MenuClickListener. A single shared click handler dispatches on view id; the emoji button and the
 * repost checkbox flip their own state before the listener hears of it. Other methods toggle
 * optional buttons, resize icons and disable the repost control.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.util.ResourceUtil;

public class SNBEditorMenu extends LinearLayout {

    public interface MenuClickListener {
        void onPayAtClick();
        void onAtClick(boolean hasSelection);
        void onImageClick();
        void onStockClick(boolean hasSelection);
        void onEmojiClick();
        void onRepostClick(boolean retweet);
        void onMoreClick();
        void onTopicClick();
    }

    @BindView(R.id.repost_view)
    View repostView;
    @BindView(R.id.repost_checkbox)
    CheckBox repostCheckbox;

    @BindView(R.id.image)
    LinearLayout imageButton;
    @BindView(R.id.pay_at)
    LinearLayout payButton;
    @BindView(R.id.topic)
    LinearLayout topicButton;
    @BindView(R.id.at)
    LinearLayout userButton;
    @BindView(R.id.stock)
    LinearLayout stockButton;
    @BindView(R.id.emoji)
    LinearLayout emojiButton;
    @BindView(R.id.more)
    LinearLayout moreButton;

    private MenuClickListener menuListener;

    private Context context;

    /**
     * Taps arriving with no listener return before any state change, so the emoji selection and
     * repost check do not flip either. The at and stock buttons always report false for
     * hasSelection. The repost case reports the new checked state, so an unchecked box reports
     * true.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menuListener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.pay_at:
                    menuListener.onPayAtClick();
                    break;
                case R.id.at:
                    menuListener.onAtClick(false);
                    break;
                case R.id.topic:
                    menuListener.onTopicClick();
                    break;
                case R.id.image:
                    menuListener.onImageClick();
                    break;
                case R.id.stock:
                    menuListener.onStockClick(false);
                    break;
                case R.id.emoji:
                    boolean isSelected = emojiButton.isSelected();
                    emojiButton.setSelected(!isSelected);
                    menuListener.onEmojiClick();
                    break;
                case R.id.more:
                    menuListener.onMoreClick();
                    break;
                case R.id.repost_view:
                    boolean checked = repostCheckbox.isChecked();
                    repostCheckbox.setChecked(!checked);
                    menuListener.onRepostClick(!checked);
                    break;
            }
        }
    };

    public void setOnMenuClickListener(MenuClickListener listener) {
        menuListener = listener;
    }

    /**
     * Only disabling is handled: true removes the row's click listener, makes the checkbox
     * unclickable and applies the disabled theme colour and drawable, while false leaves the
     * control as it is.
     */
    public void setForbiddenRetweet(boolean forbiddenRetweet){
        if (forbiddenRetweet) {
            repostView.setOnClickListener(null);

            repostCheckbox.setClickable(false);
            repostCheckbox.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color_disable, context.getTheme()));
            repostCheckbox.setButtonDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_editor_checkbox_disable, context.getTheme()));
        }
    }

    public SNBEditorMenu(@NonNull Context context) {
        this(context, null);
    }

    public SNBEditorMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is stored for the theme lookups in setForbiddenRetweet; binding and listener
     * setup must follow addView so the views can be found under this layout.
     */
    public SNBEditorMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View mView = LayoutInflater.from(context).inflate(R.layout.cmy_editor_menu, null);
        this.context = context;
        addView(mView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DensityUtils.dpToPx(44)));
        ButterKnife.bind(this);
        setClickListeners();
    }

    private void setClickListeners() {
        imageButton.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        topicButton.setOnClickListener(clickListener);
        userButton.setOnClickListener(clickListener);
        stockButton.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        repostView.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    /**
     * Sets the button's first child to a 20dp square and requests a new layout; the button must
     * have at least one child.
     */
    private void resizeIcon(LinearLayout button) {
        View view = button.getChildAt(0);
        view.getLayoutParams().width = (int)DensityUtils.dpToPx(20);
        view.getLayoutParams().height = (int)DensityUtils.dpToPx(20);
        view.requestLayout();
    }

    /**
     * Makes the repost row visible and enlarges every icon except the topic button's.
     */
    public void showAllButtons() {
        repostView.setVisibility(VISIBLE);
        resizeIcon(imageButton);
        resizeIcon(payButton);
        resizeIcon(userButton);
        resizeIcon(stockButton);
        resizeIcon(emojiButton);
        resizeIcon(moreButton);
    }

    /**
     * Horizontal centre of the pay button in its parent's coordinates, e.g. left 300 and width 80
     * give 340; before layout both read zero.
     */
    public int getPaidLocationWidth(){
        return payButton.getLeft() + payButton.getWidth() / 2;
    }

    public void hideRepost() {
        repostView.setVisibility(GONE);
    }

    /**
     * Sets the checkbox without calling the menu listener, unlike a tap on the repost row.
     */
    public void setRepostChecked(boolean checked) {
        repostCheckbox.setChecked(checked);
    }

    public void setEmojiButtonSelected(boolean selected) {
        emojiButton.setSelected(selected);
    }

    public void showPayAt() {
        payButton.setVisibility(VISIBLE);
    }

    public void hidePayAt() {
        payButton.setVisibility(GONE);
    }

    public void showTopic() {
        topicButton.setVisibility(VISIBLE);
    }

    public void hideTopic() {
        topicButton.setVisibility(GONE);
    }

    public void showMore() {
        moreButton.setVisibility(VISIBLE);
    }

    public void hideMore() {
        moreButton.setVisibility(GONE);
    }

    public View getMoreButton() {
        return moreButton;
    }

    public View getImageButton() {
        return imageButton;
    }
}
