/*
 * Wraps the backend's private-fund, contract, reserve-order, upload and e-signing endpoints behind
 * one process-wide instance. Each request method packs its arguments into name/value pairs or
 * multipart parts and sends a GET, POST or PUT through the shared HttpClient. It passes a parser
 * that fits the reply's shape, then subscribes the caller's Subscriber to the resulting
 * observable. The request runs on the Rx io scheduler and results are delivered on the Android
 * main thread, so a subscriber may update UI directly. Every request method returns void, so
 * results and errors reach callers only through the Subscriber they pass in.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.EmptyResultParser;
import com.sollenex.fund.djbasiclib.net.parser.PagedGroupParser;
import com.sollenex.fund.djbasiclib.net.parser.Parser;
import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.android.foundation.http.body.MultipartParams;
import com.sollenex.fund.commonlib.model.AIPInfoRsp;
import com.sollenex.fund.commonlib.model.ContractDetailListRsp;
import com.sollenex.fund.commonlib.model.ContractItem;
import com.sollenex.fund.commonlib.model.ContractStepInfo;
import com.sollenex.fund.commonlib.model.ContractUrl;
import com.sollenex.fund.commonlib.model.ImageUploadRsp;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.model.pe.PEBookRsp;
import com.sollenex.fund.commonlib.model.pe.PESupplementStatusRsp;
import com.sollenex.fund.commonlib.model.pe.PeContractRsp;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.model.pe.PeFieldsRsp;
import com.sollenex.fund.commonlib.model.pe.PeNavHistoryItem;
import com.sollenex.fund.commonlib.model.pe.PePerformanceAndRiskRsp;
import com.sollenex.fund.commonlib.model.pe.PeTradeStatusRsp;
import com.sollenex.fund.commonlib.model.pe.PeUnfinishedOrderRsp;
import com.sollenex.fund.commonlib.model.trade.AIPItemRsp;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.commonlib.model.trade.SaleCalculateTip;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FundTradeApi {
  /**
   * Created lazily by the first getInstance call and kept for the life of the process.
   */
  private static FundTradeApi instance;
  /**
   * Assigned once in the constructor; every request method sends through this same client.
   */
  private HttpClient client;

  /**
   * The HttpClient comes from its own getInstance, so the request queue passed here is handed on to
   * it.
   */
  private FundTradeApi(ApiRequestQueue requestQueue) {
    client = HttpClient.getInstance(requestQueue);
  }

  /**
   * Synchronized so two threads calling at once cannot each build an instance. The requestQueue
   * argument matters only on the first call; later calls return the existing instance and ignore
   * whatever queue they pass.
   */
  public static synchronized FundTradeApi getInstance(ApiRequestQueue requestQueue) {
    if (FundTradeApi.instance == null) {
      FundTradeApi.instance = new FundTradeApi(requestQueue);
    }
    return FundTradeApi.instance;
  }

  /**
   * Fetches the next contract step for an order as a ContractStepInfo; both ids go as query
   * parameters.
   */
  public void applyContractOrder(String orderId, String fundCode, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[2];
    params[0] = new BasicNameValuePair("order_id", orderId);
    params[1] = new BasicNameValuePair("fd_code", fundCode);

    // The chain is the same in most methods here: subscribeOn and unsubscribeOn move the network
    // work and its teardown to the io pool, and observeOn hands onNext/onError to the main thread.
    client.get("/contract/order/apply", params,
      new ResponseParser(ContractStepInfo.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * The fund code goes into the path, not the query, so no parameter array is built and null is
   * passed instead.
   */
  public void getPrivateFundDetail(String fundCode, Subscriber subscriber) {
    String url = String.format("/private_fund/%s", fundCode);
    client.get(url, null,
      new ResponseParser(PeDetailRsp.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Same path scheme as getPrivateFundDetail with a "/profit_risk" suffix, parsed into
   * PePerformanceAndRiskRsp.
   */
  public void getProfitRisk(String fundCode, Subscriber subscriber) {
    String url = String.format("/private_fund/%s/profit_risk", fundCode);
    client.get(url, null,
      new ResponseParser(PePerformanceAndRiskRsp.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Pages through a fund's notices 20 at a time; the caller picks the page and cannot change the
   * size.
   */
  public void getNotices(String fundCode, int page, String category, int isPublic,
                         Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[5];
    // The fund code is sent both here and in the path built below.
    params[0] = new BasicNameValuePair("fd_code", fundCode);
    params[1] = new BasicNameValuePair("category", category);
    // isPublic is sent as its decimal text, so 1 becomes "1".
    params[2] = new BasicNameValuePair("is_public", String.valueOf(isPublic));
    params[3] = new BasicNameValuePair("page", String.valueOf(page));
    params[4] = new BasicNameValuePair("size", String.valueOf(20));


    String url = String.format("/private_fund/%s/notice", fundCode);

    client.get(url, params,
      new ResponseParser(PeFieldsRsp.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Asks whether the fund has an order still in progress and parses the answer into
   * PeUnfinishedOrderRsp.
   */
  public void checkUnfinishedOrder(String fundCode, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    params[0] = new BasicNameValuePair("fd_code", fundCode);

    client.get("/contract/order/check", params,
      new ResponseParser(PeUnfinishedOrderRsp.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  public void deleteContract(String orderID, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    params[0] = new BasicNameValuePair("order_id", orderID);

    // POST, with the reply body taken as a plain String.
    client.post("/contract/delete", params,
      new ResponseParser(String.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Returns a ContractUrl pointing at a preview of the named file in the given contract.
   */
  public void previewContractOrder(String fileName, String contractId, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[2];
    params[0] = new BasicNameValuePair("file_name", fileName);
    params[1] = new BasicNameValuePair("contract_id", contractId);

    client.get("/contract/order/preview", params,
      new ResponseParser(ContractUrl.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  public void displayContractOrder(String contractId, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    params[0] = new BasicNameValuePair("contract_id", contractId);

    client.get("/contract/order/display", params,
      new ResponseParser(ContractUrl.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Despite the get name this is a POST; the amount is passed through as the caller's string,
   * unformatted.
   */
  public void getContractBaseInfo(String amount, String contractId, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[2];
    params[0] = new BasicNameValuePair("contract_id", contractId);
    params[1] = new BasicNameValuePair("amount", amount);

    client.post("/contract/order/base_info", params,
      new ResponseParser(ContractUrl.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Growth series for a fund over the given period, with the fund code in the path.
   */
  public void getNavGrowth(String fundCode, String period, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    // period is already a String, so String.valueOf resolves to the Object overload and a null
    // period is sent as the text "null".
    params[0] = new BasicNameValuePair("period", String.valueOf(period));

    String url = String.format("/private_fund/%s/nav/growth", fundCode);

    client.get(url, params,
      new ResponseParser(Growth.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * size and page are boxed so callers can leave them out. Pagination is sent only when both are
   * non-null; if either is null, params stays null and the request carries no query.
   */
  public void getNavHistory(String fundCode, Integer size, Integer page, Subscriber subscriber) {
    BasicNameValuePair[] params = null;
    if (size != null && page != null) {
      params = new BasicNameValuePair[2];
      params[0] = new BasicNameValuePair("page", String.valueOf(page));
      params[1] = new BasicNameValuePair("size", String.valueOf(size));
    }

    // %S upper-cases the substituted text, so a code "ab01" gives
    // "/private_fund/AB01/nav/history".
    String url = String.format("/private_fund/%S/nav/history", fundCode);

    // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson can build
    // OptionalPage<PeNavHistoryItem> rather than a raw OptionalPage.
    Type type = new TypeToken<OptionalPage<PeNavHistoryItem>>() {}.getType();
    client.get(url, params,
      new ResponseParser(type))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * The fund code goes in the path and the action in the query; the reply's "items" is read as a
   * List<AIPInfoRsp> through PagedGroupParser.
   */
  public void getReserveItems(String fdCode, String action, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    params[0] = new BasicNameValuePair("action", action);

    String url = String.format("/trade/reserve/list/%s", fdCode);

    Type type = new TypeToken<List<AIPInfoRsp>>() {}.getType();
    client.get(url, params,
      new PagedGroupParser("items", type))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Record list with a fixed page size of 20.
   */
  public void getReserveRecords(String fdCode, int page, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[3];
    // The method's fdCode argument is sent under the key "invest_id".
    params[0] = new BasicNameValuePair("invest_id", fdCode);
    params[1] = new BasicNameValuePair("page", String.valueOf(page));
    params[2] = new BasicNameValuePair("size", "20");

    Type type = new TypeToken<List<AIPItemRsp>>() {}.getType();
    client.get("/trade/reserve/record", params,
      new PagedGroupParser("items", type))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Sub-entries of one contract order, parsed as a whole into ContractDetailListRsp.
   */
  public void getContractSubList(String fdCode, String order_id, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[2];
    params[0] = new BasicNameValuePair("fd_code", fdCode);
    params[1] = new BasicNameValuePair("order_id", order_id);

    client.get("/contract/sub/list", params,
      new ResponseParser(ContractDetailListRsp.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Same endpoint as getContracts and getContractList; the fixed status "draft" narrows the list,
   * and only the reply's "items" is parsed, into a List<ContractItem>.
   */
  public void getDraftContracts(Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    params[0] = new BasicNameValuePair("status", "draft");

    Type type = new TypeToken<List<ContractItem>>() {}.getType();
    client.get("/contract/list", params,
      new ResponseParser("items", type))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * All auto-invest contracts of the user: the contract list of getDraftContracts without its
   * status filter ("items" parsed into a list).
   */
  public void getContracts(Subscriber subscriber) {
    Type type = new TypeToken<List<ContractItem>>() {}.getType();
    client.get("/contract/list", null,
      new ResponseParser("items", type))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Shares "/contract/list" with getDraftContracts, but lets the caller choose fund and status and
   * parses the whole reply as PeContractRsp rather than just "items".
   */
  public void getContractList(String fdCode, String status, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[2];
    params[0] = new BasicNameValuePair("fd_code", fdCode);
    params[1] = new BasicNameValuePair("status", status);

    client.get("/contract/list", params,
      new ResponseParser(PeContractRsp.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  public void getSupplementStatus(String fdCode, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    // This endpoint takes the camel-case key "fdCode", not the "fd_code" used by most others here;
    // renaming it would change what the server receives.
    params[0] = new BasicNameValuePair("fdCode", fdCode);

    client.get("/contract/supplementStatus", params,
      new ResponseParser(PESupplementStatusRsp.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Reserve orders filtered by action and atype, with "items" read as a List<PeOrder> through
   * PagedGroupParser.
   */
  public void getReserveList(String action, String atype, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[2];
    params[0] = new BasicNameValuePair("action", action);
    params[1] = new BasicNameValuePair("atype", atype);

    Type type = new TypeToken<List<PeOrder>>() {}.getType();
    client.get("/trade/reserve/list", params,
      new PagedGroupParser("items", type))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * tradeType is sent as its decimal text under "type".
   */
  public void getTradeStatus(String fdCode, int tradeType,
                             Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[2];
    params[0] = new BasicNameValuePair("fd_code", fdCode);
    params[1] = new BasicNameValuePair("type", String.valueOf(tradeType));

    client.get("/private_fund/trade_status", params,
      new ResponseParser(PeTradeStatusRsp.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }


  /**
   * The reply is handled by EmptyResultParser, so subscribers are notified of completion rather
   * than handed a model.
   */
  public void addContractRecord(String code, String orderID, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[2];
    params[0] = new BasicNameValuePair("fd_code", code);
    // The second argument, named orderID, is sent under the key "type".
    params[1] = new BasicNameValuePair("type", orderID);
    client.get("/contract/order/add_record", params,
      new EmptyResultParser())
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Orders still executing for one fund and trading account; the reply's "items" is parsed as a
   * List<PeOrder>.
   */
  public void getExecutingOrders(String fdCode, String atype, String transactionAccountId, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[3];
    params[0] = new BasicNameValuePair("fd_code", fdCode);
    params[1] = new BasicNameValuePair("transaction_account_id", transactionAccountId);
    // The atype argument is sent under the key "action".
    params[2] = new BasicNameValuePair("action", atype);

    // The fund code is in the path as well as in params[0].
    String url = String.format("/trade/reserve/executing/%s", fdCode);

    Type type = new TypeToken<List<PeOrder>>() {}.getType();
    client.get(url, params,
      new ResponseParser("items", type))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Asks the server for the workday that applies to a reserve starting at startDate and returns it
   * inside a PeOrder.
   */
  public void getReserveWorkday(String fdCode, String startDate, String actionCode, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[3];
    params[0] = new BasicNameValuePair("fd_code", fdCode);
    // startDate is sent under "reserve_time" exactly as passed, with no date formatting here.
    params[1] = new BasicNameValuePair("reserve_time", startDate);
    params[2] = new BasicNameValuePair("action", actionCode);

    String url = "/trade/reserve/workday";

    client.get(url, params,
      new ResponseParser(PeOrder.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Sent with PUT to the same path that purchaseReserveByFund POSTs to, and identified by invest
   * id instead of fund code. soterData must be non-null because its fields are read directly.
   */
  public void purchaseReserve(String investID, double amount, SoterData soterData, String channel, String transactionAccountId, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[5];
    params[0] = new BasicNameValuePair("invest_id", investID);
    // String.valueOf(double) always shows a decimal part and switches to exponent form from ten
    // million up: 500 becomes "500.0", 12000000 becomes "1.2E7".
    params[1] = new BasicNameValuePair("amount", String.valueOf(amount));
    // With fingerprint authentication the signed fingerprint string goes in the trade_password
    // field; otherwise the plain password held by soterData is sent.
    String password = soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password;
    params[2] = new BasicNameValuePair("trade_password", password);
    params[3] = new BasicNameValuePair("channel", channel);
    params[4] = new BasicNameValuePair("transaction_account_id", transactionAccountId);

    String url = "/trade/reserve/purchase";

    client.put(url, params,
      new ResponseParser(PeOrder.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * The same parameters as purchaseReserve except that a fund code replaces the invest id. It is
   * sent with POST, so the HTTP verb is what separates the two calls on the server.
   */
  public void purchaseReserveByFund(String fundCode, double amount, String tradeType,
                                    SoterData soterData, String channel, String transactionAccountId, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[5];
    params[0] = new BasicNameValuePair("fd_code", fundCode);
    params[1] = new BasicNameValuePair("amount", String.valueOf(amount));
    String password = soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password;
    params[2] = new BasicNameValuePair("trade_password", password);
    params[3] = new BasicNameValuePair("channel", channel);
    params[4] = new BasicNameValuePair("transaction_account_id", transactionAccountId);

    String url = "/trade/reserve/purchase";

    client.post(url, params,
      new ResponseParser(PeOrder.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Unlike the purchase and redeem calls, this takes the password string directly rather than
   * through SoterData, and sends it with PUT.
   */
  public void closeReserve(String investID, String password, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[2];
    params[0] = new BasicNameValuePair("invest_id", investID);
    params[1] = new BasicNameValuePair("trade_password", password);

    String url = "/trade/reserve/close";

    client.put(url, params, new ResponseParser(PEBookRsp.Item.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Reads a single reserve by invest id, parsed into the same PEBookRsp.Item type that
   * closeReserve returns.
   */
  public void getReserve(String strategyId, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    params[0] = new BasicNameValuePair("invest_id", strategyId);

    String url = "/trade/reserve";

    client.get(url, params, new ResponseParser(PEBookRsp.Item.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * POST counterpart of redeemReserve keyed by fund code.
   */
  public void redeemReserveByFund(String fundCode, double percent, SoterData soterData, String channel, String transactionAccountId, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[5];
    params[0] = new BasicNameValuePair("fd_code", fundCode);
    // The percent argument travels under "volume", formatted the same way as the amounts above
    // (0.5 becomes "0.5").
    params[1] = new BasicNameValuePair("volume", String.valueOf(percent));
    String password = soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password;
    params[2] = new BasicNameValuePair("trade_password", password);
    params[3] = new BasicNameValuePair("channel", channel);
    params[4] = new BasicNameValuePair("transaction_account_id", transactionAccountId);

    String url = "/trade/reserve/redeem";

    client.post(url, params,
      new ResponseParser(PeOrder.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * PUT to the same "/trade/reserve/redeem" path, identified by invest id; the password is chosen
   * from soterData as in the purchase calls.
   */
  public void redeemReserve(String strategyId, double percent, SoterData soterData, String channel, String transactionAccountId, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[5];
    params[0] = new BasicNameValuePair("invest_id", strategyId);
    params[1] = new BasicNameValuePair("volume", String.valueOf(percent));
    String password = soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password;
    params[2] = new BasicNameValuePair("trade_password", password);
    params[3] = new BasicNameValuePair("channel", channel);
    params[4] = new BasicNameValuePair("transaction_account_id", transactionAccountId);

    String url = "/trade/reserve/redeem";

    client.put(url, params,
      new ResponseParser(PeOrder.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Sends one file as multipart form data with a fixed text field alongside it. The stream is
   * handed to MultipartParams here, and this method does not close it.
   */
  public void uploadFile(InputStream stream, String name, Subscriber subscriber) {
    MultipartParams params = new MultipartParams();
    params.addText("tag", "udata");
    params.addFile("file", name, stream, true);

    client.post("/upload/individual/file", params,
      new ResponseParser(ImageUploadRsp.class))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Sends the camel-case key "fdCode", like getSupplementStatus, and leaves the reply as a Gson
   * JsonObject for the caller to read.
   */
  public void checkPreBuy(String fdCode, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    params[0] = new BasicNameValuePair("fdCode", fdCode);
    client.post("/private_fund/check_pre_buy", params, new ResponseParser(JsonObject.class)).subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * The investor's confirmation of a private fund's terms (type 2 for a private fund, 5 for a pbf
   * product); the reply's "data" tells the outcome. The path is taken from the name.
   */
  public void submitQualification(String fdCode, String type, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[2];
    params[0] = new BasicNameValuePair("fd_code", fdCode);
    params[1] = new BasicNameValuePair("type", type);
    // The reply bypasses ResponseParser and is handed whole to an org.json JSONObject constructor.
    // The cast fixes the lambda's target type as Parser<JSONObject>, so subscribers get an
    // org.json object rather than a Gson JsonObject.
    client.post("/private_fund/qualification", params, (Parser<JSONObject>) JSONObject::new)
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Returns the signing route for a fund as a raw JsonObject.
   */
  public void getSignRoute(String fdCode, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    params[0] = new BasicNameValuePair("fd_code", fdCode);
    // From here to the end, the chains have no unsubscribeOn, so unsubscribing runs on whichever
    // thread calls it.
    client.get("/pf/sign/route", params, new ResponseParser(JsonObject.class))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Redemption tip for a fund, parsed into SaleCalculateTip from the "/v4" path.
   */
  public void getRedeemTip(String fundCode, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    params[0] = new BasicNameValuePair("fd_code", fundCode);
    client.get("/v4/fund/order/redeem_tip", params, new ResponseParser(SaleCalculateTip.class))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * The reply is returned as a plain String.
   */
  public void getForbidRedeem(String fundCode, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    params[0] = new BasicNameValuePair("fd_code", fundCode);
    client.get("/private_fund/forbid/redeem", params, new ResponseParser(String.class))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * The caller's order number is sent under "order_no", and the reply stays a raw JsonObject.
   */
  public void getSignOrder(String order, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[1];
    params[0] = new BasicNameValuePair("order_no", order);
    client.get("/pf/sign/order", params, new ResponseParser(JsonObject.class))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * A POST despite the get name; orderStatus is sent as decimal text, and the reply is kept as a
   * JsonObject.
   */
  public void getSignStatus(String ttdOrderNo, int orderStatus, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[2];
    params[0] = new BasicNameValuePair("ttd_order_no", ttdOrderNo);
    params[1] = new BasicNameValuePair("order_status", String.valueOf(orderStatus));
    client.post("/pf/sign/status", params, new ResponseParser(JsonObject.class))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

  /**
   * Posts to the same "/pf/sign/status" endpoint as getSignStatus but adds sign_type and uses
   * EmptyResultParser, so the caller learns only whether the request succeeded.
   */
  public void getSignStatusByType(String ttdOrderNo, int signType, int orderStatus, Subscriber subscriber) {
    BasicNameValuePair[] params = new BasicNameValuePair[3];
    params[0] = new BasicNameValuePair("ttd_order_no", ttdOrderNo);
    params[1] = new BasicNameValuePair("sign_type", String.valueOf(signType));
    params[2] = new BasicNameValuePair("order_status", String.valueOf(orderStatus));
    client.post("/pf/sign/status", params, new EmptyResultParser())
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(subscriber);
  }

}
