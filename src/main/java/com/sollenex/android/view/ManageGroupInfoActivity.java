/*
 * Lets the user edit a list of groups, user groups or stock groups as chosen by an intent extra.
 * Groups load in a background task, each gets an editable row, and edits are recorded as add,
 * update or delete flags on the group records. Rows and records are linked through a view tag of
 * the form position,id rather than by list index, because removed existing groups stay in the
 * record list flagged for deletion while their rows go away. Saving checks names, posts the
 * changes in a background task, and after a successful save the destroy step caches or broadcasts
 * the kept groups. Pressing back with pending flags first asks whether to save.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sollenex.android.R;
import com.sollenex.android.model.BaseGroupInfo;
import com.sollenex.android.model.Group;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageGroupInfoActivity extends BaseActivity {

    /**
     * Intent extra naming the group type; when it is absent onCreate finishes the activity.
     */
    public static final String GROUP_TYPE_EXTRA = "group_type_extra";
    public static final int GROUP_TYPE_USER = 1;
    public static final int GROUP_TYPE_STOCK = 2;

    private static final int MENU_ITEM_COMPLETE = 1;
    Context mContext;
    private LinearLayout mContainerLayout;
    private GetGroupDataTask mGetGroupDataTask;

    /**
     * Every group record, including existing groups flagged for deletion whose rows are gone; the
     * save task and onDestroy both read it.
     */
    List<BaseGroupInfo> mGroupData;
    /**
     * Row views in screen order; after each renumbering a row's index here equals the position
     * part of its tag.
     */
    List<View> mGroupViewList;

    int mGrouptype;
    private LinearLayout.LayoutParams mViewParams;

    /**
     * Set by the save task only after a successful save; onDestroy uses it to publish the kept
     * groups.
     */
    boolean datachanage;

    private PostSaveDataTask mPostSaveTask;
    ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_group);
        mContext = this;
        datachanage = false;

        Intent intent = getIntent();
        // -1 is the default returned when the extra is missing.
        mGrouptype = intent.getIntExtra(GROUP_TYPE_EXTRA, -1);
        if (mGrouptype == -1) {
            finish();
        }

        mGroupData = new ArrayList<BaseGroupInfo>();
        mGroupViewList = new ArrayList<View>();
        ensureUi();
    }

    private void ensureUi() {
        setTitle("管理分组");
        mContainerLayout = (LinearLayout) findViewById(R.id.user_group_info);
        // Shared by every row so each fills the width and sizes to its content.
        mViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.add_group_info)
                .setOnClickListener(new AddGroupClickListener(this));
        getGroupData();
    }

    private void gobackAction() {
        checkIsSave();
    }

    private void checkIsSave() {
        boolean dataChange = false;
        if (mGroupData != null) {
            for (BaseGroupInfo info : mGroupData) {
                // Any record with a pending flag counts as unsaved work, including a blank row
                // that was added and never filled in.
                if (info.mIsAdd || info.mIsDelete || info.mIsUpdate) {
                    dataChange = true;
                    break;
                }
            }
        }
        if (dataChange) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.btn_back)
                    .setMessage(R.string.txt_make_sure_save_group_info)
                    .setPositiveButton(R.string.txt_save,
                            new SaveChangesListener(this))
                    .setNegativeButton(R.string.txt_nosave,
                            new DiscardChangesListener(this))
                    .create().show();
        } else {
            this.finish();
        }
    }

    private void getGroupData() {
        // Any earlier load is cancelled first; a cancelled AsyncTask skips onPostExecute, so its
        // groups are not added a second time.
        if (mGetGroupDataTask != null) {
            mGetGroupDataTask.cancel(true);
            mGetGroupDataTask = null;
        }
        mGetGroupDataTask = new GetGroupDataTask(this);
        mGetGroupDataTask.execute();
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    /**
     * Called with mGroupData itself after loading, so index i of dataList is also index i of
     * mGroupData, which addViewToContainer relies on when it reads the id.
     */
    final void initView(List<BaseGroupInfo> dataList) {
        final int listSize = dataList.size();
        for (int i = 0; i < listSize; i++) {
            addViewToContainer(i, dataList.get(i));
        }
    }

    final void addViewToContainer(int pos, BaseGroupInfo info) {
        View item = LayoutInflater.from(this).inflate(
                R.layout.item_manage_group_info, null);
        // A null record means a blank row requested by the add button.
        final boolean isNew = (info == null ? true : false);
        // Tag is position,id, with -1 as the id of new rows; e.g. the third loaded group with id
        // 42 gets tag 2,42.
        String tag = pos + ","
                + (isNew ? "-1" : mGroupData.get(pos).mId);
        item.setTag(tag);
        if (isNew) {
            info = new BaseGroupInfo();
            info.mIsAdd = true;
            info.mName = "";
            // The new record is appended, just as its row is appended at the end of the container.
            mGroupData.add(info);
        }
        // This shared tag is how the text watcher and the removal code find the record for the
        // row.
        info.mViewTag = tag;
        // isNew is fixed when the row is built and decides whether removal drops the record or
        // flags it for deletion.
        item.findViewById(R.id.remove_item).setOnClickListener(new RemoveItemClickListener(this, item, isNew));
        final EditText editText = (EditText) item.findViewById(R.id.edit_group_name);
        editText.setText(info.mName);
        // The watcher is attached after setText, so filling in the loaded name does not mark the
        // group as updated.
        editText.addTextChangedListener(new GroupNameWatcher(this, item));
        mGroupViewList.add(item);
        mContainerLayout.addView(item, pos, mViewParams);
        if (isNew) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Opens the keyboard on the blank row so the name can be typed straight away.
            imm.showSoftInput(editText, 1);
        }
    }

    /**
     * Entry point for the rows' remove buttons; pos is the row's current index taken from its tag.
     */
    protected void removeItemView(boolean isAdd, int pos) {
        deleteGroupView(pos, isAdd);
    }

    private void deleteGroupView(int pos, boolean isAdd) {
        // pos indexes mGroupViewList, so it is only right because tags are renumbered after each
        // earlier removal.
        View view = mGroupViewList.remove(pos);
        String tag = (String) view.getTag();
        // The id part of the tag, which is -1 for rows created by the add button.
        String groupId = tag.toString().split(",")[1];
        mContainerLayout.removeView(view);

        if (isAdd) { // 如果是新增的view直接删除
            Iterator<BaseGroupInfo> sIterator = mGroupData.iterator();
            while (sIterator.hasNext()) {
                BaseGroupInfo info = sIterator.next();
                if (tag != null && tag.equals(info.mViewTag)) {
                    sIterator.remove();
                    break;
                }
            }
            chanageViewTag(pos);
            return;
        }

        // Existing groups stay in mGroupData flagged for deletion, so the change check and the
        // save see the removal; the other flags are cleared so it counts only as a delete.
        for (BaseGroupInfo info : mGroupData) {
            // Matched by id, e.g. a removed row tagged 2,42 flags the record whose id is 42.
            if (info.mId == Long.parseLong(groupId)) {
                info.mIsDelete = true;
                info.mIsAdd = false;
                info.mIsUpdate = false;
                break;
            }
        }
        chanageViewTag(pos);
    }

    /**
     * Rewrites the position part of every row tag from pos onward to the row's new index, keeps
     * the id part, and gives the record the same new tag; e.g. removing row 1 of three turns the
     * last row's tag 2,42 into 1,42.
     */
    private void chanageViewTag(int pos) {
        final int listSize = mGroupViewList.size();
        for (int i = pos; i < listSize; i++) {
            View view = mGroupViewList.get(i);
            String tag = (String) view.getTag();
            String newTag = i + "," + tag.toString().split(",")[1];
            view.setTag(i + "," + tag.toString().split(",")[1]);
            for (BaseGroupInfo info : mGroupData) {
                // The record is found by the old tag before it is replaced.
                if (tag != null && tag.equals(info.mViewTag)) {
                    info.mViewTag = newTag;
                    break;
                }
            }
        }
    }

    /**
     * Checks all names, then saves only when a record carries a pending flag; with no records or
     * no pending flags it just closes. Used by both the complete button and the save choice of the
     * back dialog.
     */
    final void saveGroupUpdateInfos() {
        boolean needUpdate = false;
        boolean sameName = false;
        if (mGroupData.size() != 0) {
            Set<String> nameStore = new HashSet<String>();
            for (BaseGroupInfo info : mGroupData) {
                // Any empty name, on any record, stops the save with a message.
                if (TextUtils.isEmpty(info.mName)) {
                    Toast.makeText(mContext, R.string.txt_group_name_isnull,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // A name counts as a repeat only if an earlier kept group used it and this group
                // is kept too, since deleted groups never enter nameStore; e.g. A, B, deleted A
                // passes, while A, B, A fails.
                if (nameStore.contains(info.mName) && !info.mIsDelete) {
                    sameName = true;
                    break;
                }
                if (!info.mIsDelete) {
                    nameStore.add(info.mName);
                }
                // Any add, update or delete flag on any record makes a save needed.
                needUpdate = info.mIsAdd ? true : needUpdate;
                needUpdate = info.mIsUpdate ? true : needUpdate;
                needUpdate = info.mIsDelete ? true : needUpdate;
            }

            if (sameName) {
                Toast.makeText(mContext, R.string.txt_group_name_has_exist,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (needUpdate) {
                postSaveData();
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    private void postSaveData() {
        // Any running save task is cancelled before a new one starts.
        cancelPostTask();
        // The dialog is built once and reused for later saves; cancelling it cancels the save
        // through CancelSaveListener.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage(getString(R.string.msg_loading));
            mDialog.setOnCancelListener(new CancelSaveListener(this));
        }
        mDialog.show();
        mPostSaveTask = new PostSaveDataTask(this);
        mPostSaveTask.execute();
    }

    final void cancelPostTask() {
        if (mPostSaveTask != null) {
            mPostSaveTask.cancel(true);
            mPostSaveTask = null;
        }
    }

    /**
     * Also runs after a successful save, because the save task finishes the activity; datachanage
     * then decides whether the kept groups are published.
     */
    @Override
    protected void onDestroy() {
        cancelPostTask();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        try {
            if (datachanage) {
                if (mGrouptype == GROUP_TYPE_USER) {
                    saveUserGroupData();
                } else {
                    // Stock groups go out as a parcelable list in a broadcast, leaving out those
                    // flagged for deletion.
                    ArrayList<BaseGroupInfo> keptStockGroups = new Group<BaseGroupInfo>();
                    for (BaseGroupInfo info : mGroupData) {
                        if (!info.mIsDelete) {
                            keptStockGroups.add(info);
                        }
                    }
                    Intent intent = new Intent(
                            "com.sollenex.android.STOCK_GROUP_CHANAGE_SUCCESS");
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("grouData", keptStockGroups);
                    intent.putExtra("groupBundleData", bundle);
                    sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            // Errors here are only printed, so the rest of the teardown still runs.
            e.printStackTrace();
        }
        for (View view : mGroupViewList) {
        }
        mGroupViewList.clear();
        mContainerLayout.removeAllViews();
        mGroupData.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the unsaved-changes check instead of closing at once.
        gobackAction();
    }

    /**
     * Caches the kept user groups as a JSON array of objects with id, name and orderId in the
     * default shared preferences, then sends a broadcast announcing the update.
     */
    private void saveUserGroupData() throws JSONException {

        JSONArray jsonArray = new JSONArray();
        for (BaseGroupInfo info : mGroupData) {
            if (!info.mIsDelete) {
                JSONObject groupJson = new JSONObject();
                groupJson.put("id", info.mId);
                groupJson.put("name", info.mName);
                groupJson.put("orderId", info.mOrderId);
                jsonArray.put(groupJson);
            }
        }
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_groups_cache_data",
                jsonArray.toString());
        // commit writes synchronously, so the cache is stored before the broadcast is sent.
        editor.commit();
        Intent intent = new Intent("intent_update_user_groups");
        sendBroadcast(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reads the theme's compose icon; getResourceId falls back to 0 if the theme does not
        // define it.
        TypedArray taDrawable = getTheme().obtainStyledAttributes(
                new int[] { R.attr.compose_menu });
        int iconRes = taDrawable.getResourceId(0, 0);
        // The TypedArray must be recycled once the resource id has been read.
        taDrawable.recycle();
        menu.add(0, MENU_ITEM_COMPLETE, 0, R.string.btn_complete)
                .setIcon(iconRes)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_COMPLETE) {
            // The complete button validates and saves directly, without the confirmation dialog
            // used on back.
            saveGroupUpdateInfos();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
