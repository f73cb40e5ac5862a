/*
 * Lets the user browse topics by category or search them by keyword. The chosen topic either opens
 * TopicWordActivity or is handed back to the caller as a result. A category column with a
 * recommended entry (id 0) sits beside a topic list, and typing in the search box swaps that list
 * for search results. The public show methods take loaded data, and the activity requests more
 * through the presenter's loadData, loadTopicsByCategory and searchTopics. Topics are cached per
 * category id, and selectedCategoryId decides which cached list and whether the recommend header
 * appear.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.KeyboardUtils;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.adapter.TopicAdapter;
import com.sollenex.android.community.model.SearchTopic;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicCategory;
import com.sollenex.android.community.presenter.TopicSearchPresenter;
import com.sollenex.android.community.topic.TopicWordActivity;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.EventManager;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TopicSearchActivity extends MVPBaseActivity {

    @BindView(R.id.topic_list)
    ListView listView;
    private String searchKeyword;

    @BindView(R.id.search_view)
    SNBSearchView searchView;
    @BindView(R.id.topic_category_container)
    ScrollView topicCategoryContainer;
    @BindView(R.id.topic_category_list)
    LinearLayout topicCategoryList;
    @BindView(R.id.topic_container)
    LinearLayout topicContainer;
    /**
     * Set from the launch intent in onCreate; it picks the title, the adapter source string and
     * what selecting a topic does.
     */
    boolean fromMoreTopic = false;
    /**
     * 0 is the id of the recommended entry that showCategories inserts, and the same id is the key
     * into topicCacheByCategory.
     */
    private int selectedCategoryId = 0;
    /**
     * Filled only when showTopics receives a non-null list; search results are never stored here.
     */
    private HashMap<Integer, ArrayList<Topic>> topicCacheByCategory = new HashMap<>();
    private TopicAdapter topicAdapter = null;
    /**
     * Built once by showRecommendHeader and reused; showTopics adds or removes it as the category
     * changes.
     */
    private ViewGroup recommendHeader = null;
    /**
     * Holds the category list including the inserted recommended entry; it stays null until
     * showCategories runs, and findCategory needs it non-null.
     */
    private ArrayList<TopicCategory> categories = null;
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Edits made before a presenter exists are ignored entirely, including the keyword
            // update.
            if (TopicSearchActivity.this.presenter != null) {
                TopicSearchActivity.this.searchKeyword = editable.toString().trim();
                if (TopicSearchActivity.this.topicAdapter != null) {
                    TopicSearchActivity.this.topicAdapter.setKeyword(TopicSearchActivity.this.searchKeyword);
                }
                if (!TextUtils.isEmpty(TopicSearchActivity.this.searchKeyword)) {
                    // The loading state is ended by showSearchIcon in showSearchResults.
                    TopicSearchActivity.this.searchView.showLoading();
                    ((TopicSearchPresenter) TopicSearchActivity.this.presenter).searchTopics(TopicSearchActivity.this.searchKeyword);
                    return;
                }
                // Clearing the text brings back the category column that showSearchResults hid.
                TopicSearchActivity.this.topicCategoryContainer.setVisibility(View.VISIBLE);
                TopicSearchActivity topicSearchActivity = TopicSearchActivity.this;
                // updateCategoryStyles ends with showTopics(null), which puts the cached or
                // freshly requested list for the current category back in place of the search
                // results.
                topicSearchActivity.updateCategoryStyles(Integer.valueOf(topicSearchActivity.selectedCategoryId));
            }
        }
    };

    @Override
    public Presenter createPresenter() {
        return createTopicSearchPresenter();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cmy_hash_tag_search_activity);
        ButterKnife.bind(this);
        // The literal is the receiver of equals, so a missing extra gives false rather than an
        // exception.
        this.fromMoreTopic = "source_more_topic".equals(getIntent().getStringExtra("extra_source"));
        if (this.fromMoreTopic) {
            EventManager.getInstance().report(new TrackEvent(3600, 3));
        } else {
            EventFacade.report(new TrackEvent(3600, 0));
        }
        initActionBar();
        initViews();
    }

    private void initActionBar() {
        // The layout's own back view and title act as the action bar instead.
        getSupportActionBar().hide();
        View backView = findViewById(R.id.rl_action_back);
        TextView titleView = (TextView) findViewById(R.id.tv_action_bar_title_1);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The back view behaves like the system back button.
                TopicSearchActivity.this.onBackClick(view);
            }
        });
        if (this.fromMoreTopic) {
            titleView.setText(R.string.topic_square);
        } else {
            titleView.setText(R.string.add_topic);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void initViews() {
        // The source string passed here matches the one used for the recommend header adapter, so
        // both adapters get the same source for this launch.
        this.topicAdapter = new TopicAdapter(this, this.fromMoreTopic ? "source_more_topic" : "source_write_status");
        this.topicAdapter.setHighlight(true);
        this.listView.setAdapter(this.topicAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView parent, View view, int position, long id) {
                TopicSearchActivity.this.onTopicItemClick(parent, view, position, id);
            }
        });
        this.topicContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return TopicSearchActivity.this.onTopicContainerTouch(view, motionEvent);
            }
        });
        this.searchView.initInputListeners();
        this.searchView.setHintText(getString(R.string.search_hash_tag));
        this.searchView.setWatcher(this.searchWatcher);
        this.searchView.setupViews(this);
    }

    private void onTopicItemClick(AdapterView parent, View view, int position, long id) {
        // List positions count header rows, so the header count is subtracted; with the recommend
        // header present, position 1 maps to topic 0, and a tap on the header gives -1 and is
        // ignored.
        int topicIndex = position - this.listView.getHeaderViewsCount();
        if (topicIndex > -1) {
            onTopicSelected((Topic) this.topicAdapter.getItems().get(topicIndex));
        }
    }

    private boolean onTopicContainerTouch(View view, MotionEvent motionEvent) {
        hideKeyboard();
        // Returning false lets the touch continue to the list after the keyboard is hidden.
        return false;
    }

    /**
     * A null list becomes a list holding only the recommended entry. Otherwise that entry is
     * inserted at index 0 of the given list itself, so the caller's list and categories share it.
     */
    public void showCategories(ArrayList<TopicCategory> categoryList) {
        this.topicCategoryList.removeAllViews();
        if (categoryList == null) {
            categoryList = new ArrayList<>();
        }
        // the recommended category always comes first
        categoryList.add(0, new TopicCategory(0, "推荐"));
        this.topicCategoryList.removeAllViews();
        for (int i = 0; i < categoryList.size(); i++) {
            TopicCategory topicCategory = categoryList.get(i);
            TextView categoryView = (TextView) LayoutInflater.from(this).inflate(R.layout.topic_category_item, (ViewGroup) null, true);
            // Each row has a fixed height of 40dp converted to pixels.
            categoryView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(40.0f)));
            categoryView.setText(topicCategory.getName());
            // The Integer id tag is what onCategoryClick reads and what updateCategoryStyles
            // compares with equals.
            categoryView.setTag(Integer.valueOf(topicCategory.getId()));
            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TopicSearchActivity.this.onCategoryClick(view);
                }
            });
            this.topicCategoryList.addView(categoryView);
        }
        // categories is assigned only after this call, so the showTopics run it triggers still
        // sees the previous value, which is null the first time, and skips setCategory.
        updateCategoryStyles(Integer.valueOf(this.selectedCategoryId));
        this.categories = categoryList;
    }

    private void onCategoryClick(View view) {
        int categoryId = ((Integer) view.getTag()).intValue();
        // Tapping the category already selected does nothing, so it does not reload or restyle.
        if (categoryId != this.selectedCategoryId) {
            this.selectedCategoryId = categoryId;
            updateCategoryStyles(view.getTag());
        }
    }

    /**
     * selectedTag is matched against each row tag with equals, so it must be an Integer id; anything else
     * leaves every row unhighlighted. Always ends by showing topics for selectedCategoryId.
     */
    private void updateCategoryStyles(Object selectedTag) {
        int childCount = this.topicCategoryList.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView categoryView = (TextView) this.topicCategoryList.getChildAt(i);
            // Every row is first reset to the normal style so that only the matching row ends up
            // bold.
            categoryView.setTypeface(null, Typeface.NORMAL);
            categoryView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, this));
            categoryView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_topic_category_bg_color, this));
            if (categoryView.getTag().equals(selectedTag)) {
                categoryView.setTypeface(null, Typeface.BOLD);
                categoryView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, this));
                categoryView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_bg_color, this));
            }
        }
        // Passing null makes showTopics use the cache for the selected id or ask the presenter for
        // it.
        showTopics((ArrayList<Topic>) null);
    }

    /**
     * Only the first call builds the header; later calls just make it visible and ignore
     * pagedList.
     */
    public void showRecommendHeader(final PagedList<Topic> pagedList) {
        if (this.recommendHeader != null) {
            this.recommendHeader.setVisibility(View.VISIBLE);
            return;
        }
        this.recommendHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.cmy_recommend_topic_list_header, (ViewGroup) null, true);
        // With a null or empty list the header is still added, but the recent-topic container is
        // left as the layout defines it.
        if (pagedList.getList() != null && pagedList.getList().size() > 0) {
            this.recommendHeader.findViewById(R.id.recent_topic_container).setVisibility(View.VISIBLE);
            ViewGroup recentTopicList = (ViewGroup) this.recommendHeader.findViewById(R.id.recent_topic_list);
            TopicAdapter topicAdapter = new TopicAdapter(this, this.fromMoreTopic ? "source_more_topic" : "source_write_status");
            topicAdapter.setItems(new ArrayList<>(pagedList.getList()));
            for (int i = 0; i < pagedList.getList().size(); i++) {
                // A separate adapter renders each row through getView, and the rows are added
                // straight into the header's container rather than through a list, so each gets
                // its own click listener.
                View topicView = topicAdapter.getView(i, null, recentTopicList);
                // The index is copied into a final local so each listener looks up its own topic
                // in pagedList.
                final int position = i;
                topicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clickedView) {
                        TopicSearchActivity.this.onRecommendTopicClick(pagedList, position, clickedView);
                    }
                });
                recentTopicList.addView(topicView);
            }
        }
        this.listView.addHeaderView(this.recommendHeader);
    }

    private void onRecommendTopicClick(PagedList pagedList, int position, View view) {
        onTopicSelected((Topic) pagedList.getList().get(position));
    }

    public void showTopics(ArrayList<Topic> topics) {
        if (this.recommendHeader != null) {
            // The recommend header belongs only to category 0; checking the header count first
            // keeps it from being added twice.
            if (this.selectedCategoryId == 0) {
                if (this.listView.getHeaderViewsCount() == 0) {
                    this.listView.addHeaderView(this.recommendHeader);
                }
            } else {
                this.listView.removeHeaderView(this.recommendHeader);
            }
        }
        // without new data, use the cached topics of the category or request them
        if (topics == null) {
            // get is called with an int, which autoboxes to the same Integer key that put uses.
            if (this.topicCacheByCategory.get(this.selectedCategoryId) != null) {
                this.topicAdapter.setItems(this.topicCacheByCategory.get(Integer.valueOf(this.selectedCategoryId)));
            } else if (this.selectedCategoryId == 0) {
                ((TopicSearchPresenter) this.presenter).loadData();
            } else {
                ((TopicSearchPresenter) this.presenter).loadTopicsByCategory(this.selectedCategoryId);
            }
        } else {
            // New topics are stored under the id selected when they arrive, so a reply must match
            // the category that is still selected.
            this.topicCacheByCategory.put(this.selectedCategoryId, topics);
            this.topicAdapter.setItems(topics);
        }
        // setCategory runs only when categories is loaded and contains the selected id.
        if (this.categories != null) {
            TopicCategory selectedCategory = findCategory(this.selectedCategoryId);
            if (selectedCategory != null) {
                this.topicAdapter.setCategory(selectedCategory);
            }
        }
        this.topicAdapter.notifyDataSetChanged();
    }

    private void onTopicSelected(Topic topic) {
        if (this.fromMoreTopic) {
            Intent intent = new Intent(this, TopicWordActivity.class);
            intent.putExtra("extra_tag", topic.getTag());
            startActivity(intent);
            TrackEvent trackEvent = new TrackEvent(3600, 4);
            // The pattern strips one pair of surrounding hashes, so "#abc#" becomes "abc"; a tag
            // without both hashes is reported unchanged.
            trackEvent.addProperty("topic_name", topic.getTag().replaceAll("^#(.+)#$", "$1"));
            // findCategory is called twice here; both calls return the same entry because nothing
            // changes between them.
            if (this.categories != null && findCategory(this.selectedCategoryId) != null) {
                trackEvent.addProperty("tabname", findCategory(this.selectedCategoryId).getName());
            }
            EventFacade.report(trackEvent);
            return;
        }
        Intent resultIntent = new Intent();
        String tag = topic.getTag();
        // A plain tag gets hashes added, so "abc" becomes "#abc#"; a tag that already starts with
        // "#" is returned unchanged.
        if (!tag.startsWith("#")) {
            tag = String.format(Locale.CHINA, "#%s#", tag);
        }
        resultIntent.putExtra("result_keyword", tag);
        // The caller's flag is passed back as it was received, with false when it is absent.
        resultIntent.putExtra("extra_has_input_first_char", getIntent().getBooleanExtra("extra_has_input_first_char", false));
        setResult(RESULT_OK, resultIntent);
        finish();
        // finish only schedules the close, so the event below is still reported.
        TrackEvent selectEvent = new TrackEvent(3600, 1);
        selectEvent.addProperty("topic_name", topic.getTag());
        EventFacade.report(selectEvent);
    }

    private TopicCategory findCategory(int id) {
        // Returns the first category with a matching id, or null. Callers check that categories is
        // non-null before calling.
        for (TopicCategory category : this.categories) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    private void hideKeyboard() {
        EditText inputView = this.searchView.getInputView();
        // The keyboard is hidden and focus cleared only when the input has focus, so touches on
        // the list do nothing otherwise.
        if (inputView.isFocused()) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            inputView.clearFocus();
        }
    }

    public void showSearchResults(List<SearchTopic> results, String keyword) {
        // The search icon is restored for every reply, even one that is discarded.
        this.searchView.showSearchIcon();
        String currentKeyword = this.searchKeyword;
        // Replies for an old keyword are dropped: typing "ab" then "abc" means the "ab" reply
        // changes only the icon.
        if (currentKeyword != null && currentKeyword.equals(keyword)) {
            this.topicCategoryContainer.setVisibility(View.GONE);
            // Any header present is taken to be the recommend header and removed while results are
            // shown.
            if (this.listView.getHeaderViewsCount() > 0) {
                this.listView.removeHeaderView(this.recommendHeader);
            }
            ArrayList<Topic> topics = new ArrayList<>();
            int i = 0;
            boolean exactMatch = false;
            while (i < results.size()) {
                SearchTopic searchTopic = results.get(i);
                Topic topic = new Topic();
                // Result names are wrapped as "#name#", so onTopicSelected passes them through as
                // they are.
                topic.setTag(String.format(Locale.CHINA, "#%s#", searchTopic.getName()));
                topic.setStatusCount(searchTopic.getCount());
                topic.setImageUrl(searchTopic.getImageUrl());
                topics.add(topic);
                if (!exactMatch) {
                    // Once any name equals the keyword exactly (case-sensitive), exactMatch stays true.
                    exactMatch = this.searchKeyword.equals(searchTopic.getName());
                }
                i++;
            }
            // offer the typed keyword as a new topic when no result matches it exactly
            if (!exactMatch) {
                Topic newTopic = new Topic();
                // The raw keyword is stored without hashes; onTopicSelected wraps it, so "abc" is
                // returned as "#abc#".
                newTopic.setTag(keyword);
                newTopic.setNew(true);
                topics.add(0, newTopic);
            }
            // Search results replace the adapter items without touching the category cache.
            this.topicAdapter.setItems(topics);
            this.topicAdapter.notifyDataSetChanged();
        }
    }

    public TopicSearchPresenter createTopicSearchPresenter() {
        return new TopicSearchPresenter(this);
    }

    @Override
    protected void applyMethodProviderTheme() {
        // In night mode the night theme replaces the base class's theme choice.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The soft keyboard is shown each time the activity resumes, not only on first launch.
        KeyboardUtils.showSoftInput(this.searchView.getInputView());
    }
}
