/*
 * Lists concept explanations for a stock in a RecyclerView. The stock and its industry codes come
 * from intent extras. When the network is up, onCreate shows a progress dialog and loadConcepts
 * asks AlgorithmApi for concept details. The "data.items" array of the response is parsed with
 * Gson, entries without explanation text are dropped, and the rest go to the adapter. showState
 * switches among the list, the empty view and the network-error view, and closes the dialog each
 * time.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.DeviceUtil;
import com.rensara.framework.base.GsonHolder;
import com.logging.core.Logger;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.ConceptListAdapter;
import com.sollenex.android.stock.model.HSF10ConceptDetail;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConceptListActivity extends BaseActivity {

	private final String tag = ConceptListActivity.class.getSimpleName();
	private StockQuote stock;
	private List<String> industryCodes;
	private PagedListController<OldPortFolio> pendingRequest = null;
	private RecyclerView recyclerView;
	private ConceptListAdapter adapter;
	private ImageView backButton;
	private TextView titleTextView;
	private View emptyView;
	private View networkErrorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concept_list);
		// 隐藏super上的ActionBar
		getSupportActionBar().hide();
		// 读取从intent中传过来的数据
		readIntentExtras();
		initViews();
		// With no network, the error view is shown and no request is sent.
		if (!DeviceUtil.isNetworkAvailable()) {
			showState(false, true);
		} else {
			showState(false, false);
			// Each callback path closes this dialog: onSuccess does so directly, and onFailure
			// does so through showState.
			showRequestingDialog();
			loadConcepts();
		}
	}

	// 用于初次加载
	private void loadConcepts() {
		// 网络层的请求
		if (stock == null || industryCodes == null) {
			// A missing stock or missing industry code list shows the empty view, and no request
			// is made.
			showState(true,false);
		} else {
			String symbol = stock.symbol;
			// All industry codes are joined with commas into one request parameter.
			String industryCode = NumberFormatUtil.join(industryCodes, ",");
			// AlgorithmApi is initialised before getApi is used.
			AlgorithmApi.init();
			AlgorithmApi.getApi().fetchConceptDetails(symbol, industryCode, new ClientCallback<JsonObject>(this) {

				@Override
				public void onSuccess(JsonObject result) {
					Logger.error(tag, result.toString());
					dismissProgressDialog();
					if (result != null) {
						try {
							JsonObject data = result.getAsJsonObject("data");
							JsonArray items = data != null ? data.getAsJsonArray("items") : null;
							// A missing data object, a missing items array and an empty array all
							// end in the empty view.
							if (items != null && items.size() > 0) {
								showState(false, false);
								// The anonymous TypeToken subclass keeps the generic type
								// List<HSF10ConceptDetail> at runtime, so Gson can build typed
								// elements rather than generic maps.
								Type listType = new TypeToken<List<HSF10ConceptDetail>>() {
								}.getType();
								List<HSF10ConceptDetail> hsf10ConceptDetails = GsonHolder.getGson().fromJson(items.toString(), listType);
								hsf10ConceptDetails = filterValidConcepts(hsf10ConceptDetails);
								if (hsf10ConceptDetails != null && hsf10ConceptDetails.size() > 0) {
									adapter.setConceptDetails(hsf10ConceptDetails);
									adapter.notifyDataSetChanged();
								}
							} else {
								showState(true,false);
							}
						} catch (JsonSyntaxException e) {
							showState(true,false);
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(SNBFClientException error) {
					// Every client failure shows the empty view, not the network-error view.
					Logger.error(tag, error.toString());
					showState(true, false);
				}
			});
		}
	
	}

	/**
	 * Keeps only details whose concept explanation is non-empty. Returns null for null or empty
	 * input, and an empty list when every entry is filtered out; the caller's size check handles
	 * both cases.
	 */
	private List<HSF10ConceptDetail> filterValidConcepts(List<HSF10ConceptDetail> hsf10ConceptDetails) {
		List<HSF10ConceptDetail> validList = null;
		if (hsf10ConceptDetails != null && hsf10ConceptDetails.size() > 0) {
			validList = new ArrayList<HSF10ConceptDetail>();
			for (int i = 0; i < hsf10ConceptDetails.size(); i++) {
				HSF10ConceptDetail detail = hsf10ConceptDetails.get(i);
				if (detail.getConceptExplain() != null && !TextUtils.isEmpty(detail.getConceptExplain())) {
					validList.add(detail);
				}
			}
		}
		return validList;
	}

	// 初始化views
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.action_back);
		titleTextView = (TextView) findViewById(R.id.action_title);
		titleTextView.setText("概念解析");
		recyclerView = (RecyclerView) findViewById(R.id.concept_recycler);
		adapter = new ConceptListAdapter(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// Vertical linear layout, so the concepts stack in a single scrolling column.
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		emptyView = findViewById(R.id.empty_data_ll);
		networkErrorView = findViewById(R.id.network_error_ll);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 获取从intent中传过来的数据
	private void readIntentExtras() {
		// A missing extra leaves its field null, which loadConcepts treats as the empty
		// state.
		if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
			// The stock is read as a Parcelable under "extra_stock".
			stock = getIntent().getParcelableExtra("extra_stock");
		}
		// 获取行业代码
		if (getIntent() != null && getIntent().hasExtra("extra_indcde")) {
			// The codes are read as a String ArrayList under "extra_indcde".
			industryCodes = getIntent().getStringArrayListExtra("extra_indcde");
		}
	}

	// 改变显示的状态
	private void showState(boolean empty, boolean error) {
		// Every state change also closes the progress dialog. The list is visible only when both
		// flags are false; for example, (true, false) shows only the empty view.
		dismissProgressDialog();
		networkErrorView.setVisibility(error ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility((empty || error) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void applyTheme() {
		if (ThemeManager.getInstance().isNightMode())
			setTheme(R.style.SNB_Theme_Night);
		else
			super.applyTheme();
	}

}
