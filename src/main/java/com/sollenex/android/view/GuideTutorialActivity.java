/*
 * Shows a full-screen guide image chosen by the EXTRA_WHICH_VIEW string in the launching intent,
 * with an OK button whose text depends on the stored user's gender. Each guide name also selects a
 * preference key and a bottom margin for the button. The key is written when the activity is
 * destroyed. The screen closes from the button or from any touch lift that reaches the activity.
 */
package com.sollenex.android.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sollenex.android.R;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.model.User;

public class GuideTutorialActivity extends Activity {
	public static final String EXTRA_WHICH_VIEW = "extra_which_view";
	private String mWhichView = null;
	private String storeKey = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; here the request also comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The intent must carry extras with this key; a missing bundle fails here, and a missing
        // value fails in ensureUi when equals is called on null.
        mWhichView = getIntent().getExtras().getString(EXTRA_WHICH_VIEW);
        setContentView(R.layout.activity_guide_tutorial);

        ensureUi();
    }
    
    private void ensureUi() {
    	
    	// Default margin, used by the portfolio, order, browse and post guides, which do not
    	// replace it.
    	int marginBottomResource = getResources().getDimensionPixelSize(R.dimen.guide_button_margin_bottom_1);
    	int bgResource;
        // Pick the guide image, the preference key and the button margin for the requested guide
        if(mWhichView.equals(getString(R.string.guide_portfolio))) {
    		storeKey = getString(R.string.key_guide_portfolio);
    		bgResource = R.drawable.guide_indicator_for_stock_groups;
    	} else if(mWhichView.equals(getString(R.string.key_guide_simulator))) {
    		storeKey = getString(R.string.key_guide_simulator);
    		marginBottomResource = getResources().getDimensionPixelSize(R.dimen.guide_button_margin_bottom_4);
    		findViewById(R.id.ok_button).setVisibility(View.GONE);
    		bgResource = R.drawable.guide_indicator_diskbook;
    	} else if(mWhichView.equals(getString(R.string.guide_board))){
    		marginBottomResource = getResources().getDimensionPixelSize(R.dimen.guide_button_margin_bottom_2);
    		storeKey = getString(R.string.key_guide_board_tutorial);
    		bgResource = R.drawable.guide_indicator_for_board;
    	}else if(mWhichView.equals(getString(R.string.guide_advice_message))){
    		marginBottomResource = getResources().getDimensionPixelSize(R.dimen.guide_button_margin_bottom_3);
    		storeKey = getString(R.string.key_guide_advice_message);
    		bgResource = R.drawable.guide_advice_indicator;
    	}else if(mWhichView.equals(getString(R.string.guide_portfolio_order))) {
    		storeKey = getString(R.string.key_guide_portfolio_order);
    		bgResource = R.drawable.guide_indicator_for_reset_order;
    	} else if(mWhichView.equals(getString(R.string.guide_portfolio_browse))) {
    		storeKey = getString(R.string.key_guide_portfolio_browse_guide);
    		bgResource = R.drawable.guide_indicator_for_portflio_browse;
    	} else{
            storeKey = getString(R.string.key_guide_post);
            bgResource = R.drawable.guide_post;
        }
    	findViewById(R.id.guide_main_layout).setBackgroundResource(bgResource);
    	
    	final Button okButton = (Button) findViewById(R.id.ok_button);
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	// A missing userid yields 0, and a null user from the store gives the neutral button text.
    	long userId = sharedPreferences.getLong("userid", 0);
    	UserStore userStore = UserStore.getInstance(this.getApplicationContext());
    	User mUser = userStore.getUserById(userId);
		if (mUser!=null && mUser.getGender() == User.Gender.FEMALE) {
			okButton.setText(R.string.gender_female_show);
		}else if (mUser!=null && mUser.getGender() == User.Gender.MALE) {
			okButton.setText(R.string.gender_male_show);
		}else{
			okButton.setText(R.string.genery_secrecy);
		}
    	// The cast requires the button's parent to be a RelativeLayout; the margin is set on the
    	// existing params object.
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) okButton.getLayoutParams();
    	layoutParams.setMargins(0, 0, 0, marginBottomResource);
    	okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Only the lift of a touch closes the guide; the call to super still runs.
    	if(event.getAction() == MotionEvent.ACTION_UP) {
	    	finish();
    	}
    	return super.onTouchEvent(event);
    }
    
    @Override
    protected void onDestroy() {
    	// Mark this guide as shown
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor keySet = pref.edit();
    	// commit writes synchronously. This runs on every destroy, including one caused by a
    	// configuration change, not only after OK or a touch.
    	keySet.putBoolean(storeKey, false);
    	keySet.commit();
    	super.onDestroy();
    }
	

}
