/*
 * Runs the intro carousel shown before login. An image flipper and a text flipper auto-advance
 * together over five slides, while a row of dots marks the current slide. A horizontal swipe on
 * the news body steps both flippers by hand and stops their auto-advance. The login and register
 * buttons open their own screens. A receiver for the LOGGED_IN broadcast, registered in onCreate
 * and unregistered in onDestroy, closes this screen once login succeeds.
 */
package com.sollenex.android.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.util.ActivityLifecycleTracker;
import com.sollenex.android.view.widget.WithChangeListenerViewFlipper;

public class UnloginHomePageActivity extends Activity {
    private WithChangeListenerViewFlipper imageFilpper;
    private WithChangeListenerViewFlipper textFilpper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlogin_homepage_activity);
        imageFilpper = (WithChangeListenerViewFlipper) findViewById(R.id.view_flipper);
        textFilpper = (WithChangeListenerViewFlipper) findViewById(R.id.text_view_flipper);
        
        imageFilpper.setInAnimation(this, R.anim.slide_in_activity_to_left);
        imageFilpper.setOutAnimation(this, R.anim.slide_out_activity_normal);
        imageFilpper.startFlipping();
        
        textFilpper.setInAnimation(this, R.anim.slide_in_activity_to_left);
        textFilpper.setOutAnimation(this, R.anim.slide_out_activity_normal);
        textFilpper.startFlipping();
        
        // The image count drives the text and dot loops as well, so the intro_text array must hold
        // at least this many entries.
        int[] introImages = { R.drawable.intro_image_guidance, R.drawable.intro_image_setup, 
                R.drawable.intro_image_board, R.drawable.intro_image_transaction, R.drawable.intro_image_news };
        int introImageSize = introImages.length;
        
        // 添加引导图片
        for (int i = 0; i < introImageSize; i++) {
            ImageView image = addIntroImage(introImages[i]);
            imageFilpper.addView(image);
        }
        
        // 添加引导文字
        String[] introTexts = getResources().getStringArray(R.array.intro_text);
        for (int i = 0; i < introImageSize; i++) {
            TextView text = addIntroText(introTexts[i]);
            textFilpper.addView(text);
        }
        
        // 添加圆点
        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
        // 初始有五个点
        for (int i = 0; i < introImageSize; i++) {
            // Only the first dot starts enabled, matching the first slide; resetActiveDot later
            // moves the enabled state.
            ImageView activeDot = addDot();
            if (0 != i)
                activeDot.setEnabled(false);
            dotLayout.addView(activeDot);
        }
        // Moves the enabled dot to whatever index the image flipper reports when its shown child
        // changes.
        imageFilpper.setOnChildViewChangedListener(new WithChangeListenerViewFlipper.OnChildViewChangedListener() {
            @Override
            public void OnChildViewChanged(int visibleIndex) {
               resetActiveDot(visibleIndex);
            }
        });
        
        // 添加手势处理，其实这里和onTouchEvent()都能进行,本处使用touch Listener
        View newsBody = findViewById(R.id.news_body);
        newsBody.setOnTouchListener(newsBodyOnTouchListener);
        
        // login button clicked
        View loginBtn = findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Login goes through LoginOptionActivity; this screen stays open until the
                // LOGGED_IN broadcast finishes it.
                intent.setClass(UnloginHomePageActivity.this, com.sollenex.android.common.account.LoginOptionActivity.class);
                startActivity(intent);
            }
        });
        
        View registBtn = findViewById(R.id.btn_regist);
        registBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UnloginHomePageActivity.this, PhoneNumberInputActivity.class);
                intent.putExtra("extra_intent_which", 1);
                startActivity(intent);
			}
		});
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sollenex.android.intent.action.LOGGED_IN");
        registerReceiver(loginInBr, filter);
    }

    /**
     * Compares the finger's x at release with its x at press: moving left shows the next slide,
     * moving right the previous one, and an unmoved tap does nothing. Returning true for every
     * event, ACTION_DOWN included, keeps the view receiving the rest of the gesture up to
     * ACTION_UP.
     */
    private View.OnTouchListener newsBodyOnTouchListener = new View.OnTouchListener() {
        // Holds the press position between ACTION_DOWN and ACTION_UP of one gesture.
        float mStartX = 0;
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (event.getX() < mStartX) {
                    showNext();
                } else if (event.getX() > mStartX) {
                    showPrevious();
                }
                break;
            }
            return true;
        }
    };

    /**
     * Registered for the LOGGED_IN action in onCreate; any such broadcast while this screen exists
     * finishes it.
     */
    private BroadcastReceiver loginInBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish(); // 登录成功后，销毁首页
        }

    };
    
    /**
     * Animations are set again on every call because showPrevious leaves reverse animations on the
     * text flipper. Auto-flipping stops after a manual step, and showNext itself does not update
     * the dots.
     */
    final void showNext() {
        imageFilpper.setInAnimation(this, R.anim.slide_in_activity_to_left);
        imageFilpper.setOutAnimation(this, R.anim.slide_out_activity_normal);
        imageFilpper.showNext();
        
        textFilpper.setInAnimation(this, R.anim.slide_in_activity_to_left);
        textFilpper.setOutAnimation(this, R.anim.slide_out_activity_normal);
        textFilpper.showNext();

        imageFilpper.stopFlipping();
        textFilpper.stopFlipping();
    }

    /**
     * Uses reverse animations for the step, then restores the forward ones on the image flipper
     * only. The text flipper keeps its reverse pair until showNext resets it.
     */
    protected void showPrevious() {
        /**************************image*********************************/
        imageFilpper.setInAnimation(this, R.anim.slide_in_activity_prev);
        imageFilpper.setOutAnimation(this, R.anim.slide_out_activity_prev);
        imageFilpper.showPrevious();
        imageFilpper.setInAnimation(this, R.anim.slide_in_activity_to_left);
        imageFilpper.setOutAnimation(this, R.anim.slide_out_activity_normal);
        /**************************text*********************************/
        textFilpper.setInAnimation(this, R.anim.slide_in_activity_prev);
        textFilpper.setOutAnimation(this, R.anim.slide_out_activity_prev);
        textFilpper.showPrevious();
        
        imageFilpper.stopFlipping();
        textFilpper.stopFlipping();
        
        // Here the dots follow the text flipper's index. Going back from the first of five slides
        // wraps to index 4 and lights the last dot.
        resetActiveDot(textFilpper.indexOfChild(textFilpper.getCurrentView()));
    }

    /**
     * Builds one indicator dot whose look comes from dot_background, spaced on each side by the
     * margin_lr and margin_tb dimensions.
     */
    private ImageView addDot() {
        ImageView activeDot = new ImageView(this);
        activeDot.setBackgroundResource(R.drawable.dot_background);
        activeDot.setScaleType(ImageView.ScaleType.FIT_XY);
        activeDot.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams activeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Resources r = getResources();
        int marginLR = r.getDimensionPixelSize(R.dimen.margin_lr);
        int marginTB = r.getDimensionPixelSize(R.dimen.margin_tb);
        activeParams.setMargins(marginLR, marginTB, marginLR, marginTB);
        
        activeDot.setLayoutParams(activeParams);
        return activeDot;
    }

    private ImageView addIntroImage(int id) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(id);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return imageView;
    }

    private TextView addIntroText(String str) {
        TextView textView = new TextView(this);

        textView.setText(str);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        textView.setText(str);
        textView.setGravity(Gravity.CENTER);
        float textSize = getResources().getDimension(
                R.dimen.article_item_content_text_size);
        
        // getDimension already returns pixels, so the size is set in PX to avoid scaling it a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(getResources().getColor(R.color.black));
        return textView;
    }

    /**
     * Enables only the dot at visableIndex and disables the rest; an index outside the dot range
     * leaves every dot disabled.
     */
    final void resetActiveDot(int visableIndex) {
        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) dotLayout.getChildAt(i);
            if (visableIndex == i) {
                imageView.setEnabled(true);
            } else {
                imageView.setEnabled(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(loginInBr);
        super.onDestroy();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen's start and stop to ActivityLifecycleTracker.
        ActivityLifecycleTracker.onActivityStart(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleTracker.onActivityStop(this);
    }
}
