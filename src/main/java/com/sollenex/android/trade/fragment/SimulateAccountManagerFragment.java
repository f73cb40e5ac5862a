/*
 * Shows the user's simulated trading accounts as a list of rows, each renamed by tapping it and
 * removed through its delete icon, and adds a toolbar action that creates a new account. The list
 * is read once from TradeUtils when the view is created and kept in the accounts field. Every
 * server callback edits that field before refreshAccountList rebuilds all rows from it. Create,
 * rename and delete each open a dialog first, and the network call starts only from the dialog's
 * confirming button. Each of the three successes also calls SimulateAccountLoader.loadAccounts().
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.SimulateAccountLoader;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.temp.AppBaseFragment;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @Description: 模拟交易账户管理
 **/
public class SimulateAccountManagerFragment extends AppBaseFragment {

    /**
     * Bound in onCreateView by ButterKnife.bind; it holds one inflated row per account with 1px
     * dividers between them, and all its children are replaced on each refreshAccountList.
     */
    @BindView(R.id.account_list)
    LinearLayout accountListView;

    /**
     * Created in onCreate from the fragment's context and used by createAccountItemView;
     * onCreateView uses its own parameter instead.
     */
    private LayoutInflater inflater = null;

    /**
     * Shared by the server callbacks: createAccount appends, updateAccountName renames in place
     * and deleteAccount removes, and the rows are rebuilt from this list rather than patched one
     * by one.
     */
    private List<SimulateAccount> accounts;

    /**
     * One listener serves every row; the row's tag, set in refreshAccountList, carries the
     * SimulateAccount that the row shows.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final SimulateAccount account = (SimulateAccount) v.getTag();
            final CommonDialog.ButtonClickListener listener = new CommonDialog.ButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int action) {
                    // 2: 右侧按钮
                    if (action == 2) {
                        EditText name = (EditText) dialog.findViewById(R.id.account_name);
                        String input = name.getText().toString();
                        // An unchanged name sends no request; any other text, including an empty
                        // one, goes to the server.
                        if (!input.equals(account.getName())) {
                            updateAccountName(account.getAid(), input);
                        }
                    }
                }
            };
            // Passing the current name puts the dialog in rename mode: the field is prefilled and
            // the right button says update.
            showAccountNameDialog(getString(R.string.trade_simulate_update_account_name), account.getName(), listener).show();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, so the create action
        // would not appear.
        setHasOptionsMenu(true);
        setTitleRes(R.string.trade_simulate_account_manager);
        inflater = LayoutInflater.from(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_simulate_account_manager, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once here; after this the in-memory list, not TradeUtils, drives the rows.
        accounts = TradeUtils.getSimulateAccounts();
        refreshAccountList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The item id is the one onOptionsItemSelected matches; SHOW_AS_ACTION_ALWAYS keeps the
        // create action in the toolbar instead of the overflow menu.
        menu.add(Menu.NONE, R.id.action_right_nav_button, Menu.NONE, "创建组合")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_right_nav_button) {

            final CommonDialog.ButtonClickListener listener = new CommonDialog.ButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int action) {
                    // 2: 右侧按钮
                    if (action == 2) {
                        EditText name = (EditText) dialog.findViewById(R.id.account_name);
                        String input = name.getText().toString();
                        // The text is sent as typed, with no emptiness check here; only the length
                        // limit applied while typing in showAccountNameDialog restricts it.
                        createAccount(input);
                    }
                }
            };

            // A null name puts the dialog in create mode, with an empty field and a create button.
            showAccountNameDialog(getString(R.string.trade_simulate_create_account), null, listener).show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void refreshAccountList() {
        // Rebuilds from scratch so the rows match accounts in order. With 3 accounts the layout
        // ends with 5 children (row, divider, row, divider, row); an empty list leaves it empty.
        accountListView.removeAllViews();
        for (int index = 0; index < accounts.size(); index++) {
            SimulateAccount account = accounts.get(index);

            View itemView = createAccountItemView(account, accountListView);
            itemView.setOnClickListener(accountClickListener);
            itemView.setTag(account);
            accountListView.addView(itemView);

            // Dividers go only between rows, never after the last one.
            if (index != accounts.size() - 1) {
                accountListView.addView(createDivider());
            }

        }
    }

    /**
     * parent is passed only for layout params; attachToRoot is false, so the caller adds the row
     * itself.
     */
    private View createAccountItemView(final SimulateAccount account, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.trade_simulate_account_manager_list_item, parent, false);

        TextView accountNameView = (TextView) itemView.findViewById(R.id.account_name);
        ImageView delete = (ImageView) itemView.findViewById(R.id.delete);
        accountNameView.setText(account.getName());

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only starts from the confirm button of this dialog.
                new MaterialDialog.Builder(getContext())
                        .title("确定删除模拟盈亏组合？")
                        .content("删除后数据将不可找回")
                        .positiveText(R.string.confirm).negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (which == DialogAction.POSITIVE) {
                                    deleteAccount(account);
                                }
                            }
                        })
                        .show();
            }
        });


        return itemView;
    }

    private View createDivider() {
        View divider = new View(getContext());
        // 1 pixel high and full width, inset 16dp from the left edge.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins((int) DensityUtils.dpToPx(getContext(), 16), 0, 0, 0);
        divider.setLayoutParams(params);

        divider.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_toolbar_line_color, getActivity()));

        return divider;
    }

    /**
     * The server's reply is the new account; it is appended, so it shows as the last row.
     */
    private void createAccount(final String name) {
        ApiManager.getHttpClient().createSimulateAccount(name, new ResponseListener() {
            @Override
            public void onResponse(Object object) {
                SimulateAccount account = (SimulateAccount) object;
                accounts.add(account);
                refreshAccountList();
                SimulateAccountLoader.loadAccounts();
                ToastUtils.show(R.string.trade_simulate_create_account_success);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.show(error);
            }
        });
    }

    /**
     * Only the name returned by the server is applied locally, matched by aid. If no loaded
     * account has that aid, the list stays as it was but is still redrawn.
     */
    private void updateAccountName(final String accountId, final String name) {
        ApiManager.getHttpClient().updateSimulateAccountName(accountId, name, new ResponseListener() {

            @Override
            public void onResponse(Object object) {
                SimulateAccount account = (SimulateAccount) object;
                for (SimulateAccount a : accounts) {
                    if (account.getAid().equals(a.getAid())) {
                        a.setName(account.getName());
                        break;
                    }
                }
                refreshAccountList();
                SimulateAccountLoader.loadAccounts();
                ToastUtils.show(R.string.trade_simulate_update_account_success);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.show(error);
            }
        });
    }

    /**
     * Builds the text field in code and returns the dialog unshown; callers call show() and read
     * the text in their button listener. Both listeners find the field with
     * dialog.findViewById(R.id.account_name), so the id set here must stay in step with them or
     * create and rename both lose the input.
     */
    private CommonDialog showAccountNameDialog(String title, String text, CommonDialog.ButtonClickListener listener) {
        final EditText input = new EditText(getContext());
        input.setId(R.id.account_name);
        input.setSingleLine();
        input.setHint(R.string.trade_simulate_account_name_legal_tip);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(40));
        int horizontal = (int) DensityUtils.dpToPx(16);
        int vertical = (int) DensityUtils.dpToPx(12);
        params.setMargins(horizontal, vertical, horizontal, vertical);
        input.setLayoutParams(params);
        int padding_horizontal = (int) DensityUtils.dpToPx(10);
        int padding_vertical = (int) DensityUtils.dpToPx(8);
        input.setPadding(padding_horizontal, padding_vertical, padding_horizontal, padding_vertical);
        ViewUtils2.setBackgroundColor(input, ResourceUtil.getThemeDrawable(R.attr.attr_bg_order_edittext, getActivity()));
        input.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
        input.setHintTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level4_color, getActivity()));
        input.setTextSize(15);
        // The right button label follows the mode: update when a current name is given, create
        // when text is null.
        CommonDialog dialog = CommonDialog.create(getActivity(), listener)
                .setDialogTitle(title)
                .addContent(input)
                .setLeftButton(getString(R.string.cancel))
                .setRightButton(text != null ? getString(R.string.trade_simulate_update) : getString(R.string.create));
        // Registered before the prefill below, so setText(text) runs through this check too.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The limit is a visual length above 8 as computed by TextEllipsisUtils. When an
                // edit at position start crosses it, the text is cut to its first start
                // characters, which drops the inserted characters and anything after them, and the
                // cursor moves to the cut. The setText call re-enters this method with the shorter
                // text.
                if (TextEllipsisUtils.visualLength(s.toString()) > 8) {
                    ToastUtils.show(R.string.trade_simulate_account_name_too_long);
                    input.setText(((EditText) input).getText().toString().substring(0, start));
                    input.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (text != null) {
            input.setText(text);
            // Cursor at the end so typing extends the existing name.
            input.setSelection(text.length());
        }

        // Asks for the soft keyboard to show when the dialog window appears, so the user can type
        // at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    private void deleteAccount(final SimulateAccount account) {
        ApiManager.getHttpClient().deleteSimulateAccount(account.getAid(), new ResponseListener() {
            @Override
            public void onResponse(Object object) {
                // Removes by equality with the row's own object; the reduced list is then saved
                // through TradeUtils.
                accounts.remove(account);
                TradeUtils.saveSimulateAccounts(accounts);
                // The rows and MainActivity need the screen, which the user may have left.
                if (isAlive()) {
                    refreshAccountList();
                }
                SimulateAccountLoader.loadAccounts();
                // With the last account gone, MainActivity is started with extra_notification 10
                // and FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above an existing
                // MainActivity instance in the task.
                if (accounts.size() == 0 && isAlive()) {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("extra_notification", 10);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                ToastUtils.show(R.string.delete_sccuess);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.show(error);
            }
        });
    }
}
