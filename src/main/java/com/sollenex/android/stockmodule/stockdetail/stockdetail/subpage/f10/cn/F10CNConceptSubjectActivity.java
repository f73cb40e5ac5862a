/*
 * Hosts the concept subject list for one stock. start stores the quote under "extra_stock", and
 * onCreate reads it from the intent extras. onCreate then sets a title formatted with the quote's
 * name and, on first creation only, adds the concept subject fragment to the container.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.stock.StockQuote;

public class F10CNConceptSubjectActivity extends StockModuleBaseActivity {

    private F10CNConceptSubjectFragment conceptSubjectFragment;
    private StockQuote stockQuote;

    public static void start(Context context, StockQuote stockQuote) {
        Intent intent = new Intent(context, F10CNConceptSubjectActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concept_subject);
        if (getIntent() != null && getIntent().getExtras() != null) {
            stockQuote = getIntent().getExtras().getParcelable("extra_stock");
        }
        setTitle(String.format(getResources().getString(R.string.stock_f10_cn_concept_subject_title), stockQuote.getName()));
        // On restore the fragment manager re-adds the saved fragment itself, so
        // conceptSubjectFragment stays null in that case.
        if (savedInstanceState == null) {
            conceptSubjectFragment = F10CNConceptSubjectFragment.newInstance(stockQuote, false);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, conceptSubjectFragment).commitAllowingStateLoss();
        }
    }
}
