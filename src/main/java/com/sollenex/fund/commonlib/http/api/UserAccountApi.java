package com.sollenex.fund.commonlib.http.api;

import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.AIPTopRsp;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.fund.commonlib.model.AccountAndCards;
import com.sollenex.fund.commonlib.model.CanChangMasterCardRsp;
import com.sollenex.fund.commonlib.model.CardValidate;
import com.sollenex.fund.commonlib.model.CheckPasswordRsp;
import com.sollenex.fund.commonlib.model.MineWrap;
import com.sollenex.fund.commonlib.model.OpenAccount;
import com.sollenex.fund.commonlib.model.PasswordValidResp;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.VeriCode;
import com.sollenex.fund.commonlib.model.Verifydata;
import com.sollenex.fund.commonlib.model.bankcard.BankAppInfos;
import com.sollenex.fund.commonlib.model.bankcard.BankCardSendAuth;
import com.sollenex.fund.commonlib.model.bankcard.ChangeCardRecordList;
import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;

import org.apache.http.message.BasicNameValuePair;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The user's trade account: account and bank cards, the "mine" page data, the risk level and its
 * match against a product, and session tokens. Only the first queue passed to getInstance is
 * used. Replies are delivered on the main thread.
 */
public class UserAccountApi {
    private static UserAccountApi instance;
    private final HttpClient client;

    public static synchronized UserAccountApi getInstance(ApiRequestQueue queue) {
        if (instance == null) {
            instance = new UserAccountApi(queue);
        }
        return instance;
    }

    private UserAccountApi(ApiRequestQueue queue) {
        this.client = HttpClient.getInstance(queue);
    }

    private static void deliver(Observable observable, Subscriber subscriber) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void getAccount(Subscriber subscriber) {
        deliver(client.get("/account", null, new ResponseParser(Account.class)), subscriber);
    }

    /** The bank apps a remittance can be sent from, for a product type ("pf") and, when given, one bank's serial. */
    public void getBankApps(String type, String bankSerial, Subscriber subscriber) {
        deliver(client.get("/account/bank_apps", bankSerial == null
                ? new BasicNameValuePair[]{new BasicNameValuePair("type", type)}
                : new BasicNameValuePair[]{new BasicNameValuePair("type", type), new BasicNameValuePair("bank_serial", bankSerial)},
                new ResponseParser(BankAppInfos.class)), subscriber);
    }

    /** The bank apps of every bank, for a product type. */
    public void getBankApps(String type, Subscriber subscriber) {
        getBankApps(type, null, subscriber);
    }

    public void getAccountAndCards(Subscriber subscriber) {
        deliver(client.get("/account/bankcards", null, new ResponseParser(AccountAndCards.class)), subscriber);
    }

    /** The "mine" page: assets, holdings and entries; {@code login} tells whether a user is logged in. */
    public void getMine(boolean login, Subscriber subscriber) {
        deliver(client.get("/account/mine", new BasicNameValuePair[]{
                new BasicNameValuePair("login", String.valueOf(login))
        }, new ResponseParser(MineWrap.class)), subscriber);
    }

    /** The user's requests to change the safety bank card, newest first. */
    public void getChangeCardRecords(Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/account/bankcard/change/records", null, new ResponseParser(ChangeCardRecordList.class)), subscriber);
    }

    /** Checks the trade password; the reply signs it (trade_pwd_sign), empty when it is wrong. */
    public void checkTradePassword(String tradePassword, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/trade-password/check", new BasicNameValuePair[]{
                new BasicNameValuePair("trade_password", tradePassword)
        }, new ResponseParser(CheckPasswordRsp.class)), subscriber);
    }

    /** Deletes the bank card with this id; the reply is "true" when done. */
    public void deleteBankCard(String id, String tradePassword, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/bankcard/delete", new BasicNameValuePair[]{
                new BasicNameValuePair("id", id),
                new BasicNameValuePair("trade_password", tradePassword)
        }, new ResponseParser(String.class)), subscriber);
    }

    /** Sends a verification code for the bank card with this id to mobile; the reply holds the two serials the check needs. */
    public void sendBankCardAuth(String id, String mobile, String capitalMode, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/bankcard/auth/send", new BasicNameValuePair[]{
                new BasicNameValuePair("id", id),
                new BasicNameValuePair("mobile", mobile),
                new BasicNameValuePair("capital_mode", capitalMode)
        }, new ResponseParser(BankCardSendAuth.class)), subscriber);
    }

    /** Checks the code sent by sendBankCardAuth, with its two serials; the reply is "true" when it matches. */
    public void verifyBankCardAuth(String accoreqserial, String otherserial, String code, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/bankcard/auth/verify", new BasicNameValuePair[]{
                new BasicNameValuePair("accoreqserial", accoreqserial),
                new BasicNameValuePair("otherserial", otherserial),
                new BasicNameValuePair("verify_code", code)
        }, new ResponseParser(String.class)), subscriber);
    }

    /** Opens quick pay on a card with the code sent by sendBankCardAuth and its two serials; the reply is "true" when done. */
    public void openQuickPay(String accoreqserial, String otherserial, String code, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/bankcard/quickpay/open", new BasicNameValuePair[]{
                new BasicNameValuePair("accoreqserial", accoreqserial),
                new BasicNameValuePair("otherserial", otherserial),
                new BasicNameValuePair("verify_code", code)
        }, new ResponseParser(String.class)), subscriber);
    }


    public void getAipTop(Subscriber subscriber) {
        deliver(client.get("/plan/order/autoinvest/top", null, new ResponseParser(AIPTopRsp.class)), subscriber);
    }

    /** Whether the user's risk level fits the product's; {@code force} asks for the check even when done before. */
    public void checkRiskMatch(String fdCode, Boolean force, Subscriber subscriber) {
        deliver(client.get("/risk-appraisal/match", new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode),
                new BasicNameValuePair("force", String.valueOf(force))
        }, new ResponseParser(JsonObject.class)), subscriber);
    }

    public void modifyRisk(int risk, Subscriber subscriber) {
        deliver(client.post("/risk-appraisal/level", new BasicNameValuePair[]{
                new BasicNameValuePair("risk_level", String.valueOf(risk))
        }, new ResponseParser(JsonObject.class)), subscriber);
    }

    /** A session token of the user's session, for a fingerprint challenge. */
    public void requestSessionToken(Subscriber subscriber) {
        deliver(client.get("/provider/session/token", null, new ResponseParser(JsonObject.class)), subscriber);
    }
    /** Sends an SMS verification code to tel; an empty tel sends it to the account's own phone. */
    public void sendVeriCode(String tel, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/verify-code/send", new BasicNameValuePair[]{
                new BasicNameValuePair("telephone", tel)
        }, new ResponseParser(VeriCode.class)), subscriber);
    }

    /** Checks a code sent by sendVeriCode to tel (empty: the account's own phone). */
    public void verifyVeriCode(String tel, String code, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/verify-code/verify", new BasicNameValuePair[]{
                new BasicNameValuePair("telephone", tel),
                new BasicNameValuePair("verify_code", code)
        }, new ResponseParser(Verifydata.class)), subscriber);
    }

    /** Has the verification code for tel read out by a phone call ({@code voice}). */
    public void sendVoiceVeriCode(String tel, boolean voice, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/verify-code/send", new BasicNameValuePair[]{
                new BasicNameValuePair("telephone", tel),
                new BasicNameValuePair("voice", String.valueOf(voice))
        }, new ResponseParser(VeriCode.class)), subscriber);
    }

    /** Whether the server accepts this text as a new login password; the reply says why not. */
    public void checkPasswordValid(String password, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/password/valid", new BasicNameValuePair[]{
                new BasicNameValuePair("password", password)
        }, new ResponseParser(PasswordValidResp.class)), subscriber);
    }

    /** Sets the login password, the old one given ("" when none is set yet). */
    public void setLoginPassword(String oldPassword, String newPassword, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/password/set", new BasicNameValuePair[]{
                new BasicNameValuePair("old_password", oldPassword),
                new BasicNameValuePair("new_password", newPassword)
        }, new ResponseParser(JsonObject.class)), subscriber);
    }

    /** Turns fingerprint payment on with the trade password; the reply's "open" tells whether it is on. */
    public void enableSoterPay(SoterData soterData, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/soter/open", new BasicNameValuePair[]{
                new BasicNameValuePair("trade_password", soterData.password)
        }, new ResponseParser(JsonObject.class)), subscriber);
    }

    /** The bank of a card number (its card bin), checked before the card is bound. */
    public void checkCardBin(String cardNo, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/account/bankcard/bin", new BasicNameValuePair[]{
                new BasicNameValuePair("card_no", cardNo)
        }, new ResponseParser(CardValidate.class)), subscriber);
    }

    /** Sends a verification code for binding this card to its holder's phone; the reply holds the two serials bindCard needs. */
    public void sendBindCardAuth(String bankBin, String name, String idCard, String cardNo, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/bankcard/bind/auth", new BasicNameValuePair[]{
                new BasicNameValuePair("bank_serial", bankBin),
                new BasicNameValuePair("name", name),
                new BasicNameValuePair("idcard", idCard),
                new BasicNameValuePair("card_no", cardNo)
        }, new ResponseParser(BankCardSendAuth.class)), subscriber);
    }

    /** Binds the card (opening the trade account) with the code sent by sendBindCardAuth and its two serials. */
    public void bindCard(String bankBin, String name, String idCard, String cardNo, String accoreqserial,
                         String otherserial, String code, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/bankcard/bind", new BasicNameValuePair[]{
                new BasicNameValuePair("bank_serial", bankBin),
                new BasicNameValuePair("name", name),
                new BasicNameValuePair("idcard", idCard),
                new BasicNameValuePair("card_no", cardNo),
                new BasicNameValuePair("accoreqserial", accoreqserial),
                new BasicNameValuePair("otherserial", otherserial),
                new BasicNameValuePair("verify_code", code)
        }, new ResponseParser(OpenAccount.class)), subscriber);
    }



    /** Sends a verification code to mobile for adding this card to the account (name and idCard may be empty: the account holds them); the reply holds the two serials bindCard needs. */
    public void sendSmsCode(String cardNo, String name, String idCard, String mobile, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /account/bankcard/bind/auth.
        deliver(client.post("/account/bankcard/add/auth", new BasicNameValuePair[]{
                new BasicNameValuePair("card_no", cardNo),
                new BasicNameValuePair("name", name),
                new BasicNameValuePair("idcard", idCard),
                new BasicNameValuePair("mobile", mobile)
        }, new ResponseParser(BankCardSendAuth.class)), subscriber);
    }

    /** Adds the card with the code sent by sendSmsCode and its two serials; the reply names the opened account. */
    public void bindCard(String accoreqserial, String otherserial, String code, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /account/bankcard/bind.
        deliver(client.post("/account/bankcard/add", new BasicNameValuePair[]{
                new BasicNameValuePair("accoreqserial", accoreqserial),
                new BasicNameValuePair("otherserial", otherserial),
                new BasicNameValuePair("verify_code", code)
        }, new ResponseParser(OpenAccount.class)), subscriber);
    }

    /** Checks that the bank card and the ID card number belong to the account's holder. */
    public void verifyIdentity(String bankCardNo, String idCardNo, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/identity/verify", new BasicNameValuePair[]{
                new BasicNameValuePair("bank_card_no", bankCardNo),
                new BasicNameValuePair("id_card_no", idCardNo)
        }, new ResponseParser(Verifydata.class)), subscriber);
    }

    /** Changes the account's phone to newTel, with the signatures of the identity and old-phone checks; the reply is "true" when done. */
    public void modifyTelephone(String bankCardNo, String idCardNo, String idSignature, String oldTelSignature,
                                String newTel, String verifyCode, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.post("/account/telephone/modify", new BasicNameValuePair[]{
                new BasicNameValuePair("bank_card_no", bankCardNo),
                new BasicNameValuePair("id_card_no", idCardNo),
                new BasicNameValuePair("id_signature", idSignature),
                new BasicNameValuePair("old_telephone_signature", oldTelSignature),
                new BasicNameValuePair("telephone", newTel),
                new BasicNameValuePair("verify_code", verifyCode)
        }, new ResponseParser(String.class)), subscriber);
    }
    /** Whether the safety bank card may be changed now, and the reason when not. */
    public void checkCanChangeMasterCard(Subscriber subscriber) {
        // The tree names no path for this request; this one follows /account/bankcard/change/records.
        deliver(client.get("/account/bankcard/change/check", null, new ResponseParser(CanChangMasterCardRsp.class)), subscriber);
    }

    /** Checks that a request to change the safety bank card may be made; any reply lets it go on. */
    public void checkApplyChangeCard(Subscriber subscriber) {
        // The tree names no path for this request; this one follows /account/bankcard/change/records.
        deliver(client.get("/account/bankcard/change/apply/check", null, new ResponseParser(String.class)), subscriber);
    }

    /** Asks to change the safety card to the card with this id, with the trade password (or its sign) and the uploaded photo's url; the reply is "true" when taken. */
    public void changeSafetyCard(String id, String tradePassword, String passwordSign, String imageUrl, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /account/bankcard/change/records.
        deliver(client.post("/account/bankcard/change/apply", new BasicNameValuePair[]{
                new BasicNameValuePair("id", id),
                new BasicNameValuePair("trade_password", tradePassword),
                new BasicNameValuePair("trade_pwd_sign", passwordSign),
                new BasicNameValuePair("image_url", imageUrl)
        }, new ResponseParser(String.class)), subscriber);
    }

    /** Asks to change the safety card from the old card to the new one, with the trade password's sign and the keys of the five uploaded files. */
    public void submitChangeCard(String newBankCardId, String oldBankCardId, String pwdSign, String applyFileKey, String tradeRecordKey,
                                 String idCardFrontKey, String idCardBackKey, String holdIdCardKey, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /account/bankcard/change/records.
        deliver(client.post("/account/bankcard/change/submit", new BasicNameValuePair[]{
                new BasicNameValuePair("new_bankcard_id", newBankCardId),
                new BasicNameValuePair("old_bankcard_id", oldBankCardId),
                new BasicNameValuePair("trade_pwd_sign", pwdSign),
                new BasicNameValuePair("apply_file_key", applyFileKey),
                new BasicNameValuePair("trade_record_key", tradeRecordKey),
                new BasicNameValuePair("idcard_front_key", idCardFrontKey),
                new BasicNameValuePair("idcard_back_key", idCardBackKey),
                new BasicNameValuePair("hold_idcard_key", holdIdCardKey)
        }, new ResponseParser(String.class)), subscriber);
    }

    /** Applies to change the safety card to the new card, with the trade password's sign and the e-mail that gets the forms. */
    public void applyChangeCard(String email, String pwdSign, String newBankCardId, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /account/bankcard/change/records.
        deliver(client.post("/account/bankcard/change/email", new BasicNameValuePair[]{
                new BasicNameValuePair("email", email),
                new BasicNameValuePair("trade_pwd_sign", pwdSign),
                new BasicNameValuePair("new_bankcard_id", newBankCardId)
        }, new ResponseParser(String.class)), subscriber);
    }



}
