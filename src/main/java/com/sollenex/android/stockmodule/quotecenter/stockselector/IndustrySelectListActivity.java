/*
 * Shows a sorted, letter-indexed list of industries fetched for a category and returns the ones
 * the user checked. The caller passes a tag, a category and a codes string. onCreate wires a
 * RecyclerView with sticky section headers and a side letter bar, then loads industries
 * asynchronously. The contacts list is shared by the adapter, the letter-bar callback and the
 * confirm handler, so rows appear only once showContacts fills that list and notifies the adapter.
 * Confirming returns the checked items with the tag; going back just finishes.
 */
package com.sollenex.android.stockmodule.quotecenter.stockselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.IndustriesBean;
import com.sollenex.android.stockmodule.model.stockselector.Contact;
import com.sollenex.android.stockmodule.quotecenter.stockselector.adapter.ContactAdapter;
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderDecoration;
import com.sollenex.android.stockmodule.quotecenter.widget.industry.search.CharIndexView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择行业切换列表
 */
public class IndustrySelectListActivity extends StockModuleBaseActivity implements View.OnClickListener {
    private String tag = "";
    private String codes = "";
    private String category = "";
    private RecyclerView recyclerView;
    private CharIndexView charIndexView;
    private TextView indexHint;
    private ArrayList<Contact> contacts = new ArrayList<>();
    private ContactAdapter adapter;

    /**
     * Only builds the Intent; the selection comes back solely as an activity result set in
     * onClick.
     */
    public static Intent createIntent(Context context, String tag, String category, String codes) {
        Intent intent = new Intent(context, IndustrySelectListActivity.class);
        intent.putExtra("TAG", tag);
        intent.putExtra("categoty", category);
        intent.putExtra("CODES", codes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        tag = getIntent().getStringExtra("TAG");
        codes = getIntent().getStringExtra("CODES");
        // Category is read only when the extra is present, so a missing extra leaves it as the
        // empty string rather than null before it goes into the request.
        if (getIntent().hasExtra("categoty")) {
            category = getIntent().getStringExtra("categoty");
        }
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.action_bar_right).setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_industry);
        charIndexView = findViewById(R.id.civ_industry);
        indexHint = findViewById(R.id.tv_index);
        //设置 RecyclerView 管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //显示右侧 CharIndexView
        charIndexView.setOnCharIndexChangedListener(new CharIndexView.OnCharIndexChangedListener() {
            @Override
            public void onCharChanged(char c) {
                if (adapter == null) {
                    return;
                }
                // Scans from the top and scrolls the first row whose section char matches to the
                // top of the list (offset 0); a letter with no match leaves the list where it is.
                for (int i = 0; i < contacts.size(); i++) {
                    if (adapter.getSectionChar(i) == c) {
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }

            @Override
            public void onStringChanged(String string) {
                // A null string hides the floating hint; any other value is shown in it.
                if (string == null) {
                    indexHint.setVisibility(View.INVISIBLE);
                } else {
                    indexHint.setVisibility(View.VISIBLE);
                    indexHint.setText(string);
                }
            }
        });
        //查找并设置 adapter
        adapter = new ContactAdapter(contacts);
        recyclerView.setAdapter(adapter);
        //添加自定义 ItemDecoration
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
        loadIndustries(category);
    }

    private void loadIndustries(String category) {
        StockModuleManager.getInstance().getBasicApi()
                .getScreenerIndustries(category, new ResponseListener() {

                    @Override
                    public void onResponse(Object responseData) {
                        // The listener hands back Object, cast here to IndustriesBean; a null bean
                        // or a null industries list leaves the screen empty.
                        IndustriesBean bean = (IndustriesBean) responseData;
                        handleIndustries(bean);
                    }

                    public void handleIndustries(IndustriesBean bean) {
                        if (bean == null || bean.getIndustries() == null) {
                            return;
                        }
                        showContacts(bean.getIndustries());
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException ex) {
                        ErrorNotifier.showError(ex, true);
                    }
                });
    }

    private void showContacts(List<Contact> originContacts) {
        // Appends to whatever contacts already holds, then sorts by Contact's own ordering so the
        // letter bar and sticky headers follow the sorted order.
        contacts.addAll(originContacts);
        //排序
        Collections.sort(contacts);
        //遍历获取所有的 char
        StringBuilder chars = new StringBuilder();
        for (Contact contact : contacts) {
            // Preselection is a substring test on the codes string: with codes "A01,B02", a
            // contact whose encode is "B02" starts checked.
            if (!TextUtils.isEmpty(codes) && codes.contains(contact.getEncode())) {
                contact.setCheck(true);
            }
            // Builds the letter bar from the upper-cased first pinyin letter, each letter once, in
            // the order first met; pinyins "bank", "baoxian", "dianzi" give "BD". Each pinyin must
            // be non-empty or charAt(0) throws.
            char c = contact.getPinyin().toUpperCase().charAt(0);
            if (!chars.toString().contains(String.valueOf(c))) {
                chars.append(c);
            }
        }
        //添加到 CharIndexView 中
        charIndexView.setCHARS(chars.toString().toCharArray());
        //更新数据
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_back) {
            finish();
        } else if (id == R.id.action_bar_right) {
            Intent intent = new Intent();
            if (contacts != null && contacts.size() > 0) {
                ArrayList<Contact> contactArrayList = new ArrayList<>();
                for (Contact contact : contacts) {
                    if (contact.isCheck()) {
                        contactArrayList.add(contact);
                    }
                }
                intent.putExtra("contacts", contactArrayList);
            }
            intent.putExtra("tag", tag);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
