/*
 * Calls the trading screens' support library once per area on inputs read from system properties,
 * printing each result. The areas are a login and a user-info request, a reverse-repo interest
 * sum, AES and XOR round trips, three key-value stores, formatters, an XML read, bank-card and
 * limit state, the new-stock page and a line chart rendered to a PNG. Steps pass state to one
 * another only through the library's static fields, such as the session fields and SdkConfig.token
 * set after a login answered "ok". Native graphics mode lets the chart draw into a real Bitmap.
 */
package com.sollenex.android;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.dazhihui.GlobalConfig;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.gmasapi.LoginApi;
import com.android.dazhihui.gmasapi.UserInfoApi;
import com.android.dazhihui.net.StockResponse;
import com.android.dazhihui.trade.TradeSessionState;
import com.android.dazhihui.trade.bank.BankCardDataMgr;
import com.android.dazhihui.trade.bank.BankLimitMgr;
import com.android.dazhihui.trade.bank.model.BaseCardData;
import com.android.dazhihui.trade.bank.model.ThirdPartCardData;
import com.android.dazhihui.trade.newstockbuy.NewStockBuyUtils;
import com.android.dazhihui.trade.reverserepo.ReverseRepoCalc;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.PrefsStore;
import com.android.dazhihui.util.StockListParser;
import com.android.dazhihui.util.StringHelper;
import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.util.CodecUtil;
import com.pribevik.supportlib.util.DateUtil;
import com.zalnolia.tools.crypto.Base64Codec;
import com.zalnolia.tools.crypto.CryptoHelper;
import com.zalnolia.tools.crypto.CryptoUtils;
import com.zalnolia.tools.storage.EmpDatabase;
import com.zalnolia.tools.storage.JsonStore;
import com.zalnolia.tools.ui.chart.LineChartView;
import com.zalnolia.tools.xml.XmlHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example of the support library of the trading screens (com.android.dazhihui): it plays the screens' part
 * and calls each job of the library once on the inputs given as -D properties, printing what each gives back.
 * Run: mvn -q test -Dtest=Library001 -Dsurefire.failIfNoSpecifiedTests=false [-Dlogin=...] ... (see the README)
 */
@RunWith(ServerRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Library001 {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a comma-separated property, falling back to example. The -1 limit keeps empty fields,
     * so "a,,b" gives three entries, which keeps each value at the index the reads below expect.
     */
    private static String[] input(String name, String example) {
        return System.getProperty(name, example).split(",", -1);
    }

    @Test
    public void run() throws Exception {
        // broker: login (authType,certType,certNo,hashKey,verifyCode), then the user's info (method,idNo)
        String[] login = input("login", "1,0,10086,e10adc39,8888");
        // request turns the callback into one string. Only an answer starting with "ok " carries a
        // body to parse as JSON.
        String answer = request(callback -> LoginApi.requestLoginShort(app, login[0], login[1], login[2], login[3], login[4], callback));
        System.out.println("login: " + answer);
        if (answer.startsWith("ok ")) {
            // substring(3) drops the "ok " prefix, leaving the JSON body.
            JSONObject body = new JSONObject(answer.substring(3));
            // The session is set by hand, saved, cleared and then loaded again with initSession,
            // so the printed user and token are the values initSession restores.
            TradeSessionState.loggedIn = true;
            TradeSessionState.lastAccount = login[2];
            TradeSessionState.lastToken = SdkConfig.token = body.optString("token");
            TradeSessionState.saveSession(app, login[2], body.optString("branch"));
            TradeSessionState.clearSession();
            TradeSessionState.initSession(app);
            System.out.println("session: user " + TradeSessionState.lastUser + ", token " + TradeSessionState.lastToken);
        }
        String[] user = input("user", "query,10086");
        // The user key is built from the method and id number, and the id number is also sent on
        // its own.
        System.out.println("user info: " + request(callback -> UserInfoApi.requestUserInfo(app, user[0],
                UserInfoApi.buildUserInfoKey(user[0], user[1]), user[1], callback)));

        // reverse repo: amount,rate,days
        String[] repo = input("repo", "100000,2.5%,7");
        // Interest is computed on the amount multiplied by the days. For the defaults that is
        // 100000 × 7 = 700000, with the rate parsed from "2.5%".
        double interest = ReverseRepoCalc.calcInterest(ReverseRepoCalc.parseDouble(repo[0]) * ReverseRepoCalc.parseInt(repo[2]),
                ReverseRepoCalc.parseRate(repo[1]));
        System.out.println("reverse repo: " + ReverseRepoCalc.formatAmount(repo[0]) + " at " + ReverseRepoCalc.parseRate(repo[1])
                + "% for " + ReverseRepoCalc.parseInt(repo[2]) + " days: interest " + ReverseRepoCalc.formatAmount(String.valueOf(interest)));

        // crypto, codec and Base64: text,passphrase; -Dbase64 is read back as Base64 (the text's own by default)
        String[] crypto = input("crypto", "账户 42,pass");
        // The passphrase's digest serves as the AES key, and the same key and IV decrypt the CBC
        // text printed beside it.
        byte[] key = CryptoHelper.digest(crypto[1].getBytes(StandardCharsets.UTF_8));
        byte[] iv = CryptoHelper.getIv();
        String sealed = CryptoUtils.encryptString(crypto[0], key, iv);
        System.out.println("aes/cbc: " + sealed + " -> " + CryptoUtils.decryptString(sealed, key, iv));
        // ECB takes no IV; this line only encrypts.
        System.out.println("aes/ecb: " + CryptoHelper.encrypt(crypto[0], key, "AES/ECB/PKCS5Padding"));
        String masked = CodecUtil.encodeToString(CodecUtil.xorWithKey(crypto[0].getBytes(StandardCharsets.UTF_8), crypto[1]));
        System.out.println("xor codec: " + masked + " -> "
                + new String(CodecUtil.xorWithKey(CodecUtil.decodeToBytes(masked), crypto[1]), StandardCharsets.UTF_8));
        // Without -Dbase64 the text's own Base64 is used, so the round trip prints the text again.
        // When decode throws IllegalArgumentException on a given value, its message is printed and
        // the run goes on.
        String base64 = System.getProperty("base64", Base64Codec.encode(crypto[0].getBytes(StandardCharsets.UTF_8)));
        try {
            System.out.println("base64: " + base64 + " -> " + new String(Base64Codec.decode(base64), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            System.out.println("base64: " + base64 + " -> " + e.getMessage());
        }

        // stores: key,value kept and read back
        String[] keep = input("keep", "account,10086");
        // The same key and value go into three stores and are each read back by key: preferences,
        // a JsonStore and an EmpDatabase.
        PrefsStore.savePref(app, keep[0], keep[1]);
        JsonStore json = new JsonStore();
        // readBytesWithKey is given the key and the value, and readBytes(key) below reads the
        // value back from the same JsonStore.
        json.readBytesWithKey(keep[0], keep[1]);
        // A new EmpDatabase under EmpDatabase.databaseName becomes the defaultInstance that both
        // the save and the read use.
        EmpDatabase.defaultInstance = new EmpDatabase(app, EmpDatabase.databaseName);
        EmpDatabase.saveValue(EmpDatabase.defaultInstance, keep[0], keep[1]);
        System.out.println("prefs: " + PrefsStore.loadPref(app, keep[0]) + ", json: "
                + new String(json.readBytes(keep[0]), StandardCharsets.UTF_8) + ", database: " + EmpDatabase.defaultInstance.getString(keep[0]));

        // formatters: price (in cents),volume,percent value/total,version,version,date (millis),text; a stock list
        String[] format = input("format", "1234,1234567,25/200,2.10.1,2.9,1700000000000, 600000 ");
        // "25/200" splits into the value and the total passed to formatPercent.
        String[] percent = format[2].split("/");
        System.out.println("numbers: price " + NumberFormatter.formatPrice(Integer.parseInt(format[0]), 2) + ", volume "
                + NumberFormatter.formatVolume(Integer.parseInt(format[1]), 10000, 2) + " (x10000), percent "
                + NumberFormatter.formatPercent(Integer.parseInt(percent[0]), Integer.parseInt(percent[1]))
                + ", version " + format[3] + " vs " + format[4] + ": " + NumberFormatter.compareVersion(format[3], format[4]));
        // The date field is a millisecond count, the form reformatDate takes. The last field keeps
        // its spaces so trimValue has something to trim, and the brackets show where the result
        // ends.
        System.out.println("date: " + DateUtil.reformatDate(format[5], "yyyy-MM-dd HH:mm") + ", text: [" + StringHelper.trimValue(format[6]) + "]");
        // The list is parsed from an empty StockResponse into a new list, so this line shows what
        // an empty answer gives.
        System.out.println("stock list: " + StockListParser.parseStockList(new StockResponse(), new ArrayList<>(), false));

        // XML: the document and the element read back
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(System.getProperty("xml",
                "<quote><code>600000</code><price>10.50</price></quote>").getBytes(StandardCharsets.UTF_8)), new XmlHandler());
        String element = System.getProperty("element", "price");
        System.out.println("xml: " + element + " = " + XmlHandler.lookup(element));

        // bank cards (third-party count,bank count,balance) and the transfer limits (JSON) of one bank
        String[] cards = input("cards", "1,2,5000.00");
        // nCopies repeats one card object count times. getPayCards then reports how many of the
        // set cards count for payment.
        BankCardDataMgr.INSTANCE.setThirdPartCard(Collections.nCopies(Integer.parseInt(cards[0]), new ThirdPartCardData()));
        BankCardDataMgr.INSTANCE.setJLTXCards(Collections.nCopies(Integer.parseInt(cards[1]), new BaseCardData()));
        BankCardDataMgr.INSTANCE.setAccountBalance(cards[2]);
        System.out.println("bank cards: " + BankCardDataMgr.INSTANCE.getPayCards().size() + " to pay with, balance "
                + BankCardDataMgr.INSTANCE.getAccountBalance());
        // Each limit entry names its bank by bank_no, and -Dbank picks the one getOneLimitOut
        // reads.
        BankLimitMgr.INSTANCE.parseJson(new JSONArray(System.getProperty("limits",
                "[{\"payorgan_id\":\"3000\",\"bank_no\":\"03\",\"one_upper_limit_out\":\"50000\"}]")));
        String bank = System.getProperty("bank", "03");
        System.out.println("bank limit: " + bank + " " + BankLimitMgr.INSTANCE.getOneLimitOut(bank) + ", loaded today " + BankLimitMgr.INSTANCE.hasInit());

        // new stock: code,type
        String[] stock = input("newstock", "732001,1");
        // currentCode is set before openBuyPage, which is given only the type. The code and type
        // printed afterwards are read from GlobalConfig.sharedArgs.
        NewStockBuyUtils.currentCode = stock[0];
        // A created WindowsManager activity acts as the screen that opens the page.
        NewStockBuyUtils.openBuyPage(Robolectric.buildActivity(WindowsManager.class).create().get(), Integer.parseInt(stock[1]));
        System.out.println("new stock buy page: code " + GlobalConfig.sharedArgs.getString("code") + ", type " + GlobalConfig.sharedArgs.getInt("type"));

        // line chart: the points (the finger on the last one), written to -Dpng
        List<String> points = Arrays.asList(input("points", "3200,3350,3280,3410,3390"));
        List<String> labels = new ArrayList<>();
        // The x labels are simply 1 to n, one per point.
        for (int i = 1; i <= points.size(); i++) {
            labels.add(String.valueOf(i));
        }
        LineChartView chart = new LineChartView(app);
        chart.setXScaleValues(labels);
        chart.setYScaleValues(points);
        chart.setYScaleMarginTop(20);
        chart.setXScaleMarginTop(260);
        // 479 is the last pixel column of the 480 px width, and setIsTouching(true) makes the
        // chart draw as if touched there.
        chart.setLine_X_coordinate_(479);
        chart.setIsTouching(true);
        // The chart is measured and laid out at 480 x 300 before drawing so it has a size. The
        // bitmap matches that size.
        chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 480, 300);
        Bitmap bitmap = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // Defaults to target/chart.png; FileOutputStream throws if the folder does not exist.
        File png = new File(System.getProperty("png", "target/chart.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("line chart: " + points.size() + " points: " + png.getAbsolutePath());
    }

    /**
     * Lets request take a lambda that sends the call with whatever callback it is given.
     */
    private interface Request {
        void send(RequestCallback callback);
    }

    /** Sends a request and waits for its answer: "ok BODY", or "CODE MESSAGE" (-1 when no server answered). */
    private static String request(Request request) throws InterruptedException {
        // A one-element array lets the anonymous callback store the answer that the waiting loop
        // reads.
        String[] result = new String[1];
        request.send(new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                result[0] = "ok " + response;
            }

            @Override
            public void onFailure(int code, String message) {
                result[0] = code + " " + message;
            }
        });
        // Polls up to 3000 rounds of 10 ms, about 30 s, idling the main looper each round so that
        // callbacks posted to it run. On timeout result[0] is still null, and null is returned.
        for (int i = 0; i < 3000 && result[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }
}
