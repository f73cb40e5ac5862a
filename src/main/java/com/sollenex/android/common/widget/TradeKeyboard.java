/*
 * Provides an in-app keyboard panel used in place of the system soft keyboard for one EditText.
 * The constructor inflates the panel, loads six Keyboard layouts and picks one by type number.
 * show() can switch the layout, binds the target and listener, suppresses soft input, and calls
 * showKeyboard. showKeyboard attaches the panel at the bottom of a parent and slides it in once it
 * has been measured. Key presses edit the target's text at the cursor and are reported to the
 * KeyPressListener. hideKeyboard slides the panel out and detaches it. A target EditText must be
 * set before showing or typing.
 */
package com.sollenex.android.common.widget;

import com.sollenex.android.commonui.widget.SNBKeyboardView;
import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;

import java.lang.reflect.Method;

public class TradeKeyboard {

	/**
	 * Used to inflate the layout, to set the window soft input mode and to find the content view.
	 */
	private Activity activity;
	private EditText targetEditText;
	
	/**
	 * When null, showKeyboard attaches the panel to the activity's content view.
	 */
	private ViewGroup parentContainer;
	
	public interface KeyPressListener {
		void onKeyPressed(EditText targetEditText, int code);
	}
	
	public interface VisibilityListener{
		void onVisibilityChanged(boolean visibility);
	}
	
	/**
	 * Set only by show() when both its EditText and listener are non-null; until then, keys edit
	 * text without being reported.
	 */
	private KeyPressListener inputListener;
	/**
	 * Told true when the slide-in starts and false as soon as the slide-out starts, not when it
	 * ends.
	 */
	private VisibilityListener dismissListener;
	
	/**
	 * The constructor's type. Only this value, and not show()'s type, decides in animateIn whether
	 * the password band is visible.
	 */
	private int keyboardType;
	private View rootView;
	private SNBKeyboardView keyboardView;
	private LinearLayout passwordBand;
	@SuppressWarnings("unused")
	private boolean keepFocus;

	public TradeKeyboard(Activity activity, int type) {
		this.activity = activity;
		this.keyboardType = type;

		// Inflated without a parent, so it has no layout params until showKeyboard adds it.
		rootView = LayoutInflater.from(activity).inflate( R.layout.widget_trade_keyboard, null, false);
		
		passwordBand = (LinearLayout) rootView.findViewById(R.id.keyboard_password_band);
		keyboardView = (SNBKeyboardView) rootView.findViewById( R.id.keyboard_view);
		View divider = (View) rootView.findViewById( R.id.keyboard_divider);
		divider.setVisibility(View.INVISIBLE);
		
		stockVolumeKeyboard = new Keyboard(activity, R.xml.common_keyboard_stock_volume);
		decimalNextKeyboard = new Keyboard(activity, R.xml.common_keyboard_decimal_next);
		decimalDoneKeyboard = new Keyboard(activity, R.xml.common_keyboard_decimal_done);
		qwertyKeyboard = new Keyboard(activity, R.xml.common_keyboard_qwerty);
		symbolKeyboard = new Keyboard(activity, R.xml.common_keyboard_symbol);
        passwordKeyboard = new Keyboard(activity, R.xml.common_keyboard_password);
        
        // Maps 1 through 6 to the six layouts; any other value leaves the view without a keyboard.
        // Type 4 sets symbolsShown so that the mode-change key toggles back to qwerty.
        switch (type) {
            case 1:
                keyboardView.setKeyboard(stockVolumeKeyboard);
                break;
            case 2:
                keyboardView.setKeyboard(decimalNextKeyboard);
                break;
            case 3:
                keyboardView.setKeyboard(decimalDoneKeyboard);
                break;
            case 4:
                keyboardView.setKeyboard(symbolKeyboard);
                symbolsShown = true;
                break;
            case 5:
                keyboardView.setKeyboard(qwertyKeyboard);
                break;
            case 6:
                keyboardView.setKeyboard(passwordKeyboard);
                passwordBand.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(keyActionListener);
		
	}

	/**
	 * Suppresses the system keyboard for the target immediately. No listener is bound here.
	 */
	public TradeKeyboard(Activity activity, int type, EditText targetFocus) {
		this( activity, type);

		this.targetEditText = targetFocus;
		hideSoftInput( targetFocus);
	}

	public TradeKeyboard(Activity activity, int type, EditText targetFocus, boolean keepFocus) {
		this( activity, type, targetFocus);
		this.keepFocus = keepFocus;
	}

	/**
	 * Uses the same type mapping as the constructor. Type 5 also clears symbolsShown. animateIn
	 * later decides the password band from the constructor's keyboardType.
	 */
	public void show(int type, EditText editText, KeyPressListener listener){
		switch (type) {
		case 1:
			keyboardView.setKeyboard(stockVolumeKeyboard);
			break;
		case 2:
			keyboardView.setKeyboard(decimalNextKeyboard);
			break;
		case 3:
			keyboardView.setKeyboard(decimalDoneKeyboard);
			break;
		case 4:
			keyboardView.setKeyboard(symbolKeyboard);
			symbolsShown = true;
			break;
		case 5:
			keyboardView.setKeyboard(qwertyKeyboard);
			symbolsShown = false;
			break;
        case 6:
            keyboardView.setKeyboard(passwordKeyboard);
            passwordBand.setVisibility(View.VISIBLE);
            break;
        default:
			break;
		}
		
		// If either argument is null, the previous target and listener stay bound.
		if (editText != null && listener != null){
			this.targetEditText = editText;
			this.inputListener = listener;			

			hideSoftInput(editText);
		}

		showKeyboard();
	}
	
	/**
	 * On API 10 and below, the input type is set to TYPE_NULL. Later versions hide the window's
	 * soft input and call setShowSoftInputOnFocus(false) by reflection, so that focusing the field
	 * does not raise the system keyboard. A reflection failure is only logged.
	 */
	private void hideSoftInput( EditText editText){
		if (Build.VERSION.SDK_INT <= 10) {  //Gingerbread 2.3
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(editText, false);
			} catch (Exception e) {
				LogManager.INSTANCE.error(e);
			}
		}
	}
	
	public View getView() {
		return rootView;
	}
	
	public void setDismissListener(VisibilityListener listener) {
		this.dismissListener = listener;
	}
	
	public void showKeyboard() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Match-width, wrap-height params with bottom gravity, for a FrameLayout-style parent.
		lp.gravity = Gravity.BOTTOM;
		ViewGroup  parent = this.parentContainer;
		if ( parent == null ){
			//获取根窗口  
			Window win = activity.getWindow();  
			View decorView = win.getDecorView();
			parent = (ViewGroup) decorView.findViewById( android.R.id.content);
		}
		View oldContainer = parent.findViewById(R.id.keyboard_content_view);
		// 只有oldContainer为空时才去添加
		if (oldContainer == null ) {
			parent.addView( rootView, lp);
			// INVISIBLE keeps the panel in layout so it gets measured without being drawn; the end
			// of the slide-in makes it VISIBLE.
			rootView.setVisibility( View.INVISIBLE);
		}
		
		// 已添加但尚未测量时，等布局完成后再显示
		final Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				showKeyboard();
				
			}
		};
		
		// animateIn uses the measured height as the slide distance, so showKeyboard re-runs on a
		// later loop until the panel has been measured.
		if (rootView.getParent() != null && rootView.getMeasuredHeight() == 0){ 
			rootView.post( runnable);
			return;
		}
		
		rootView.removeCallbacks( runnable);
		
		animateIn();
	}

	/**
	 * Acts only while keyboardView is hidden, so repeated show calls do not restart the slide. It
	 * focuses the target first; a null target here throws.
	 */
	private void animateIn() {
		rootView.clearAnimation();
		int visible = keyboardView.getVisibility();
		if (visible == View.GONE || visible == View.INVISIBLE ) {
			targetEditText.setFocusable( true);
			targetEditText.setFocusableInTouchMode( true);
			targetEditText.requestFocus();
			
			// Starts offset down by the panel's own height, that is fully below, and ends in place
			// after 200 ms.
			Animation animation = new TranslateAnimation(0, 0, rootView.getMeasuredHeight(), 0);
			animation.setDuration( 200);
			animation.setAnimationListener( new AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rootView.setVisibility( View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
			});
			// Set at the start of the slide, so isShowing reports true during it.
			keyboardView.setVisibility( View.VISIBLE);
			rootView.startAnimation( animation);

			if (keyboardType == 6) {
                passwordBand.setVisibility(View.VISIBLE);
            } else {
                passwordBand.setVisibility(View.GONE);
            }

            View divider = (View) rootView.findViewById( R.id.keyboard_divider);
			divider.setVisibility( View.VISIBLE);
			
			VisibilityListener listener = dismissListener;
			// Notified when the slide starts, not when it finishes.
			if (listener != null )
				listener.onVisibilityChanged( true);
		}
	}

	/**
	 * Hides the keyboard with animation
	 */
	public void hideKeyboard() {
		View divider = (View) rootView.findViewById( R.id.keyboard_divider);
		divider.setVisibility( View.INVISIBLE);
		
		int visible = keyboardView.getVisibility();

		if (visible == View.VISIBLE) {
			Animation animation = new TranslateAnimation( 0, 0, 0, rootView.getMeasuredHeight() );
			animation.setDuration( 210);
			rootView.startAnimation( animation);
			animation.setAnimationListener( new AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					
					try{
						keyboardView.setVisibility( View.INVISIBLE);
						// A band that is GONE stays GONE; a shown band becomes INVISIBLE.
						if (passwordBand.getVisibility() != View.GONE)
							passwordBand.setVisibility( View.INVISIBLE);
						
						((ViewGroup)rootView.getParent()).removeView( rootView);
					} catch( Exception e){
						// If rootView already has no parent, the cast yields null and the
						// resulting NullPointerException is caught and logged here.
						LogManager.INSTANCE.error(e);
					}
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
			});
			VisibilityListener listener = dismissListener;
			if (listener != null )
				listener.onVisibilityChanged( false);

		}
	}
	
	/**
	 * keyboardView becomes INVISIBLE only when the slide-out ends, so this stays true during the
	 * hide animation.
	 */
	public boolean isShowing(){
		return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE ;
	}
	
	/**
	 * Takes effect on the next showKeyboard call.
	 */
	public void setParentContainer(ViewGroup parentContainer) {
		this.parentContainer = parentContainer;
	}
	
	private Keyboard stockVolumeKeyboard;
	private Keyboard decimalNextKeyboard;
	private Keyboard decimalDoneKeyboard;
	private Keyboard qwertyKeyboard;
    private Keyboard symbolKeyboard;
    private Keyboard passwordKeyboard;

	/**
	 * Is the keyboard currently displaying special characters?
	 */
	public boolean symbolsShown = false;


	/**
	 * Of these callbacks, only onKey acts; swipes, text, press and release are ignored.
	 */
	private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {}

		@Override
		public void swipeRight() {
			
		}

		@Override
		public void swipeLeft() {
			
		}

		@Override
		public void swipeDown() {}

		@Override
		public void onText( CharSequence text) {

		}

		@Override
		public void onRelease(int primaryCode) {}

		@Override
		public void onPress(int primaryCode) {}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = targetEditText.getText();
			// The text and cursor are read before dispatch, and every editing branch works at this
			// cursor position.
			int start = targetEditText.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
				// Toggle between symbols and characters
				if (symbolsShown) {
					symbolsShown = false;
					keyboardView.setKeyboard(qwertyKeyboard);
				} else {
					symbolsShown = true;
					keyboardView.setKeyboard(symbolKeyboard);
				}
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hideKeyboard();
				if (inputListener != null)
					inputListener.onKeyPressed( targetEditText, Keyboard.KEYCODE_CANCEL);
			} else if (primaryCode == Keyboard.KEYCODE_DONE) {
				hideKeyboard();
				if (inputListener != null)
					inputListener.onKeyPressed( targetEditText, Keyboard.KEYCODE_DONE);
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Deletes one character before the cursor and does nothing at position 0. The
				// listener is still told about the delete.
				if (editable != null && editable.length() > 0 && start > 0) {
					editable.delete( start - 1, start);
				}
				if (inputListener != null)
					inputListener.onKeyPressed( targetEditText, Keyboard.KEYCODE_DELETE);
			} else if (primaryCode == 99999) {
				// clear all
			    if (editable != null && editable.length() > 0) {
                    editable.delete( 0, editable.length());
                }
			} else if ( primaryCode >= 100000 && primaryCode <= 199999 ){
				//reserved for passing info to listener
				if (inputListener != null)
					inputListener.onKeyPressed( targetEditText, primaryCode);
			} else {
				// Any other code is inserted as one character at the cursor. Example: 65 inserts
				// "A". The cast to char keeps only the low 16 bits.
				editable.insert( start, Character.toString( (char) primaryCode));
				if (inputListener != null)
					inputListener.onKeyPressed( targetEditText, primaryCode);
			}
		}
	};

}
