/*
 * Process-wide enum singleton holding the current user's card lists (third-party cards and a
 * second BaseCardData list), a balance string and an init flag. Setters replace a list's contents
 * in place, and the getters hand out new ArrayList copies. getPayCards joins both lists with
 * third-party cards first, and clearAll resets every field.
 */
package com.android.dazhihui.trade.bank;

import com.android.dazhihui.trade.bank.model.BaseCardData;
import com.android.dazhihui.trade.bank.model.ThirdPartCardData;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户涉及的银行卡信息数据单例
 *
 */
public enum BankCardDataMgr {
    INSTANCE;

    //第三方支付
    private List<ThirdPartCardData> mThirdPartCards = new ArrayList<>();
    private String bussAcountBalance;// 业务账户余额

    private boolean hasInit = false;

    private List<BaseCardData> mJLTXCards = new ArrayList<>();

    public void setThirdPartCard(List<ThirdPartCardData> pCards){
        // Clears before copying, so a null argument leaves the list empty rather than unchanged.
        mThirdPartCards.clear();
        if(pCards != null){
            mThirdPartCards.addAll(pCards);
        }
    }

    public ArrayList<ThirdPartCardData> getThirdPartCard(){
        // Returns a new list, so callers can modify it without touching the stored one; the card
        // objects themselves are shared.
        return new ArrayList<>(mThirdPartCards);
    }

    public void setJLTXCards(List<BaseCardData> allCards){
        List<BaseCardData> jltxCards = mJLTXCards;
        jltxCards.clear();

        if(allCards != null){
            jltxCards.addAll(allCards);
        }
    }

    public void setInit(){
        hasInit = true;
    }

    public boolean isInit(){
        return hasInit;
    }

    public void clearAll(){
        hasInit = false;
        // The balance becomes an empty string here, whereas before any setAccountBalance it is
        // null.
        bussAcountBalance = "";
        mJLTXCards.clear();
        mThirdPartCards.clear();
    }

    // 可用于支付的卡
    public ArrayList<BaseCardData> getPayCards(){

        ArrayList<BaseCardData> payCards = new ArrayList<>();

        if(mThirdPartCards != null){
            payCards.addAll(mThirdPartCards);
        }

        if(mJLTXCards != null){
            payCards.addAll(mJLTXCards);
        }
        return payCards;
    }


    public void setAccountBalance(String bussAcountBalance){
        this.bussAcountBalance = bussAcountBalance;
    }

    public String getAccountBalance() {
        return bussAcountBalance;
    }
}
