/*
 * Wraps an inflated search bar in a FrameLayout and reports user input to one SearchListener.
 * Every edit reaches the listener through afterTextChanged, and the keyboard's search action
 * reaches it as a submit. The delete icon empties the field, which in turn produces an empty
 * text-changed callback. The close text finishes the hosting Activity. Each callback checks for a
 * null listener, so events that happen before setSearchListener are dropped.
 */
package com.sollenex.android.stockmodule.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;

public class SuperPSearchView extends FrameLayout {
    private EditText searchInput;
    private View rootView;
    private ImageView deleteButton;
    private ImageView loadingIcon;

    private TextView closeButton;
    private SearchListener listener;

    public SuperPSearchView(@NonNull Context context) {
        this(context, null);
    }

    public SuperPSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperPSearchView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with a null parent drops the root's layout_ attributes, which is why the root
        // is added below with explicit MATCH_PARENT params.
        rootView = LayoutInflater.from(context).inflate(R.layout.stock_module_search_view, null);
        addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        searchInput = rootView.findViewById(R.id.search_input_text);
        deleteButton = rootView.findViewById(R.id.action_delete_text);
        loadingIcon = rootView.findViewById(R.id.iv_search_bar_loading);
        closeButton = rootView.findViewById(R.id.action_close);

        // searchInput

        searchInput.setTextSize(14);
        // Single-line mode keeps Enter from inserting a newline, so the keyboard offers the search
        // action set next and editorActionListener receives IME_ACTION_SEARCH.
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setImeActionLabel(getContext().getString(R.string.stock_module_search), EditorInfo.IME_ACTION_SEARCH);

        // The listener fields are declared below the constructor, but Java runs field initializers
        // right after the super call, so both are already set when they are attached here.
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.addTextChangedListener(textWatcher);
        // Focus is requested at construction, so the field takes keyboard input as soon as the
        // view is shown.
        searchInput.requestFocus();
        // button
        deleteButton.setOnClickListener(clearClickListener);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) (getContext())).finish();
            }
        });
    }


    private OnClickListener clearClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // This also fires textWatcher, so the listener receives an empty Editable from
            // onSearchTextChanged.
            searchInput.setText("");
            // Also drops any IME composing span that could otherwise remain after the text is
            // replaced.
            searchInput.clearComposingText();
        }
    };

    private @NonNull
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (listener != null) {
                    listener.onSearchSubmit();
                }
            }
            // Returning false leaves the action unconsumed, so the TextView's default handling
            // still runs after the submit is reported.
            return false;
        }
    };

    /**
     * 添加文本输入监听
     */

    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        // Passes the field's live Editable rather than a copy, so a listener that keeps it will
        // see later edits.
        public void afterTextChanged(Editable s) {
            if (listener != null) {
                listener.onSearchTextChanged(s);
            }
        }


    };


    public EditText getSearchInput() {
        return searchInput;
    }

    /**
     * Replaces any earlier listener; passing null silences both callbacks.
     */
    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    public static interface SearchListener {
        void onSearchSubmit();

        void onSearchTextChanged(Editable text);
    }
}
