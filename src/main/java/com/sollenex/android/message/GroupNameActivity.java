/*
 * Lets the user rename an IM group. The group arrives as a parcelable extra, and its current name
 * is prefilled and selected. A check-mark toolbar action sends the new name to the server. A
 * non-null reply drops the old group from TalkManager, returns the updated group to the caller as
 * the activity result, closes the screen and announces the change with a local broadcast. Errors
 * show as a toast, and night mode picks a night theme.
 */
package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.core.view.MenuItemCompat;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.BroadcastHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

public class GroupNameActivity extends AppBaseActivity {

    private IMGroup group;
    private EditText nameEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_group_name);
		setTitle("修改群名");

		nameEdit = (EditText) findViewById(R.id.im_name_group_text);

		// The key 'extra_org' is reused for the result, so the caller reads the updated group back
		// under the key it sent.
		group = getIntent().getParcelableExtra("extra_org");
		nameEdit.setText(group.getName());
		// Select-all plus focus lets the first keystroke replace the whole old name.
		nameEdit.setSelectAllOnFocus(true);
		nameEdit.requestFocus();
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is the id matched in onOptionsItemSelected; the item always shows as an icon
		// rather than in the overflow.
		MenuItem doneItem = menu.add(Menu.NONE, Menu.FIRST, 0, "done");
		doneItem.setIcon(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_check, this));
		MenuItemCompat.setShowAsAction(doneItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			// Trim is used only for this check. A blank or all-space name sends no request and
			// gives no feedback, while a name such as ' abc ' is sent with its spaces.
			if (!nameEdit.getText().toString().trim().equals("")) {
                ApiManager.getInstance();
                ApiManager.getHttpClient()
                        .updateGroupName(group.getId(),
                                nameEdit.getText().toString(),
                                new HostBoundListener<IMGroup>(GroupNameActivity.this) {

                                    @Override
                                    public void onResponse(IMGroup result) {
                                        applyGroupResult(result);
                                    }

                                    @Override
                                    public void onErrorResponse(
                                            SNBFClientException error) {
                                        ToastUtils.handleError(error);
                                    }

                                    public void applyGroupResult(IMGroup result) {
                                        // A null reply leaves the screen open with no result set.
                                        if (result == null) {
                                            return;
                                        }
                                        TalkManager.getInstance().removeGroup(
                                                result);

                                        Intent intent = new Intent();
                                        intent.putExtra(
                                                "extra_org",
                                                result);
                                        // The result is set before finish() so the caller receives
                                        // RESULT_OK together with the group.
                                        setResult(RESULT_OK, intent);

                                        finish();

                                        // This still runs after finish(), which only schedules the
                                        // close, so other screens holding the group also learn its
                                        // new name.
                                        BroadcastHelper
                                                .sendLocalBroadcast(
                                                        getBaseContext(),
                                                        "com.sollenex.android.action.updateIMGroup",
                                                        "extra_imgroup",
                                                        result);
                                    }
                                });

            }
			break;
		}
		// The done item also reaches the base class, right after its request has been started.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void applyMethodProviderTheme() {

		if (AppEngine.getInstance().isNightMode()){
			setTheme(R.style.SNB_Theme_Night);
		}else{
			super.applyMethodProviderTheme();
		}

	}

}
