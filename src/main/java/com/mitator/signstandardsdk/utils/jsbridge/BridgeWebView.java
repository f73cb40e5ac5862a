/*
 * Runs a two-way call protocol over a WebView. Messages from the page arrive through the injected
 * interface and are moved to the main thread. handleMessage then routes each one either to a
 * pending callback or to a named handler. Outgoing calls and answers both leave through
 * sendToPage, which loads a javascript: URL. The handlers map, the callbacks map and the id
 * counter are touched on the main thread as long as registerHandler and callHandler are called
 * there.
 */
package com.mitator.signstandardsdk.utils.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a message bridge to its page. The page sends JSON messages to the object
 * "TtdBridge" (send): {"handlerName", "data", "callbackId"} calls a handler registered here,
 * {"responseId", "responseData"} answers a call made with callHandler. Calls to the page go to
 * window.TtdBridge.handleMessageFromNative with the same fields. The protocol is our reading.
 */
public class BridgeWebView extends WebView {
    public static final String BRIDGE_NAME = "TtdBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Pending answers keyed by callback id. An entry is removed only when its answer arrives, so
     * calls the page never answers stay here.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long nextId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String message) {
                // JavascriptInterface methods run on a WebView background thread. Posting moves
                // handling to the main thread, where loadUrl and the maps are used.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleMessage(message);
                    }
                });
            }
        }, BRIDGE_NAME);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            // A null handler is ignored, and registering a name again replaces the earlier
            // handler.
            handlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        message.put("handlerName", handlerName);
        message.put("data", data);
        if (callBack != null) {
            // Ids count up from native_cb_1 and are unique within this view.
            String callbackId = "native_cb_" + (++nextId);
            callbacks.put(callbackId, callBack);
            message.put("callbackId", callbackId);
        }
        sendToPage(message);
    }

    private void sendToPage(JSONObject message) {
        // The message is serialised twice: first to JSON text, then that text to a quoted JSON
        // string. So {"a":1} arrives as the escaped literal "{\"a\":1}", which the page must
        // parse.
        String js = "javascript:window." + BRIDGE_NAME + " && window." + BRIDGE_NAME
                + ".handleMessageFromNative(" + JSON.toJSONString(message.toJSONString()) + ");";
        loadUrl(js);
    }

    private void handleMessage(String text) {
        JSONObject message;
        try {
            message = JSONObject.parseObject(text);
        } catch (Exception e) {
            // Unparseable text is dropped and no answer is sent.
            return;
        }
        if (message == null) {
            return;
        }
        String responseId = message.getString("responseId");
        // A responseId marks an answer to callHandler. An unknown or already used id finds nothing
        // and is ignored.
        if (responseId != null) {
            CallBackFunction callBack = callbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(message.getString("responseData"));
            }
            return;
        }
        final String callbackId = message.getString("callbackId");
        CallBackFunction answer = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                // Without a callbackId the page expects no answer, so the handler's reply is
                // discarded.
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                response.put("responseId", callbackId);
                response.put("responseData", data);
                sendToPage(response);
            }
        };
        BridgeHandler handler = handlers.get(message.getString("handlerName"));
        if (handler == null) {
            // Unregistered names fall back to the default handler. If setDefaultHandler was given
            // null, the call is dropped and never answered.
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handler(message.getString("data"), answer);
        }
    }
}
