/*
 * Asks the user, after binding a phone number, whether to upload the device address book so
 * friends can be found, and carries out that choice through background requests. The int extra
 * "extra_intent_which" picks the mode: it sets the button text, turns the page into an on/off
 * switch with an unbind menu item when it is 3, and decides where goToNext and onBackPressed lead.
 * Checking the box and tapping the button reads every phone contact into contactList and uploads
 * it. On success the same list is stored locally and the shared upload flag is set to true.
 * Declining, switching off and unbinding each call the server and then store false under that
 * flag.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sollenex.android.R;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.community.AccountBindingActivity;
import com.sollenex.android.preferences.ObjectPreferences;
import com.sollenex.android.util.DeviceUtils;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.ContactTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传通讯录，向用户做确认的页面
 */
public class UploadContactsConfirmActivity extends BaseActivity {
	
	/**
	 * Intent extra key for the phone number that is shown in the confirmation text.
	 */
	public static final String EXTRA_PHONE_NUMBER = "extra_phone_number";
	
	// 传递参数，从哪进入这个页面的
	private int intentWhich = -1;
	/**
	 * Read from the intent in onCreate and used only to fill the tips text; it is null when the
	 * caller does not pass the extra.
	 */
	private String phoneNumber = null;
	
	/**
	 * Item id of the unbind action; onOptionsItemSelected matches on it, and the item is added
	 * only when intentWhich is 3.
	 */
	private static final int MENU_ITEM_UNBIND_PHONE = 0;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Tracks whether registerSuccessBr is currently registered, so it is unregistered at most
	 * once; unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean mRegisterReceiverRegistered = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate and setContentView so the layout is inflated with this
		// theme.
		setTheme(R.style.ClueTheme_snb);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_contacts_confirm);
		setTitle("查找朋友");
		
		// A missing extra gives -1, which selects the register_next button text and no navigation
		// in goToNext.
		intentWhich = getIntent().getIntExtra("extra_intent_which", -1);
		// 传入手机号参数
		phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
		
		// 设置UI
		ensureUi();
		// Assigned after ensureUi because the listeners set up there reach the tasks only on a
		// later click. Every task's onPostExecute except UnbindingPhoneTask's writes through this
		// field.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// 若来源于注册，监听注册成功，以此关闭该页面
		if (intentWhich == 1) {
			// Only the registration flow listens for this broadcast; when it arrives the page
			// closes itself.
			registerReceiver(registerSuccessBr, new IntentFilter(
					"action_regist_successed"));
			mRegisterReceiverRegistered = true;
		}
	}
	
	/**
	 * 设置UI
	 */
	private void ensureUi() {
		// 设置提示内容，说明将要上传的电话号码
		TextView tvTips = (TextView) findViewById(R.id.upload_contacts_confirm_content);
		tvTips.setText(getString(R.string.upload_contacts_confirm_content, phoneNumber));
		
		// “上传通讯录”的checkbox
		final CheckBox box = (CheckBox) findViewById(R.id.cb_upload_contacts);
		
		// 绑定点击事件
		Button btn = (Button) findViewById(R.id.btn_next);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当点击“下一步”时
				if (box.isChecked()) {
					// Checked box: read and upload the contacts; UploadContactsTask calls goToNext
					// after a successful upload.
					uploadContacts();
				} else {
					// 用户选择不能上传通讯录
					RefuseUploadContactTask refuseUploadContact = new RefuseUploadContactTask();
					// Unchecked box: tell the server that contacts are not uploaded, then store
					// false and call goToNext.
					refuseUploadContact.execute();
				}
			}
		});
		
		// 通过传递参数设置按钮文字
		if (intentWhich == -1) {
			// -1 shows register_next, 2 and 4 show confirm, and 1 and 3 keep the text from the
			// layout.
			btn.setText(getString(R.string.register_next));
		} else if (intentWhich == 4 
				|| intentWhich == 2) {
			btn.setText(getString(R.string.confirm));
		}
		
		// 设置checkbox点击事件
		if (intentWhich == 3) {
			// 页面为开启或关闭好友搜索
			// 隐藏按钮
			btn.setVisibility(View.GONE);
			// 获取上次是否开了搜索好友
			boolean isHadSearchFriend = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.shared_key_is_upload_contacts), false);
			// 默认为false
			box.setChecked(isHadSearchFriend);
			// 点击后开启或关闭通讯录搜索好友
			findViewById(R.id.find_people_switch_sf).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In switch mode the stored flag, not the layout, gives the starting state.
					// Turning off asks for confirmation first; turning on uploads straight away.
					if (box.isChecked()) {
						// 提示用户关闭后无法再找到好友
						AlertDialog.Builder message = new AlertDialog.Builder(UploadContactsConfirmActivity.this)
								.setMessage("关闭后将无法找到使用雪球的通讯录好友。确定关闭?");
						message.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel keeps the switch on.
								box.setChecked(true);
							}
						}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 关闭
								box.setChecked(false);
								DeleteContactsTask deleteContacts = new DeleteContactsTask();
								// The box is unchecked before the server call; if
								// DeleteContactsTask fails, the stored flag keeps its old value.
								deleteContacts.execute();
							}
						}).show();
					} else {
						// 开启
						box.setChecked(true);
						// Turning on runs the full upload. goToNext has no branch for 3, so the
						// page stays open after success.
						uploadContacts();
					}
				}
			});
		} else {
			// 点击直接改变checkbox的选中状态
			findViewById(R.id.find_people_switch_sf).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Outside switch mode, tapping the row only toggles the box; nothing is sent
					// until the button is pressed.
					box.setChecked(!box.isChecked());
				}
			});
		}
	}
	
	/**
	 * 上传通讯录
	 */
	final void uploadContacts() {
		// Queries every phone data row, so a contact with several numbers gives several entries.
		Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[]{
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		// The query runs on the calling thread, which is the UI thread for both click listeners
		// that call this method.
		Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
		// Replaced on each call. UploadContactsTask.onPostExecute reads this field, not the task
		// parameter, to store the uploaded list.
		contactList = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			// Loops over the original characters, and each replace removes every copy of a
			// non-digit; for example "+86 138-0000" becomes "861380000".
			for (char c : phoneNumber.toCharArray()) {
				// 去除掉不是数字的字符
				if (c < '0' || c > '9') {
					phoneNumber = phoneNumber.replace(String.valueOf(c), "");
				}
			}
			// Built by hand as JSON text. The name is escaped by JSONObject.quote, and the phone
			// needs no escaping because only digits remain, e.g. {"name" : "Ann", "phone":
			// "861380000"}.
			String str = "{\"name\" : " + JSONObject.quote(contactName) + "," + "\"phone\": \"" + phoneNumber + "\"}";
			// Skips exact duplicates, meaning the same name with the same cleaned number.
			if (!contactList.contains(str)) {
				contactList.add(str);
			}
		}
		cursor.close();
		// 发送请求
		UploadContactsTask uploadContacts = new UploadContactsTask();
		// The list reaches doInBackground as params[0].
		uploadContacts.execute(contactList);
	}
	
	List<String> contactList = null;
	SharedPreferences mSharedPreferences = null;
	/**
	 * 上传通讯录请求
	 */
	class UploadContactsTask extends AsyncTask<List<String>, Void, Boolean> {
		/**
		 * Set on the worker thread when the request throws and read in onPostExecute on the UI
		 * thread, which then takes the error path instead of using the result.
		 */
		private Exception mReason = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.handling_transaction));
		}
		
		@Override
		protected Boolean doInBackground(List<String>... params) {
			Boolean ret = null;
			SnowBallClient requestManager = ((SnowBallApplication) getApplication()).getRequestManager();
			// The stored "device_id" wins. DeviceUtils.getDeviceId is still evaluated on every
			// call, because Java computes the default argument first.
			String clientId = PreferenceManager.getDefaultSharedPreferences(UploadContactsConfirmActivity.this).getString("device_id", DeviceUtils.getDeviceId(UploadContactsConfirmActivity.this));
			try {
				// 发送请求
				ret = requestManager.uploadContacts(clientId, params[0]);
			} catch (Exception e) {
				mReason = e;
			}
			// Stays null when the request threw.
			return ret;
		}
		
		protected void onPostExecute(Boolean result) {
			if (mReason != null) {
				ErrorHandler.handle(UploadContactsConfirmActivity.this, mReason);
			} else if (result) {
				try {
					if (contactList != null && contactList.size() > 0) {
						List<Map<String, String>> contactList2 = new ArrayList<Map<String, String>>();
						for (String str : contactList) {
							// Parses back each string built in uploadContacts. A JSONException
							// stops the loop and nothing is stored, but the flag is still set and
							// goToNext still runs.
							JSONObject jo = new JSONObject(str);
							String name = jo.getString("name");
							String phone = jo.getString("phone");
							// Both fields pass through ContactTextUtils.encode before being kept
							// as name/phone maps under the key "contacts".
							name = ContactTextUtils.encode(name);
							phone = ContactTextUtils.encode(phone);
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", name);
							map.put("phone", phone);
							contactList2.add(map);
						}
						// 储存此次上传的联系人列表
						ObjectPreferences.putList(mSharedPreferences, contactList2, "contacts");
					}
				} catch (JSONException e) {
					ErrorHandler.handle(UploadContactsConfirmActivity.this, e);
				}
				// 存储是否开启个人搜索状态
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// This is the same key that switch mode reads in ensureUi to set the box.
				editor.putBoolean(getString(R.string.shared_key_is_upload_contacts), true);
				editor.commit();
				
				goToNext();
			}
			// Runs on every path, success or error.
			dismissProgressDialog();
		}
	}
	
	/**
	 * Tells the server that contact upload is off by setting that setting to "0"; it is declared
	 * with List parameters but executed with none.
	 */
	class RefuseUploadContactTask extends AsyncTask<List<String>, Void, Boolean> {
		private Exception mReason = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.handling_transaction));
		}
		
		@Override
		protected Boolean doInBackground(List<String>... params) {
			Boolean ret = null;
			SnowBallClient requestManager = ((SnowBallApplication) getApplication())
					.getRequestManager();
			try {
				// 发送请求
				ret = requestManager.updateSettings(
						new String[] { getString(R.string.settings_update_upload_contacts_is_up) },
						new String[] { "0" });
			} catch (Exception e) {
				mReason = e;
			}
			return ret;
		}
		
		protected void onPostExecute(Boolean result) {
			// Only an exception blocks progress; any returned value, true or false, stores false
			// and calls goToNext.
			if (mReason != null) {
				ErrorHandler.handle(UploadContactsConfirmActivity.this, mReason);
			} else {
				// 存储是否开启个人搜索状态
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean(getString(R.string.shared_key_is_upload_contacts), false);
				editor.commit();
				
				goToNext();
			}
			dismissProgressDialog();
		}
	}
	
	/**
	 * 上传通讯录成功后，根据来源跳转
	 */
	final void goToNext() {
		// Source 1 opens the recommended-users page without finishing this one, which closes when
		// registerSuccessBr receives action_regist_successed. Sources -1 and 3 get no navigation.
		if (intentWhich == 1) {
			// 来自注册时绑定手机号，跳转至注册时推荐关注的用户
			boolean isNothingAttention = getIntent().getBooleanExtra("extra_nothing_attention", true);
			Intent intent = new Intent();
			intent.setClass(this, RegisterRecommendUsersActivity.class);
			intent.putExtra("extra_nothing_attention", isNothingAttention);
			startActivity(intent);
		} else if(intentWhich == 4) {
			// 退回至找人页面
			backToFindPeopleFromContactView();
		} else if(intentWhich == 2) {
			// 退回至主页
			backToHome();
		}
	}
	
	/**
	 * 注册成功，关闭当前activity
	 */
	private BroadcastReceiver registerSuccessBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver unregisters itself when it fires. It is registered only when
			// intentWhich is 1; if it has not fired, onDestroy unregisters it.
			UploadContactsConfirmActivity.this.unregisterReceiver(this);
			mRegisterReceiverRegistered = false;
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		// The receiver may already have removed itself in onReceive, so the flag decides.
		if (mRegisterReceiverRegistered) {
			unregisterReceiver(registerSuccessBr);
			mRegisterReceiverRegistered = false;
		}
		super.onDestroy();
	}
	
	/**
	 * Left empty, so this page does nothing in that base hook.
	 */
	@Override
	protected void applyThemeForActionBar() {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 手机号绑定界面添加“解绑”
		if (intentWhich == 3) {
			// Only switch mode offers unbinding, always shown in the action bar.
			menu.add(0, MENU_ITEM_UNBIND_PHONE, 0, "解绑")
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ITEM_UNBIND_PHONE) {
			// 提示用户解绑后无法再找到好友
			AlertDialog.Builder message = new AlertDialog.Builder(this)
					.setMessage("解绑后将无法用手机号登录，也无法找到使用雪球的通讯录好友。确定解绑?");
			// Cancel passes a null listener, so the dialog just closes.
			message.setNegativeButton(R.string.cancle, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UnbindingPhoneTask unbindingPhoneTask = new UnbindingPhoneTask();
						unbindingPhoneTask.execute();
					}
				}).show();
			
			// Consumes the event so the base class does not handle it.
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * 解除手机绑定请求
	 */
	class UnbindingPhoneTask extends AsyncTask<String, Void, Boolean> {
		private Exception mReason = null;
		
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean ret = null;
			SnowBallClient requestManager = ((SnowBallApplication) getApplication()).getRequestManager();
			try {
				ret = requestManager.contactsApi.unbindPhone();
			} catch (Exception e) {
				mReason = e;
			}
			return ret;
		}
		
		protected void onPostExecute(Boolean result) {
			if (mReason != null) {
				ErrorHandler.handle(UploadContactsConfirmActivity.this, mReason);
			} else {
				// Acts only on a true result; false or null leaves the flag and the page as they
				// are. This task shows no progress dialog.
				if (result != null && result) {
					// 存储是否开启个人搜索状态
					SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(UploadContactsConfirmActivity.this);
					SharedPreferences.Editor editor = shared.edit();
					editor.putBoolean(getString(R.string.shared_key_is_upload_contacts), false);
					editor.commit();
					// 提示用户已经解绑成功
					Toast.makeText(UploadContactsConfirmActivity.this, "成功取消绑定!", Toast.LENGTH_SHORT).show();
					// 后退
					onBackPressed();
				}
			}
		}
	}
	
	/**
	 * 关闭通讯录搜索好友功能
	 */
	class DeleteContactsTask extends AsyncTask<List<String>, Void, Boolean> {
		private Exception mReason = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.handling_transaction));
		}
		
		@Override
		protected Boolean doInBackground(List<String>... params) {
			Boolean ret = null;
			SnowBallClient requestManager = ((SnowBallApplication) getApplication()).getRequestManager();
			try {
				// 发送请求
				ret = requestManager.contactsApi.deleteContacts();
			} catch (Exception e) {
				mReason = e;
			}
			return ret;
		}
		
		protected void onPostExecute(Boolean result) {
			// On failure the stored flag stays as it was; on success false is stored.
			if (mReason != null) {
				ErrorHandler.handle(UploadContactsConfirmActivity.this, mReason);
			} else {
				// 存储关闭好友搜索状态
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean(getString(R.string.shared_key_is_upload_contacts), false);
				editor.commit();
			}
			dismissProgressDialog();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling runs first; the extra steps then start the page the source
		// expects, each calling finish again.
		super.onBackPressed();
		if (intentWhich == 3) {
			// 重新启动绑定设置页面，并清除其上的页面
			Intent intent = new Intent(getApplicationContext(), AccountBindingActivity.class);
			// Clears the activities above the existing binding settings page rather than stacking
			// a new one.
			intent.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
			finish();
		} else if(intentWhich == 4) {
			// 退回至找人页面
			backToFindPeopleFromContactView();
		} else if(intentWhich == 2) {
			// 退回至主页
			backToHome();
		}
	}
	
	private void backToFindPeopleFromContactView() {
		Intent intent = new Intent(getApplicationContext(), FindPeopleFromContactActivity.class);
		// 清除找人页面之上的页面并将其带到前台
		intent.setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// 再次传递已绑定手机号这个消息
		intent.putExtra("extra_had_bound_phone", true);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 返回主页
	 */
	private void backToHome(){
		Intent intent = new Intent(this, MainActivity.class);
		// Clears everything above the main page in the task before finishing this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
}
