/*
 * After each edit, rebuilds the dropdown from the text. The part before the first "@" is kept, and
 * each listed domain that starts with what follows the "@" becomes a suggestion.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The account field of the login form: once an "@" is typed it offers the common mail domains
 * after the typed name.
 */
public class EmailAutoTextView extends AppCompatAutoCompleteTextView {

    private static final String[] DOMAINS = {"qq.com", "163.com", "126.com", "sina.com", "gmail.com", "hotmail.com"};

    public EmailAutoTextView(Context context) {
        this(context, null);
    }

    public EmailAutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
        // Lets the dropdown open from a single typed character.
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int at = text.indexOf('@');
                List<String> items = new ArrayList<>();
                // at > 0 needs at least one character before the "@". With no "@", or one at the
                // start, the list is empty.
                if (at > 0) {
                    String name = text.substring(0, at);
                    String typed = text.substring(at + 1);
                    for (String domain : DOMAINS) {
                        if (domain.startsWith(typed) && !domain.equals(typed)) {
                            items.add(name + "@" + domain);
                        }
                    }
                }
                // A new adapter on each edit replaces the whole suggestion list, including an
                // empty one.
                setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, items));
            }
        });
    }
}
