/*
 * Saves and loads the BankCard row for a uid through the BankCardDao of the session obtained via
 * UserDBHelper. saveBankCard deletes every row with the card's uid, then inserts a copy whose
 * masked card number has been turned into bytes by CryptoHelper.decodeToBytes and cleared to an
 * empty string. getBankCard returns the first row for the uid with those bytes turned back into
 * the string.
 */
package com.sollenex.fund.commonlib.db.bankcard;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sollenex.fund.commonlib.db.DaoHelperBase;
import com.sollenex.fund.commonlib.db.user.UserDBHelper;
import com.sollenex.fund.commonlib.manager.CryptoHelper;
import com.sollenex.fund.commonlib.model.bankcard.BankCard;

import java.util.List;

public class BankCardDaoHelper extends DaoHelperBase {
    public static BankCardDaoHelper getInstance() {
        return (BankCardDaoHelper) UserDBHelper.getInstance().getDaoHelper(BankCardDaoHelper.class);
    }

    BankCardDao getBankCardDao() {
        return getDaoSession().getBankCardDao();
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        BankCardDao.createTable(db, true);
    }

    @Override
    public void deleteTable(SQLiteDatabase db) {
        BankCardDao.dropTable(db, true);
    }

    public void saveBankCard(BankCard model) {
        // An empty uid skips the delete, so saving several such cards leaves each of them in the
        // table.
        deleteBank(model.getUid());
        BankCard bankCard = (BankCard) model.clone();
        getBankCardDao().insert(encryptAccount(bankCard));
    }

    public void deleteBank(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        List<BankCard> bankList = getBankCardDao()
                .queryBuilder()
                .where(BankCardDao.Properties.Uid.eq(uid))
                .list();
        if (bankList != null && bankList.size() > 0) {
            for (BankCard b : bankList) {
                getBankCardDao().delete(b);
            }
        }
    }

    public BankCard getBankCard(String uid) {
        List<BankCard> accountList = getBankCardDao()
                .queryBuilder()
                .where(BankCardDao.Properties.Uid.eq(uid))
                .list();
        if (accountList != null && accountList.size() > 0) {
            // Only the first match is returned; the result is null when no row has this uid.
            return decryptAccount(accountList.get(0));
        } else {
            return null;
        }
    }


    private BankCard encryptAccount(BankCard account) {

        if (!TextUtils.isEmpty(account.getMask_card_no())) {
            // A null or empty card number is left unchanged and no bytes are stored.
            account.setMask_card_no_save(CryptoHelper.getInstance().decodeToBytes(account.getMask_card_no()));
            account.setMask_card_no("");
        }

        return account;

    }

    private BankCard decryptAccount(BankCard account) {

        if (account.getMask_card_no_save() != null) {
            account.setMask_card_no(CryptoHelper.getInstance().encodeToString(account.getMask_card_no_save()));
            // Nulling the bytes leaves the returned object with the string form only.
            account.setMask_card_no_save(null);
        }

        return account;
    }
}
