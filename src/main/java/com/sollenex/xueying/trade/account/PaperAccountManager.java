/*
 * Keeps the list of PaperAccount entries and the current one. The list is stored as JSON in
 * account storage and the current account id in trade storage. The singleton's constructor loads
 * both. fetchAccountList replaces the list from the server, putting FIXED entries before MATCH,
 * saves it and sends a local broadcast. fetchAccountDetail adds the returned account, makes it
 * current and then refreshes the list. getCurrentAccount uses this stored state only for the
 * com.sollenex.android package.
 */
package com.sollenex.xueying.trade.account;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.xueying.trade.account.model.PaperAccount;
import com.sollenex.xueying.trade.dispatch.TradeRemoteApi;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 模拟账户管理器
 */
public class PaperAccountManager {

    private static final String KEY_PAPER_TRADE_ACCOUNT_LIST = "paper_trade_account_list";
    private static final String KEY_CURRENT_PAPER_TRADE_ACCOUNT_ID = "current_paper_trade_account_id";
    private static final String ACTION_PAPER_ACCOUNT_LIST_UPDATED = "action_paper_account_list_updated";

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    private static class Holder {
        private static final PaperAccountManager INSTANCE = new PaperAccountManager();
    }

    public static PaperAccountManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Replaced as a whole by loadAccounts and saveAccounts, and extended in place by addAccount.
     */
    private List<PaperAccount> accounts;
    private PaperAccount currentAccount;

    private PaperAccountManager() {
        this.accounts = new ArrayList<>();
        this.currentAccount = null;

        loadAccounts();
    }

    private void loadAccounts() {
        try {
            // 加载模拟账户信息
            String json = XYTradeStorageHelp.getAccountStorage().getString(KEY_PAPER_TRADE_ACCOUNT_LIST, "[]");
            // If parsing throws, the exception is ignored and accounts keeps the empty list the
            // constructor assigned.
            this.accounts = GsonProvider.instance.getGson().fromJson(json, new TypeToken<List<PaperAccount>>() {
            }.getType());
        } catch (Throwable ignore) {
        }

        // The current account is the stored id's match if one exists, else the first account; with
        // no accounts it stays null.
        if (accounts != null && accounts.size() > 0) {
            // 加载当前模拟账户
            String accountId = XYTradeStorageHelp.getTradeStorage().getString(KEY_CURRENT_PAPER_TRADE_ACCOUNT_ID, "");
            currentAccount = findAccountById(accountId);

            if (currentAccount == null) {
                currentAccount = accounts.get(0);
            }
        }
    }

    /**
     * 根据accountId 获取模拟账户
     */
    public void fetchAccountDetail(String accountId) {
        // A non-null response is added and made current. Errors are only logged, and the list is
        // left unchanged.
        TradeRemoteApi.INSTANCE.openPaperAccount(accountId, new ResponseListener<PaperAccount>() {
            @Override
            public void onResponse(PaperAccount response) {
                handleAccount(response);
            }

            public void handleAccount(PaperAccount newAccount) {
                if (newAccount != null) {
                    addAccount(newAccount);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                LogManager.instance.error(exception);
            }
        });
    }

    /**
     * 获取模拟账户列表
     */
    public void fetchAccountList() {
        // Asks for accounts in the three states named in the comma-separated filter.
        TradeRemoteApi.INSTANCE.listPaperAccounts("OPENED,NOTOPEN,TOOPEN", new ResponseListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                handleAccountList(response);
            }

            public void handleAccountList(JsonObject newAccountList) {
                List<PaperAccount> newAccounts = new ArrayList<>();
                if (newAccountList != null) {

                    Type type = new TypeToken<List<PaperAccount>>() {
                    }.getType();
                    Gson gson = GsonProvider.instance.getGson();

                    // FIXED accounts are added before MATCH accounts, so after a refresh the first
                    // FIXED account, if any, sits at index 0.
                    if (!JsonFieldReader.isAbsent(newAccountList, "FIXED")) {
                        newAccounts.addAll(
                                (List<PaperAccount>) gson.fromJson(
                                        newAccountList.get("FIXED").getAsJsonArray(),
                                        type));
                    }

                    if (!JsonFieldReader.isAbsent(newAccountList, "MATCH")) {
                        newAccounts.addAll(
                                (List<PaperAccount>) gson.fromJson(
                                        newAccountList.get("MATCH").getAsJsonArray(),
                                        type));
                    }
                }

                // A null response saves and broadcasts an empty list.
                saveAccounts(newAccounts);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                LogManager.instance.error(exception);
            }
        });
    }

    /**
     * 添加模拟账户,并设为当前账户
     */
    public void addAccount(PaperAccount account) {
        // The account is appended before setCurrentAccount, so the lookup by id finds it. The
        // refresh that follows replaces the list, but currentAccount still refers to this object.
        accounts.add(account);
        setCurrentAccount(account);

        fetchAccountList();
    }

    /**
     * 保存模拟账户信息
     */
    private void saveAccounts(List<PaperAccount> accounts) {
        // Only the list is replaced; currentAccount is not looked up again in the new list.
        this.accounts = accounts;

        // The list is written to storage, so the next loadAccounts restores it.
        String json = GsonProvider.instance.getGson().toJson(this.accounts);
        XYTradeStorageHelp.getAccountStorage().putString(KEY_PAPER_TRADE_ACCOUNT_LIST, json);

        notifyAccountsUpdated();
    }

    /**
     * 返回模拟账户列表
     */
    public List<PaperAccount> getAccounts() {
        // Returns a copy, so callers cannot change the internal list.
        return new ArrayList<>(this.accounts);
    }

    /**
     * 设置当前模拟账户
     */
    public void setCurrentAccount(PaperAccount account) {
        // The account must be non-null. If its id is not in the list, the first account is used,
        // which needs a non-empty list.
        currentAccount = findAccountById(account.getAccountId());
        if (currentAccount == null) {
            currentAccount = accounts.get(0);
        }

        // Persisting the id lets loadAccounts restore this choice when the singleton is next
        // created.
        XYTradeStorageHelp.getTradeStorage().putString(KEY_CURRENT_PAPER_TRADE_ACCOUNT_ID, currentAccount.getAccountId());
    }

    /**
     * 返回当前模拟账户
     */
    public PaperAccount getCurrentAccount() {
        // Only package com.sollenex.android uses the stored list. Any other package gets a new
        // PaperAccount built from AccountManager's paper account id on every call.
        if ("com.sollenex.android".equals(AppContext.application.getPackageName())) {
            // With no current account, the first account is returned without being stored as
            // current.
            if (currentAccount == null && accounts.size() > 0) {
                return accounts.get(0);
            }

            return currentAccount;
        } else {
            PaperAccount account = new PaperAccount(AccountManager.getInstance().getPaperAccountId());
            return account;
        }
    }

    private void notifyAccountsUpdated() {
        // Listeners receive this through LocalBroadcastManager, in-process only, with the action
        // string held in ACTION_PAPER_ACCOUNT_LIST_UPDATED.
        LocalBroadcastManager.getInstance(AppContext.application).sendBroadcast(new Intent(ACTION_PAPER_ACCOUNT_LIST_UPDATED));
    }

    private PaperAccount findAccountById(String accountId) {
        if (accounts == null || accounts.size() == 0) {
            return null;
        }

        for (PaperAccount account : accounts) {
            // The equals call is made on accountId, so the id passed in must be non-null. The
            // first account with an equal id wins.
            if (accountId.equals(account.getAccountId())) {
                return account;
            }
        }
        return null;
    }
}
