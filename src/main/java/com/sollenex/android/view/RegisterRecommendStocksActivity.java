/*
 * Shows recommended stocks for three markets during registration and lets the user mark stocks to
 * follow, one by one, per market section, or through a keyword search. A background
 * DataRequestTask fetches the recommendations, and onRequestDataComplete then builds one
 * StockListAdapter section and one header map per market. nextStep gathers every marked stock from
 * the sections and posts them in the background. intentToNext then picks the next screen from how
 * the user registered. nothingAttention collects along the way whether anything was followed.
 */
package com.sollenex.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.client.DataRequest;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.Stock;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.view.adapter.BaseGroupAdapter;
import com.sollenex.android.view.adapter.SeparatedListAdapter;
import com.sollenex.android.view.adapter.StockListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐关注股票页面
 */
public class RegisterRecommendStocksActivity extends BaseActivity {

	/**
	 * Key in each header map telling whether the header's toggle currently offers "add all"
	 * (ALL_ATTENTION_STATE_ADD) or "cancel all" (ALL_ATTENTION_STATE_CANCEL).
	 */
	private static final String ALL_ATTENTION_STATE = "all_attention_state";
	private static final int ALL_ATTENTION_STATE_ADD = 0;
	private static final int ALL_ATTENTION_STATE_CANCEL = 1;
	/**
	 * Market selectors passed to addHeaderItem; they are only compared for equality.
	 */
	private static final int US_ONE_HOUR = 11;
	private static final int HUSHEN_ONE_HOUR = 22;
	private static final int HK_ONE_HOUR = 23;
	private static final int ITEM_SIZE = 5;

	/**
	 * Holds one section per market in the order hushen, us, hk; section index i matches
	 * headerItems index i because onRequestDataComplete appends a header and a section together
	 * each time.
	 */
	SeparatedListAdapter listAdapter = null;
	/**
	 * Backing list of the header SimpleAdapter, one map per market; changing a map and then
	 * calling notifyDataSetChanged on listAdapter redraws that header's label.
	 */
	private List<Map<String, Object>> headerItems = null;

	ListView autoCompleteList = null;
	/**
	 * The search request in flight, kept so that a newer keystroke can cancel it.
	 */
	DataRequest<Group<Stock>> mGetStockRequest = null;
	/**
	 * One Group object bound once to the autocomplete adapter; results are copied into it rather
	 * than replacing it, so the adapter keeps seeing the same list.
	 */
	Group<Stock> autoCompleteListData = null;
	
	/**
	 * Starts true and is set false in two cases: when marked search results are discarded, or when
	 * nextStep finds marked stocks. It is forwarded as "extra_nothing_attention".
	 */
	boolean nothingAttention = true;

	/**
	 * Extras from the previous screen; registBy picks the next screen, and phoneNumber and
	 * areaCode are passed on only on the "phone" path.
	 */
	private String registBy = null;
	private String phoneNumber = null;
	private String areaCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated views
		// pick it up.
		setTheme(R.style.Theme_Snowball_Light);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_setting_delete);

		registBy = getIntent().getStringExtra("extra_register_by");
		phoneNumber = getIntent().getStringExtra("extra_phone_number");
		areaCode = getIntent().getStringExtra("extra_area_code");

		ensureUi();
	}

	@Override
	protected void applyThemeForActionBar() {
		// 空实现，不调用父类方法
	}

	private void ensureUi() {
		setTitle("关注股票");
		
		ListView historyList = (ListView) findViewById(R.id.history_list);
		headerItems = new ArrayList<Map<String, Object>>();
		// Only the "market" key is ever put by addHeaderItem, so the "hot" and "trend" views get
		// no value from these maps.
		SimpleAdapter headerAdapter = new StockHeaderSimpleAdapter(this,
				headerItems, R.layout.register_list_recommend_stock_item, new String[] { "market", "hot", "trend" },
				new int[] { R.id.stock_market, R.id.hot_stock, R.id.stock_trend });
		listAdapter = new SeparatedListAdapter(this, headerAdapter);
		historyList.setAdapter(listAdapter);

		final EditText keyword = (EditText) findViewById(R.id.search_keyword);
		keyword.setHint(R.string.search_follow_stock_hint);
		autoCompleteList = (ListView) findViewById(R.id.autocomplete_list);
		final Button cancel_keword = (Button) findViewById(R.id.cancel_keyword);
		// The autocomplete adapter reads this same Group, so it must be filled in place and
		// followed by notifyDataSetChanged.
		autoCompleteListData = new Group<Stock>();
		StockListAdapter adapter = new StockListAdapter(this, true);
		adapter.setGroup(autoCompleteListData);
		autoCompleteList.setAdapter(adapter);
		// Both clear controls only empty the text; hiding the list and clearing the results
		// happens in afterTextChanged's empty branch.
		cancel_keword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				keyword.setText("");
			}
		});
		final ImageButton clearText = (ImageButton) findViewById(R.id.button_clear_text);
		clearText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				keyword.setText("");
			}
		});
		keyword.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Each keystroke starts a new search: typing "ab" sends "a" and then "ab", and the
				// "a" request is cancelled if it has not finished yet.
				if (s.length() > 0) {
					if (autoCompleteList.getVisibility() != View.VISIBLE) {
						autoCompleteList.setVisibility(View.VISIBLE);
						cancel_keword.setVisibility(View.VISIBLE);
					}
					if (mGetStockRequest != null && !mGetStockRequest.isDone()) {
						mGetStockRequest.cancel();
					}
					mGetStockRequest = null;
					getStocks(s.toString());
					clearText.setVisibility(View.VISIBLE);
				} else if (s.length() == 0) {
					cancel_keword.setVisibility(View.GONE);
					clearText.setVisibility(View.INVISIBLE);
					// Before the results are dropped, any result marked as followed clears
					// nothingAttention, so that choice still counts after the list is emptied.
					for (Stock m : autoCompleteListData) {
						if (m.isHasExist()) {
							nothingAttention = false;
							break;
						}
					}
					autoCompleteListData.clear();
					autoCompleteList.setVisibility(View.INVISIBLE);
				}
			}
		});

		findViewById(R.id.next_step).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nextStep();
			}
		});

		// 加载数据
		new DataRequestTask(this).execute();

		// 显示加载指示
		findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
	}

	/**
	 * 默认处理请求结果
	 */
	final void onRequestDataComplete(Map<String, Object> result, Exception reason) {
		// A null result means the background call threw and reason holds the exception; the
		// spinner is hidden here because addHeaderItem will never reach three headers.
		if (result == null) {
			findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
			ErrorHandler.handle(this, reason);
			return;
		}

		// Each market's PortFolio entries become Stock objects with only code and name; a missing
		// market key gives an empty group, but its header and section are still added.
		Group<PortFolio> hushenStocks = (Group<PortFolio>) result.get("hushen");
		Group<Stock> hushenGroup = new Group<Stock>();
		if (hushenStocks != null) {
			for (PortFolio stock : hushenStocks) {
				Stock tmp = new Stock();
				tmp.setCode(stock.getSymbol());
				tmp.setName(stock.getName());
				hushenGroup.add(tmp);
			}
		}

		Group<PortFolio> hkStocks = (Group<PortFolio>) result.get("hk");
		Group<Stock> hkGroup = new Group<Stock>();
		if (hkStocks != null) {
			for (PortFolio stock : hkStocks) {
				Stock tmp = new Stock();
				tmp.setCode(stock.getSymbol());
				tmp.setName(stock.getName());
				hkGroup.add(tmp);
			}
		}

		Group<PortFolio> usStocks = (Group<PortFolio>) result.get("us");
		Group<Stock> usGroup = new Group<Stock>();
		if (usStocks != null) {
			for (PortFolio stock : usStocks) {
				Stock tmp = new Stock();
				tmp.setCode(stock.getSymbol());
				tmp.setName(stock.getName());
				usGroup.add(tmp);
			}
		}
		
		// The order is header then section, for hushen, us, and then hk; the third addHeaderItem
		// call hides the spinner.
		StockListAdapter hushenAdapter = new StockListAdapter(this, true);
		hushenAdapter.setGroup(hushenGroup);
		addHeaderItem(HUSHEN_ONE_HOUR);
		listAdapter.addSection(hushenAdapter);

		StockListAdapter usAdapter = new StockListAdapter(this, true);
		usAdapter.setGroup(usGroup);
		addHeaderItem(US_ONE_HOUR);
		listAdapter.addSection(usAdapter);

		StockListAdapter hkAdapter = new StockListAdapter(this, true);
		hkAdapter.setGroup(hkGroup);
		addHeaderItem(HK_ONE_HOUR);
		listAdapter.addSection(hkAdapter);
	}

	/**
	 * Asks for up to 10 matches for the current user; both success and error go to
	 * onGetStocksTaskComplete on the listener's callback.
	 */
	final void getStocks(String keyword) {
		ResponseListener<Group<Stock>> cb = new ResponseListener<Group<Stock>>() {

			@Override
			public void onResponse(Group<Stock> response) {
				onGetStocksTaskComplete(response, null);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				onGetStocksTaskComplete(null, error);
			}
		};
		SnowBallClient ballClient = ((SnowBallApplication) getApplication()).getRequestManager();
		// Stored so that afterTextChanged can cancel it when the user keeps typing.
		mGetStockRequest = ballClient.searchStocks(keyword, 10, SnowBallApplication.getCurrentUserId(), cb);
	}

	/**
	 * On success the old results are replaced in place; on error they are left as they were and
	 * the exception goes to ErrorHandler.
	 */
	public void onGetStocksTaskComplete(Group<Stock> result, Exception reason) {
		if (result != null) {
			for (Stock m : autoCompleteListData) {
				if (m.isHasExist()) {
					nothingAttention = false;
					break;
				}
			}
			autoCompleteListData.clear();
			autoCompleteListData.addAll(result);
			((BaseGroupAdapter) autoCompleteList.getAdapter()).notifyDataSetChanged();
		}
		else {
			ErrorHandler.handle(this, reason);
		}
	}

	/**
	 * The parameter picks the label: any value other than HUSHEN_ONE_HOUR or HK_ONE_HOUR gets the
	 * US label. Every header starts out offering "add all".
	 */
	private void addHeaderItem(int hushen) {
		Map<String, Object> item = new HashMap<String, Object>();
		if (hushen == HUSHEN_ONE_HOUR) {
			item.put("market", getString(R.string.recommend_stock_hushen));
			item.put(ALL_ATTENTION_STATE, ALL_ATTENTION_STATE_ADD);
		} else if (hushen == HK_ONE_HOUR) {
			item.put("market", getString(R.string.recommend_stock_hk));
			item.put(ALL_ATTENTION_STATE, ALL_ATTENTION_STATE_ADD);
		} else {
			item.put("market", getString(R.string.recommend_stock_us));
			item.put(ALL_ATTENTION_STATE, ALL_ATTENTION_STATE_ADD);
		}
		headerItems.add(item);
		// 三个市场都已加载完毕
		if (headerItems.size() == 3) {
			findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the code of every stock whose hasExist flag is set across all market sections, then
	 * either submits them or moves on directly.
	 */
	final void nextStep() {
		List<Adapter> sections = listAdapter.getSections();
		final List<String> symbols = new ArrayList<String>();

		for (Adapter section : sections) {
			// The cast holds because onRequestDataComplete adds only StockListAdapter sections.
			StockListAdapter adapter = (StockListAdapter) section;
			for (int i = 0; i < adapter.getCount(); i++) {
				Stock stock = (Stock) adapter.getItem(i);
				if (stock.isHasExist()) {
					symbols.add(stock.getCode());
				}
			}
		}

		// When nothing is marked, no request is sent and nothingAttention is left as it stands.
		if (symbols.size() > 0) {
			nothingAttention = false;
			AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
				private Exception mReason = null;

				@Override
				protected Boolean doInBackground(Void... params) {
					SnowBallApplication app = (SnowBallApplication) getApplication();
					SnowBallClient client = app.getRequestManager();

					Boolean success = null;

					try {
						// For example, marking two stocks in hushen and one in hk sends three
						// codes in section order.
						String[] arr = symbols.toArray(new String[] {});
						success = client.stockService.addStocks(arr);
					} catch (Exception e) {
						mReason = e;
					}

					return success;
				}

				@Override
				protected void onPostExecute(Boolean success) {
					// Navigation happens whenever no exception was caught; on an exception the
					// user stays on this screen.
					if (mReason != null) {
						findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
						ErrorHandler.handle(RegisterRecommendStocksActivity.this, mReason);
					}
					else {
						findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
						intentToNext();
					}
				}
			};
			task.execute();
			// onPostExecute runs later on the main thread, so the spinner shown here is still
			// hidden by it afterwards.
			findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
		} else {
			intentToNext();
		}
	}

	final void intentToNext() {
		Intent intent;
		// Any value other than exactly "phone", including null, leads to the recommended-users
		// screen.
		if (!"phone".equals(registBy)) {
			intent = new Intent(this, RegisterRecommendUsersActivity.class);
			intent.putExtra("extra_nothing_attention", nothingAttention);
		} else {
			intent = new Intent(this, UploadContactsConfirmActivity.class);
			intent.putExtra("extra_nothing_attention", nothingAttention)
				.putExtra("extra_intent_which", 1)
				.putExtra("extra_phone_number", phoneNumber)
				.putExtra("extra_area_code", areaCode);
		}
		startActivity(intent);
		// The activity is finished so that Back from the next screen does not return here.
		finish();
	}

	/**
	 * Static task holding an explicit activity reference; it runs getRecommendStocks in the
	 * background and reports the result and any caught exception to onRequestDataComplete on the
	 * main thread. execute() passes no parameters, and none are read.
	 */
	static class DataRequestTask extends AsyncTask<Integer, Void, Map<String, Object>> {
		private RegisterRecommendStocksActivity mActivity = null;
		private Exception mReason;

		public DataRequestTask(RegisterRecommendStocksActivity activity) {
			mActivity = activity;
		}

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			Map<String, Object> result = null;

			try {
				SnowBallApplication app = (SnowBallApplication) mActivity.getApplication();
				SnowBallClient client = app.getRequestManager();

				result = client.stockService.getRecommendStocks();
			} catch (Exception e) {
				mReason = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (mActivity != null) {
				mActivity.onRequestDataComplete(result, mReason);
			}
		}
	}

	@Override
	public void onBackPressed() {
		EditText searchKeyword = (EditText) findViewById(R.id.search_keyword);

		// The first Back with text present only clears the search, which closes the autocomplete
		// list through the text watcher; the next Back leaves the screen.
		if ((searchKeyword != null) && (searchKeyword.getText().length() > 0)) {
			searchKeyword.setText("");
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * This sets each stock's flag to the action the header offers, so a stock that was toggled
	 * on its own before ends up matching the rest of its section.
	 */
	final void addOrCancelAttentionStocks(int index) {
		// index is the header's position and is used to pick the section as well, relying on the
		// paired order from onRequestDataComplete.
		StockListAdapter adapter = (StockListAdapter) listAdapter.getSections().get(index);
		for (int i = 0; i < adapter.getCount(); i++) {
			Stock stock = (Stock) adapter.getItem(i);
			stock.setHasExist(((Integer) headerItems.get(index).get(ALL_ATTENTION_STATE)) == ALL_ATTENTION_STATE_ADD);
		}
	}

	/**
	 * Draws each market header with its add-all or cancel-all toggle, reading and flipping the
	 * ALL_ATTENTION_STATE value held in the header map.
	 */
	class StockHeaderSimpleAdapter extends SimpleAdapter {
		public StockHeaderSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView infoText = (TextView) v.findViewById(R.id.stock_all_attention);
			infoText.setVisibility(View.VISIBLE);
			final Map<String, Object> item = (Map<String, Object>) getItem(position);
			if (((Integer)item.get(ALL_ATTENTION_STATE)) == ALL_ATTENTION_STATE_ADD) {
				infoText.setText(R.string.stock_all_attention);
				infoText.setTextColor(getResources().getColor(R.color.stock_green));
			} else {
				infoText.setText(R.string.stock_cancel_all_attention);
				infoText.setTextColor(getResources().getColor(R.color.page_indicator_color));
			}
			infoText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stocks are set from the current state before it is flipped. With ADD,
					// all stocks become followed and the header switches to CANCEL; a second click
					// unmarks all of them and switches back.
					addOrCancelAttentionStocks(position);
					if (((Integer) item.get(ALL_ATTENTION_STATE)) == ALL_ATTENTION_STATE_ADD) {
						item.put(ALL_ATTENTION_STATE, ALL_ATTENTION_STATE_CANCEL);
					} else {
						item.put(ALL_ATTENTION_STATE, ALL_ATTENTION_STATE_ADD);
					}
					// The outer adapter is refreshed so that both the header label and the stock
					// rows redraw.
					listAdapter.notifyDataSetChanged();
				}
			});
			return v;
		}
	}
}
