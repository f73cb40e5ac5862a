/*
 * Enum singleton caching per-bank outflow limits parsed from a JSON array. parseJson keeps only
 * objects whose payorgan_id equals JLTXPayorgan and which have both bank_no and
 * one_upper_limit_out, stores each under its bank_no, and records the yyyyMMdd day it ran. hasInit
 * reports the cache as ready only on that same day. The getters return "--" for an empty bank
 * number.
 */
package com.android.dazhihui.trade.bank;

import android.text.TextUtils;

import com.android.dazhihui.trade.bank.model.BankLimitInfo;
import com.pribevik.supportlib.util.DateUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行卡限额管理类
 *
 */
public enum  BankLimitMgr{
    INSTANCE;

    //金融通的支付机构编号
    public static String JLTXPayorgan = "3000";

    private HashMap<String,BankLimitInfo> limitMap = new HashMap<>();

    private String lastSaveTime = "";

    private boolean hasInit = false;


    public void parseJson(JSONArray jsonArray){
        if(jsonArray != null && jsonArray.length() > 0){
            // The init flag and the save day are set before any entry is parsed, so an array with
            // no matching objects still counts as loaded. A null or empty array changes nothing.
            // Earlier entries are never removed, only overwritten by the same bank_no.
            hasInit = true;
            String currentTime = String.valueOf(System.currentTimeMillis());
            lastSaveTime = DateUtil.reformatDate(currentTime,"yyyyMMdd");
            for(int i = 0; i < jsonArray.length(); i++){
                try {
                    JSONObject currentObj = jsonArray.getJSONObject(i);
                    if(currentObj != null && JLTXPayorgan.equals(currentObj.optString("payorgan_id"))){

                        boolean shouldShow = hasLimit(currentObj);

                        if(shouldShow){
                            BankLimitInfo limitInfo = new BankLimitInfo();
                            limitInfo.oneLimitOut = currentObj.optString("one_upper_limit_out");
                            limitInfo.preLimitOut = currentObj.optString("one_upper_limit_out");
                            limitMap.put(currentObj.optString("bank_no"),limitInfo);
                        }
                    }

                }catch (Exception e){

                }
            }
        }
    }

    public boolean hasLimit(JSONObject currentObj){
        if(currentObj != null){
            String bankno = currentObj.optString("bank_no");
            String onelimit = currentObj.optString("one_upper_limit_out");

            if(!TextUtils.isEmpty(bankno) && !TextUtils.isEmpty(onelimit)){
                return true;
            }
        }

        return false;
    }

    public boolean hasInit(){
        if(!TextUtils.isEmpty(lastSaveTime)){
            String currentTime = String.valueOf(System.currentTimeMillis());
            String currentReformat = DateUtil.reformatDate(currentTime,"yyyyMMdd");

            // Both sides come from the same yyyyMMdd format, so compareTo is 0 only when the save
            // day and today's text match. A save on one day checked on the next gives a non-zero
            // result, and hasInit returns false.
            int result = lastSaveTime.compareTo(currentReformat);
            return hasInit && (result == 0);
        }

        return false;
    }

    public String getOneLimitOut(String payBankno){

        if(limitMap != null && !TextUtils.isEmpty(payBankno)){

            boolean hasLimit = limitMap.containsKey(payBankno);

            if(hasLimit){
                return limitMap.get(payBankno).oneLimitOut;
            }else {
                // A bank number with no entry of its own reads the limit stored under the key "!".
                return limitMap.get("!").oneLimitOut;
            }
        }

        return "--";
    }

    public String getPreLimitOut(String payBankno){
        if(!TextUtils.isEmpty(payBankno) && limitMap != null){

            boolean hasLimit = limitMap.containsKey(payBankno);

            if(hasLimit){
                return limitMap.get(payBankno).preLimitOut;
            }else {
                return limitMap.get("!").preLimitOut;
            }
        }

        return "--";
    }

}
