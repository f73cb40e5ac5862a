/*
 * Keeps a process-wide map from broker code to broker name, filled lazily on the first
 * getCodeNameMap call that finds it empty. A refresh loads the cached server response from
 * StorageHelper, falls back to a JSON asset bundled with the app when that yields nothing, then
 * asks the server for a newer list, passing the cached version. A server reply replaces the map
 * and the cache only when its version is higher and its queue is non-empty. The map is a
 * ConcurrentHashMap handed to callers, so readers see the asynchronous replacement in place.
 */
package com.sollenex.android.stockchart.view.broker;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.google.gson.JsonParser;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.util.StorageHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BrokerNameMapping {

    /**
     * Returned directly by getCodeNameMap. Because a replacement is clear followed by putAll, a
     * reader can briefly see it empty.
     */
    private ConcurrentHashMap<String, String> codeNameMap = new ConcurrentHashMap<String , String>();
    private final String mappingFileName = "broker_code_name_map.json";

    private BrokerNameMapping() {}

    /**
     * The holder class is initialized on the first getInstance call, which gives lazy, thread-safe
     * creation under JVM class-initialization rules.
     */
    private static class SingletonHolder {
        private static final BrokerNameMapping INSTANCE = new BrokerNameMapping();
    }

    public static BrokerNameMapping getInstance() {
        return SingletonHolder.INSTANCE;

    }

    private void refreshMapping(final Context context) {
        // Reads the cached response stored under "broker_name": the full server JSON, whose data
        // object parseBrokerQueue extracts.
        JsonElement json = new JsonParser().parse(StorageHelper.getInstance(AppContext.context).getString("broker_name", ""));
        // Stays 0 when nothing usable is cached, and the server request then sends version "0".
        int currentVersion = 0;
        BrokerQueueData responseList;
        if (json != null && !json.isJsonNull()) {
            JsonObject mappingJsonObject = json.getAsJsonObject();
            responseList = parseBrokerQueue(mappingJsonObject);
            if (responseList != null) {
                if (responseList.broker_queue.size() > 0) {
                    codeNameMap.clear();
                    codeNameMap.putAll(responseList.broker_queue);
                    currentVersion = responseList.version;
                }
            }
        }
        // The asset fallback runs only when the cached data left the map empty. Any read or parse
        // failure is logged and the map stays empty.
        if (codeNameMap.size() == 0) {
            try {
                Gson gson = GsonHolder.GsonProvider.getGson();
                String mappingFileContent = readAssetFile(context, mappingFileName);
                // Parsed with the raw HashMap class, so the asset is expected to be a flat JSON
                // object from code to name.
                HashMap<String, String> localMap = gson.fromJson(mappingFileContent, HashMap.class);
                if (localMap != null) {
                    if (localMap.size() > 0) {
                        codeNameMap.clear();
                        codeNameMap.putAll(localMap);
                    }
                }
            } catch (Exception e) {
                Log.e("BrokerNameMapping", e.toString());
            }
        }

        // Example: a cached version of 12 sends version "12". A reply with version 13 and entries
        // replaces the map and the cache, while a reply of 12 or lower leaves both untouched.
        final int len = currentVersion;
        Map<String, String> params = new HashMap<>();
        params.put("version", "" + len);
        FoundationConfig.getInstance().getHttpService().request("/v5/stock/config/broker_queue/list", params, new ResponseListener() {
            @Override
            public void onResponse(Object responseJson) {
                BrokerQueueData responseList = parseBrokerQueue((JsonObject) responseJson);
                if (responseList != null) {
                    if (responseList.version > len && responseList.broker_queue.size() > 0) {
                        codeNameMap.clear();
                        codeNameMap.putAll(responseList.broker_queue);
                        // The whole response is cached, not just data, so the next refresh can
                        // parse it the same way.
                        StorageHelper.getInstance(AppContext.context).putString("broker_name", GsonHolder.GsonProvider.getGson().toJson((JsonObject) responseJson));
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                error.printStackTrace();
            }
        }, new ResponseParser(JsonObject.class));
    }

    public ConcurrentHashMap getCodeNameMap() {
        // A refresh happens only while the map is empty; once it is filled, no further server
        // request is made from here. The returned map may still be filled later by the pending
        // reply.
        if (codeNameMap.size() == 0) {
            refreshMapping(AppContext.context);
        }
        return codeNameMap;
    }

    public static String readAssetFile(Context context, String assetsFileName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // Lines are appended without separators, which JSON tolerates. On an IOException,
            // whatever was read so far, possibly nothing, is returned.
            bufferedReader = new BufferedReader(new InputStreamReader(context.getApplicationContext().getAssets().open(assetsFileName)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e("BrokerNameMapping", e.toString());
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e("BrokerNameMapping", e.toString());
                }
            }
        }
        return sb.toString();
    }

    private BrokerQueueData parseBrokerQueue(JsonObject jsonObject) {
        try {
            Gson gson = GsonHolder.GsonProvider.getGson();
            // Returns null when data is missing, when broker_queue is absent (the resulting
            // NullPointerException is caught) or when the queue is empty, so callers need only a
            // null check.
            JsonObject data = jsonObject.getAsJsonObject("data");
            BrokerQueueData brokerQueueData = gson.fromJson(data, BrokerQueueData.class);
            if (brokerQueueData.broker_queue.size() > 0) {
                return brokerQueueData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    class BrokerQueueData {
        @Expose
        public int version;
        @Expose
        HashMap<String, String> broker_queue;
    }
}
