/*
 * Screen for picking a hashtag topic. Edits in the search box send the trimmed keyword to a
 * HashTagPresenter. The public callbacks showDefaultList and showTopics fill one LinearLayout
 * container with rows inflated by hand. Tapping a row finishes the activity with RESULT_OK and
 * puts the chosen name in the extra_keyword extra. The keyword field is shared state: it lets
 * showTopics discard results for text the user has since changed, and it names the create-topic
 * row. Touches on rows or on the container hide the soft keyboard.
 */
package com.sollenex.android.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.logging.core.Logger;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.presenter.HashTagPresenter;
import com.sollenex.android.community.model.HotEvent;
import com.sollenex.android.community.model.Topics;
import com.sollenex.temp.classes.Presenter;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HashTagSearchActivity extends MVPBaseActivity {

    private static final String TAG = HashTagSearchActivity.class.getSimpleName();

    private EditText searchInput;
    private LinearLayout defaultContainer;
    private ListView hashTagList;
    /**
     * Holds the trimmed search text from the latest edit. It is null until the first edit, so
     * showTopics ignores every result before then.
     */
    private String keyword;


    @Override
    public Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加话题");
        setContentView(R.layout.cmy_hash_tag_search_activity);

        searchInput = (EditText) findViewById(R.id.search_input_text);
        defaultContainer = (LinearLayout) findViewById(R.id.default_container);
        // Returning false lets the touch carry on to the container and its rows after the keyboard
        // is hidden.
        defaultContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        hashTagList = (ListView) findViewById(R.id.hash_tag_list);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input of only spaces counts as empty and clears results
                // instead of searching.
                keyword = searchInput.getText().toString().trim();
                Logger.d(TAG, "afterTextChanged mKeyword = " + keyword);
                if (presenter != null) {
                    if (!TextUtils.isEmpty(keyword)) {
                        ((HashTagPresenter) presenter).search(keyword);
                    } else {
                        ((HashTagPresenter) presenter).clear();
                    }
                }
            }
        });

        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // 搜索
        searchInput.setImeActionLabel(getString(R.string.search), EditorInfo.IME_ACTION_SEARCH);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search key sends the untrimmed text and consumes the action even when
                // the text is empty. Any other action id returns false and falls through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = v.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        ((HashTagPresenter) presenter).search(content);
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Rebuilds the container with a history section followed by a hot-topics section. Each header
     * is inflated only at index 0, so an empty list adds neither header nor rows. history and its
     * getList() must be non-null.
     */
    public void showDefaultList(PagedList<HotEvent> history, List<HotEvent> hotEvents) {
        defaultContainer.removeAllViews();
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(50.0F));
        dividerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        dividerLayoutParams.leftMargin = (int) DensityUtil.dpToPx(12.0F);


        for (int index = 0; index < history.getList().size(); index++) {
            final HotEvent topic = history.getList().get(index);
            if (index == 0) {
                View historyHeader = LayoutInflater.from(this).inflate(R.layout.cmy_hash_tag_list_header, null, true);
                TextView title = (TextView) historyHeader.findViewById(R.id.hash_tag_list_title);
                title.setText("最近参与的话题");
                defaultContainer.addView(historyHeader);
            }
            defaultContainer.addView(createHotEventView(topic));
        }

        for (int index = 0; index < hotEvents.size(); index++) {
            final HotEvent topic = hotEvents.get(index);
            if (index == 0) {
                View historyHeader = LayoutInflater.from(this).inflate(R.layout.cmy_hash_tag_list_header, null, true);
                // Only the second header shows its section divider, which separates it from the
                // history rows above.
                View sectionDivider = historyHeader.findViewById(R.id.hash_tag_list_section_divider);
                sectionDivider.setVisibility(View.VISIBLE);
                TextView title = (TextView) historyHeader.findViewById(R.id.hash_tag_list_title);
                title.setText("热门话题");
                defaultContainer.addView(historyHeader);
            }
            defaultContainer.addView(createHotEventView(topic));
        }


    }

    private View createHotEventView(final HotEvent topic) {
        View view = LayoutInflater.from(this).inflate(R.layout.cmy_hash_tag_list_item, null, true);

        TextView itemName = (TextView) view.findViewById(R.id.hash_tag_item_name);
        TextView itemNumber = (TextView) view.findViewById(R.id.hash_tag_item_number);
        itemName.setText(topic.getTag());
        // Only a negative count gets the new-topic label. A count of 0 still prints a post count,
        // for example "0" plus the posts suffix, unlike createTopicView, which uses <= 0.
        if (topic.getStatusCount() < 0) {
            itemNumber.setText("创建新话题");
        } else {
            itemNumber.setText(String.format(Locale.CHINA,"%d帖子", topic.getStatusCount()));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The tag is returned as stored. createTopicView instead wraps the name in '#'
                // marks.
                intent.putExtra("extra_keyword", topic.getTag());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        return view;
    }


    /**
     * Builds the same row layout as createHotEventView, but for search results from showTopics and
     * the synthetic create item.
     */
    private View createTopicView(final Topics topic) {
        View view = LayoutInflater.from(this).inflate(R.layout.cmy_hash_tag_list_item, null, true);

        TextView itemName = (TextView) view.findViewById(R.id.hash_tag_item_name);
        TextView itemNumber = (TextView) view.findViewById(R.id.hash_tag_item_number);
        itemName.setText(topic.getName());
        if (topic.getCount() <= 0) {
            itemNumber.setText("创建新话题");
        } else {
            itemNumber.setText(String.format(Locale.CHINA,"%d帖子", topic.getCount()));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A topic named "abc" is returned as "#abc#".
                intent.putExtra("extra_keyword", "#" + topic.getName() + "#");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        return view;
    }

    private void hideKeyboard() {
        // Acts only while the box has focus. Clearing focus afterwards makes later touches skip
        // the hide.
        if (searchInput != null && searchInput.isFocused()) {
            //强制隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            searchInput.clearFocus();
        }
    }

    public void showTopics(List<Topics> topicses, String keyword) {
        // This stale-result guard drops old responses. If the user types "ab" and then "abc", a
        // late result for "ab" no longer equals keyword and is dropped before the container is
        // touched.
        if (this.keyword == null || !this.keyword.equals(keyword)) {
            return;
        }
        defaultContainer.removeAllViews();
        // With keyword "cat" and results ["cats"], no exact match exists, so a create row for
        // "cat" with count 0 goes first, followed by "cats". The count of 0 makes createTopicView
        // show the new-topic label.
        if (!containsKeyword(topicses)) {
            addCreateTopicItem();
        }

        // containsKeyword accepts a null list, but this loop needs topicses to be non-null.
        for (int index = 0; index < topicses.size(); index++) {
            Topics topic = topicses.get(index);
            defaultContainer.addView(createTopicView(topic));
        }
    }

    private void addCreateTopicItem() {
        Topics topic = new Topics(keyword, 0);
        defaultContainer.addView(createTopicView(topic));
    }

    /**
     * Exact, case-sensitive match against the current keyword. Topics with a null name are
     * skipped.
     */
    private boolean containsKeyword(List<Topics> topicses) {
        if (topicses == null || topicses.size() == 0) {
            return false;
        }
        for (Topics topic : topicses) {
            if (topic.getName() != null && topic.getName().equals(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * createPresenter returns this object, which is why presenter can be cast to HashTagPresenter
     * throughout the activity.
     */
    public HashTagPresenter newPresenter() {
        return new HashTagPresenter(this);
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode uses the night style. Otherwise the base class chooses the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
