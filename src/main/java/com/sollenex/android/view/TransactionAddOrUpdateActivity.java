/*
 * Lets the user record a buy or sell of one stock, either as a new transaction or by editing one
 * passed in. onCreate reads the stock and the optional transaction from the intent extras and
 * picks add or update mode, and ensureUi wires the date, type, price and amount fields. The submit
 * handler validates the inputs and copies them into mTransaction. AddOrUpdateTransTask then sends
 * it through the application's SnowBallClient off the main thread. After a successful add with the
 * share box ticked, PostStatusTask posts a status built from the same fields. mTransaction is the
 * shared state: the date picker writes its date and submit writes type, price and shares.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.StockTypeClassifier;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Stock;
import com.sollenex.android.model.Transaction;
import com.sollenex.android.util.ErrorHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TransactionAddOrUpdateActivity extends BaseActivity {

	private static final int ACTION_ADD = 1;
	private static final int ACTION_UPDATE = 2;
	public static final String EXTRA_STOCK = "extra_stock";
	public static final String EXTRA_TRANS = "extra_trans";
	/**
	 * Chosen in onCreate and passed to AddOrUpdateTransTask, which treats any value other than
	 * ACTION_ADD as an update.
	 */
	int action = ACTION_ADD;

	EditText mDateInput = null;
	EditText mPriceInput = null;
	EditText mAmountInput = null;
	EditText mTypeInput = null;

	/**
	 * Edited in place by the date picker and the submit handler; in add mode it starts empty
	 * except for the symbol.
	 */
	Transaction mTransaction = null;
	Stock mStock = null;
	
	/**
	 * Used both to show an existing transaction's date and to show the date just picked.
	 */
	DateFormat formater = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.transaction_add_or_update);
		
		// EXTRA_STOCK must be present, because mStock is dereferenced for the symbol here and for
		// the title in ensureUi.
		mStock= getIntent().getParcelableExtra(EXTRA_STOCK);
		mTransaction = getIntent().getParcelableExtra(EXTRA_TRANS);
		View createAttention = findViewById(R.id.create_attention);

		if (mTransaction == null) {
			mTransaction = new Transaction();
			mTransaction.setSymbol(mStock.getCode());
			action = ACTION_ADD;
			
			// Tapping the attention row toggles the share checkbox, whose state is read after a
			// successful add to decide whether to post a status.
			createAttention.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) findViewById(R.id.share_trans);
					cb.setChecked(!cb.isChecked());
					
				}
			});
			
		} else {
			action = ACTION_UPDATE;
			// A status is only posted after an add, so the row is hidden when editing.
			createAttention.setVisibility(View.GONE);
		}

		ensureUi();
	}

	private void ensureUi() {
		setTitle(mStock.getName());

		mDateInput = (EditText) findViewById(R.id.date_input);
		mDateInput.setOnClickListener(new DatePickerOnClickListener());
		
		mTypeInput = (EditText) findViewById(R.id.type_input);
		mTypeInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The order of items matches the which index the dialog passes back, so position 0
				// is buy and 1 is sell.
				final String[] items = new String[]{getString(R.string.trans_add_buy), getString(R.string.trans_add_sell)};
				new AlertDialog.Builder(TransactionAddOrUpdateActivity.this).setTitle("选择类型")
				.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTypeInput.setText(items[which]);
					}
				}).create().show();
				
			}
		});

		mDateInput = ((EditText) findViewById(R.id.date_input));
		mPriceInput = ((EditText) findViewById(R.id.price_input));
		mAmountInput = ((EditText) findViewById(R.id.amount_input));
		// Only update mode prefills the fields; in add mode they start empty and the date stays
		// null until the picker sets it.
		if(action == ACTION_UPDATE){
			mDateInput.setText(formater.format( mTransaction.getDate()));
			mPriceInput.setText(String.valueOf(mTransaction.getPrice()));
			mPriceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Moves the cursor to the end of the prefilled value so the user can keep
					// typing after it.
					if(hasFocus){
						mPriceInput.setSelection(mPriceInput.getText().toString().length());
					}
					
				}
			});
			mAmountInput.setText(String.valueOf(mTransaction.getShares()));
			mAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						mAmountInput.setSelection(mAmountInput.getText().toString().length());
					}
				}
			});
			// 1 = buy, 2 = sell
			if(mTransaction.getType() == 1){
				mTypeInput.setText(R.string.trans_add_buy);
			}else if(mTransaction.getType() == 2){
				mTypeInput.setText(R.string.trans_add_sell);
			}
		}

		View submitBtn = findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date is checked on mTransaction rather than on the text field, because only
				// onDateSet or an existing transaction sets it.
				if (mTransaction.getDate() == null || TextUtils.isEmpty(mTypeInput.getText()) 
						|| TextUtils.isEmpty(mAmountInput.getText())
						|| TextUtils.isEmpty(mPriceInput.getText())){
					Toast.makeText(TransactionAddOrUpdateActivity.this, "信息填写不完整", Toast.LENGTH_SHORT).show();
					return;
				}
				// Text matching neither label leaves the previous type unchanged; the type is
				// written before parsing, so it is kept even if parsing then fails.
				if(getString(R.string.trans_add_buy).equals(mTypeInput.getText().toString())){
					mTransaction.setType(1);
				}else if(getString(R.string.trans_add_sell).equals(mTypeInput.getText().toString())){
					mTransaction.setType(2);
				}
				double price;
				int amount;
				// Amount must be a whole number: "1.5" makes Integer.valueOf throw and the
				// incomplete-input toast is shown; price and shares are only written once both
				// values parse.
				try {
					price = Double.valueOf(mPriceInput.getText().toString());
					amount = Integer.valueOf(mAmountInput.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(TransactionAddOrUpdateActivity.this, "信息填写不完整", Toast.LENGTH_SHORT).show();
					return;
				}
				mTransaction.setPrice(price);
				mTransaction.setShares(amount);
				new AddOrUpdateTransTask().execute(action);
			}
		});
	}

	private void createAttention() {
		new AsyncTask<Integer, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Integer... params) {
				SnowBallClient client = ((SnowBallApplication) getApplication())
						.getRequestManager();
				try {
					// Maps the classifier's market code to a watch-list group: codes 1, 2 and 4
					// share one group, 5, 6 and 3 each have their own, and any other code passes a
					// null group.
					int type = StockTypeClassifier.classify(mStock.getCode());

					// choose the watch-list group from the market type of the stock
					String group = null;
					if (type == 4
							|| type == 2
							|| type == 1) {
						group = getString(R.string.attention_group_cn);
					} else if (type == 5) {
						group = getString(R.string.attention_group_us);
					} else if (type == 6) {
						group = getString(R.string.attention_group_tw);
					} else if (type == 3) {
						group = getString(R.string.attention_group_other);
					}
					return client.addAttention(
							mStock.getCode(),group );
				} catch (Exception e) {
					// Any failure is reported only as false, and onPostExecute takes no action on
					// the result.
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {

			}

		}.execute();
	}

	private class AddOrUpdateTransTask extends AsyncTask<Integer, Void, Boolean> {

		private Exception mReason = null;

		@Override
		protected Boolean doInBackground(Integer... params) {
			SnowBallClient client = ((SnowBallApplication) getApplication())
					.getRequestManager();
			try {
				int type = params[0];
				if (type == ACTION_ADD) {
					// Returns the client's success flag; an exception instead returns null with
					// mReason set, and onPostExecute checks mReason first so that null is never
					// unboxed.
					return client.addTransaction(mTransaction);
				} else {
					return client.transactions.update(mTransaction);
				}
			} catch (Exception e) {
				mReason = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mReason != null)
				ErrorHandler.handle(TransactionAddOrUpdateActivity.this,
						mReason);
			else if (result) {
				Toast.makeText(TransactionAddOrUpdateActivity.this,
						R.string.add_success, Toast.LENGTH_SHORT).show();
				// A status is only posted for new transactions; finish then closes the screen
				// while PostStatusTask keeps running.
				if(action == ACTION_ADD){
					CheckBox cb = (CheckBox) findViewById(R.id.share_trans);
					if(cb.isChecked()){
						new PostStatusTask().execute();
					}
				}
				finish();
			} else {
				Toast.makeText(TransactionAddOrUpdateActivity.this,
						R.string.add_fail, Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class DatePickerOnClickListener implements
			DatePickerDialog.OnDateSetListener, View.OnClickListener {

		private Date initValue = null;

		public DatePickerOnClickListener() {
			initValue = null;
		}

		@Override
		public void onClick(View v) {
			// The picker opens on initValue, which is set to the current time on the first click
			// and kept for later clicks.
			if (initValue == null) {
				initValue = new Date();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(initValue);

			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dp = new DatePickerDialog(
					TransactionAddOrUpdateActivity.this, this, year,
					month, day);
			DialogInterface.OnCancelListener cancelLis = null;
			dp.setOnCancelListener(cancelLis);
			dp.show();
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// The picker's month is zero-based, as is GregorianCalendar's, so monthOfYear 2 stores
			// a March date at local midnight, which formater then shows.
			mTransaction
					.setDate((new GregorianCalendar(year, monthOfYear, dayOfMonth)).getTime());
			mDateInput.setText(formater.format(mTransaction.getDate()));
		}

	}
	
	private class PostStatusTask extends AsyncTask<Void, Void, Object> {

		private Exception mReason;

		@Override
		protected Object doInBackground(Void... param) {
			try {
				SnowBallClient client = ((SnowBallApplication) getApplication())
						.getRequestManager();
				int type = StockTypeClassifier.classify(mStock.getCode());
				// The currency sign follows the market code: 1, 2 and 4 give ￥, 5 gives HK$, and
				// every other code gives $; for example type 4 with price 12.5 puts ￥12.5 in the
				// text.
				String symbol = type == 4
						|| type == 2
						|| type == 1 ? "￥" : type == 5 ? "HK$" : "$";
				// The message is the shown date text, the sign and price, the type label, then the
				// stock name and code between $ signs; the second argument is a fixed string
				// passed as is.
				return client.postStatus( mDateInput.getText().toString()
				+ "以" + symbol +mTransaction.getPrice() +mTypeInput.getText().toString() + " $" + mStock.getName() + "("
						+ mStock.getCode() + ")$。", "S4hjLsK4Iv");
			} catch (Exception e) {
				// Failures are stored and null is returned; onPostExecute takes no action on
				// either.
				mReason = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
		}

	}

}
