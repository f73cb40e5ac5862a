/*
 * Calls the client directly when the activity is created and prints the results to standard
 * output. It adds the same test transaction twice, then fetches page 1 of taking positions, five
 * per page, ordered by "symbolName,symbol". The other test helpers are not called from onCreate.
 */
package com.sollenex.android.view;

import android.app.Activity;
import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Transaction;

import java.util.Date;

public class TestApiActivity extends Activity {

	private SnowBallClient snowBallClient = null;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__test_api);
		
		snowBallClient = ((SnowBallApplication) getApplication()).getRequestManager();
		 
		 testAddTransaction();
		 testAddTransaction();
		
		// Exceptions from the position fetch are printed rather than rethrown, so the activity
		// still opens.
		try {
			testGetTakePosition(1, "symbolName,symbol", 1, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void testGetTakePosition(int userId, String orderBy, int page, int size) {
		// Only the size of the returned group is printed.
		int count = snowBallClient.transactionService.getTakingPositions(userId, orderBy, page, size).size();
		System.out.println(count);
	}
	
	private void testCurrentShares() {
		int current = snowBallClient.transactionService.getCurrentShares("RENN");
		System.out.println(current);
	}

	private void testDelTransactions() {
		boolean ret = snowBallClient.deleteTransactions("RENN");
		System.out.println(ret);
	}
	
	private void testHasTransactions() {
		boolean ret = snowBallClient.transactionService.hasTransactions("RENN");
		System.out.println(ret);
	}

	private void testGetTransactions() {
	}
	
	private void testAddTransaction() {
		Transaction trans = new Transaction();
		trans.setSymbol("RENN");
		trans.setType(1);
		trans.setShares(100);
		trans.setPrice(100);
		trans.setDate(new Date());
		// Each add prints its boolean result. A failure prints the stack trace and does not stop
		// the second call.
		try {
			boolean ret = snowBallClient.addTransaction(trans);
			System.out.println(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
