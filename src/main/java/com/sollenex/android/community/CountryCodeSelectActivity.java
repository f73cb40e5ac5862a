/*
 * Lets the user pick a country and returns its name and code to the caller as an activity result.
 * Entries are read from a JSON asset, sorted, and grouped in a TreeMap by the first letter of
 * pyName, while names listed in a comma-separated string resource are moved into one leading
 * section. The sections feed an AlphabetIndexAdapter behind the list. Typing in the search view
 * filters that adapter, and tapping a country sets RESULT_OK with two extras and finishes.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.model.CountryCode;
import com.sollenex.android.common.model.parser.CountryCodeParser;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.model.IAlphabetSortable;
import com.sollenex.android.model.parser.GroupParser;
import com.sollenex.android.view.adapter.AlphabetIndexAdapter;
import com.sollenex.temp.AppBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;

public class CountryCodeSelectActivity extends AppBaseActivity {

    @BindView(R.id.search_view) SNBSearchView searchView;
    @BindView(R.id.country_code_list) ListView countryCodeList;

    private AlphabetIndexAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmy_country_code_select);
        // Binding must run after setContentView so the annotated views exist in the inflated
        // layout.
        ButterKnife.bind(this);
        getSupportActionBar().hide();
        initViews();
    }

    private void initViews() {

        searchView.setHintText(getString(R.string.search_country_hint));
        searchView.setShowClose(true);
        searchView.setWatcher(searchWatcher);
        searchView.setupViews(this);

        ArrayList<CountryCode> countryCodes = loadCountryCodes();
        // Sorting first means each letter's list is filled in the order CountryCode's compareTo
        // defines, since items are only appended.
        Collections.sort(countryCodes);
        List<String> initialList = new ArrayList<>();
        String[] frequentlyUsedCountries = getString(R.string.frequently_used_country).split(",");
        // There is one slot per configured name, so the leading section follows the order of the
        // string resource rather than the sort. A name that matches no country leaves its slot
        // null.
        IAlphabetSortable[] frequentlyUsed = new IAlphabetSortable[frequentlyUsedCountries.length];
        // TreeMap keeps the letter groups in ascending String order, so "B" is shown before "C"
        // whatever order the countries arrive in.
        Map<String, List<IAlphabetSortable>> map = new TreeMap<>();

        for (int i = 0; i < countryCodes.size(); i++) {
            CountryCode countryCode = countryCodes.get(i);
            // Locale.US keeps the upper-casing independent of the device locale; for example, a
            // pyName starting with "a" is filed under "A".
            String initial = countryCode.pyName.substring(0, 1).toUpperCase(Locale.US);
            if (!initialList.contains(initial)) {
                initialList.add(initial);
            }
            List<IAlphabetSortable> arrays;
            if (!map.containsKey(initial)) {
                arrays = new ArrayList<>();
                map.put(initial, arrays);
            } else {
                arrays = map.get(initial);
            }

            // Frequently used countries go into the leading section instead of their letter group
            boolean itemFound = false;
            // The match is exact equality on cnName, and a country fills the first slot whose
            // configured name it equals.
            for (int j = 0; j < frequentlyUsed.length; j++) {
                if (countryCode.cnName.equals(frequentlyUsedCountries[j])) {
                    itemFound = true;
                    frequentlyUsed[j] = countryCode;
                    break;
                }
            }
            if (!itemFound) {
                arrays.add(countryCode);
            }
        }
        List<Pair<String, List<IAlphabetSortable>>> content = new ArrayList<Pair<String, List<IAlphabetSortable>>>();
        // The leading section is added before the loop over the map, so it always comes ahead of
        // every letter group.
        content.add(Pair.create("常用", Arrays.asList(frequentlyUsed)));
        for (Map.Entry<String, List<IAlphabetSortable>> entry : map.entrySet()) {
            String initial = entry.getKey();
            List<IAlphabetSortable> list = entry.getValue();
            content.add(Pair.create(initial, list));
        }
        adapter = new AlphabetIndexAdapter(this, content);

        countryCodeList.setAdapter(adapter);
        countryCodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows for which the adapter returns null are ignored, and the activity stays
                // open.
                CountryCode countryCode = (CountryCode) adapter.getItem(position);
                if (countryCode == null) {
                    return;
                }
                Intent intent = new Intent();
                // The caller reads the chosen name from "extra_country_name" and the code from
                // "extra_country_code".
                intent.putExtra("extra_country_name", countryCode.cnName);
                intent.putExtra("extra_country_code", countryCode.code);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Each change passes the whole current text to the adapter's filter. The adapter is created in
     * initViews during onCreate, before the user can type.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            adapter.getFilter().filter(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private ArrayList<CountryCode> loadCountryCodes() {
        // Try-with-resources closes the asset stream on both success and exception.
        try (InputStream is = getAssets().open("country_code")) {
            int size = 0;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            // Copies up to 512 bytes at a time until read returns -1 at end of stream, so the
            // asset can be of any length.
            while ((size = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, size);
            }

            byte[] staffData = outStream.toByteArray();
            // The bytes are decoded as UTF-8 and parsed as a JSON array. GroupParser, wrapping
            // CountryCodeParser, turns each element into a CountryCode.
            String staffJsonString = new String(staffData, "UTF-8");
            return new GroupParser(new CountryCodeParser()).parse(new JSONArray(staffJsonString));

        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
            return null;
        }
    }

    @Override
    protected void applyMethodProviderTheme() {
        boolean isNight = AppEngine.getInstance().isNightMode();
        if (isNight) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
