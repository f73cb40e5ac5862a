/*
 * Offers account suggestions while typing: before an "@" it filters the history accounts, and once
 * an "@" is typed it switches to a list of mail-domain suffixes filtered by the text from that
 * "@". performFiltering picks the adapter on each keystroke, DomainAdapter shows each suffix after
 * the typed name, and replaceText rebuilds the full address when a suffix is picked.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.sollenex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动匹配注册邮箱的AutoCompleteTextView。
 */
public class AccountAutoTextView extends AppCompatAutoCompleteTextView {

    private static final String[] DOMAIN_SUFFIXES = new String[]{
            "@qq.com",
            "@163.com",
            "@126.com",
            "@gmail.com",
            "@sina.com",
            "@hotmail.com",
            "@sohu.com",
            "@sina.cn",
            "@139.com",
    };

    /**
     * Handed to historyAdapter in init. setHistoryAccounts later points this field at the caller's
     * list and refills the adapter from it.
     */
    private List<String> historyAccounts = new ArrayList<>();

    private ArrayAdapter<String> historyAdapter;
    private DomainAdapter domainAdapter;

    public AccountAutoTextView(Context context) {
        super(context);
        init(context);
    }

    public AccountAutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AccountAutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setHistoryAccounts(List<String> historyAccounts) {
        this.historyAccounts = historyAccounts;
        // Clearing before addAll replaces the suggestions rather than appending to them.
        this.historyAdapter.clear();
        this.historyAdapter.addAll(historyAccounts);
    }

    @Override
    protected void replaceText(CharSequence text) {
        String input = getText().toString().trim();
        int index = input.indexOf("@");
        if (index != -1) {
            String prefix = input.substring(0, index);
            input = prefix + text;
            super.replaceText(input);
        } else {
            super.replaceText(text);
        }
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        String input = text.toString().trim();
        int index = input.indexOf("@");
        // setAdapter runs only when the adapter kind must change, so further typing in the same
        // mode keeps the current adapter.
        if (index == -1) {
            if (getAdapter() instanceof DomainAdapter) {
                setAdapter(historyAdapter);
            }
            super.performFiltering(input, keyCode);
        } else {
            if (!(getAdapter() instanceof DomainAdapter)) {
                setAdapter(domainAdapter);
            }
            // Only the part from the first "@" is filtered, e.g. "abc@s" filters on "@s", so the
            // suffixes match whatever name precedes them.
            String domain = input.substring(index);
            super.performFiltering(domain, keyCode);
        }
    }

    private void init(Context context) {
        historyAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_text_list_item, historyAccounts);
        domainAdapter = new DomainAdapter(context, R.layout.simple_text_list_item, DOMAIN_SUFFIXES);
        setAdapter(historyAdapter);
        // Suggestions appear after a single typed character.
        setThreshold(1);
    }

    private class DomainAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        public DomainAdapter(Context context, int resource, String[] domains) {
            super(context, resource, domains);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String input = getText().toString().trim();
            // split drops trailing empty strings, so "abc@" and "abc@s" both give "abc" first and
            // "@s" gives "" first. Each row thus shows the typed name joined to a filtered suffix.
            String[] pair = input.split("@");
            String item = String.format("%s%s", pair != null && pair.length > 0 ? pair[0] : "", getItem(position));

            // Recycled rows are reused. The layout must contain a TextView with id text, or
            // setText below throws NullPointerException.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simple_text_list_item, parent, false);
            }
            TextView textView = convertView.findViewById(R.id.text);
            textView.setText(item);
            return convertView;
        }
    }
}
