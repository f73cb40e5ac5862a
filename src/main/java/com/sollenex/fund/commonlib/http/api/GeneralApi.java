/*
 * Issues one-off HTTP calls through the ApiRequestQueue kept in BaseApi's queue field and hands
 * results to ApiCallback objects. Most methods build an anonymous Volley request whose
 * parseNetworkResponse turns a 200 reply into a typed value, while any other status or thrown
 * error becomes a VolleyError; deliverResponse then passes the value to callback.onSuccess.
 * downloadH5Module writes the reply bytes to a zip in a cache directory and checks their MD5
 * against moduleId. Only on a match does it replace the unpacked module. Each request method adds
 * its request to the queue before returning it.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.logging.core.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.commonlib.fundutils.BitmapFileUtils;
import com.sollenex.fund.commonlib.http.ApiCallback;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.BaseApi;
import com.sollenex.fund.commonlib.http.ResponseBodyParser;
import com.sollenex.fund.commonlib.http.SnbRequest;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.fund.djbasiclib.utils.CacheDirectories;
import com.sollenex.fund.djbasiclib.utils.cypher.CipherUtil;
import com.sollenex.fund.djbasiclib.utils.io.StreamUtils;
import com.sollenex.fund.commonlib.model.DeepLink;
import com.sollenex.fund.commonlib.model.DeepLinkResp;
import com.sollenex.methodProvider.AppService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class GeneralApi extends BaseApi {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static GeneralApi instance;

    /**
     * Synchronized so two threads cannot both create an instance; once it exists, the queue passed
     * on later calls is ignored and the first one stays in use.
     */
    public static synchronized GeneralApi getInstance(ApiRequestQueue requestQueue) {
        if (instance == null) {
            instance = new GeneralApi(requestQueue);
        }
        return instance;
    }

    private GeneralApi(ApiRequestQueue requestQueue) {
        this.queue = requestQueue;
    }

    /**
     * Resolves name under base and rejects it unless its canonical path lies strictly inside
     * base's canonical path, so a name such as "../x" throws IOException instead of pointing at a
     * file outside the directory.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator is appended before the prefix test so a sibling such as ".../h5module2"
        // does not count as being inside ".../h5module".
        if (!path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("Invalid module name: " + name);
        }
        return file;
    }

    /**
     * The GET carries no query pairs; the result is true only when the zip was saved, its MD5
     * matched moduleId and unzipping reported success, and false when the digest did not match.
     */
    public SnbRequest<Boolean> downloadH5Module(String url, final String moduleId, final String moduleName, ApiCallback<Boolean> callback) {
        SnbRequest<Boolean> request = new SnbRequest<Boolean>(Request.Method.GET, url, new BasicNameValuePair[]{
        }, callback, new ResponseParser(Boolean.class)) {
            @Override
            protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
                BufferedOutputStream out = null;
                try {
                    if (response.statusCode == 200) {
                        boolean succ = false;
                        // The Context comes from the plugin registered as "Fund", cast to
                        // AppService; a failed lookup or cast is caught below and reported as an
                        // error.
                        final Context context = ((AppService) RouterFacade.INSTANCE.getPlugin("Fund")).getAppContext();
                        // The zip name joins moduleId and moduleName, so each version of a module
                        // gets its own file in the download cache.
                        File file = resolveInside(CacheDirectories.getDirectory(context, "h5download"), moduleId + "_" + moduleName);
                        // The result is unused: this call only checks moduleName against the
                        // module directory, so a bad name fails before any bytes are written.
                        resolveInside(CacheDirectories.getDirectory(context, "h5module"), moduleName);
                        Logger.log(" downlaod  zip  " + file.getAbsolutePath());
                        // Removes a leftover file of the same name so the stream below starts from
                        // an empty file.
                        if (file.exists()) {
                            BitmapFileUtils.deleteFile(file);
                        }
                        out = new BufferedOutputStream(new FileOutputStream(file));
                        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                        ByteArrayInputStream in = new ByteArrayInputStream(response.data);
                        // The digest is updated as the bytes are copied, so one pass over the data
                        // both saves and hashes it.
                        DigestInputStream digestStream = new DigestInputStream(in, md5Digest);
                        StreamUtils.copy(digestStream, out);
                        out.flush();
                        // Closing here makes the zip complete on disk before unzip reads it.
                        out.close();
                        digestStream.close();
                        // moduleId must equal this hex string exactly, letter case included, for
                        // the module to be replaced.
                        String digest = CipherUtil.toHex(md5Digest.digest());
                        Logger.log("digest : " + digest);
                        // 压缩包的 MD5 与 moduleId 一致时才替换并解压
                        if (digest.equals(moduleId)) {
                            // The whole module cache directory is cleared before unpacking, so
                            // other unpacked modules are removed too; a failed delete is only
                            // logged and unzipping still goes ahead.
                            if (!BitmapFileUtils.deleteFile(CacheDirectories.getDirectory(context, "h5module"))) {
                                Logger.log("can not delete");
                            }
                            File unzip = resolveInside(CacheDirectories.getDirectory(context, "h5module"), moduleName);
                            succ = CacheDirectories.unzip(file, unzip.getAbsolutePath());
                            Logger.log(" unzip succ : " + succ);
                        } else {
                            Logger.log("not match");
                        }

                        // A digest mismatch still returns a success holding false, so onSuccess
                        // receives it rather than the error listener; the null cache entry leaves
                        // Volley nothing to cache.
                        return Response.success(succ, null);
                    }
                    return Response.error(new VolleyError(response));
                } catch (Throwable e) {
                    // Catching Throwable turns lookup, path-check, file and digest failures alike
                    // into a Volley error.
                    return Response.error(new VolleyError(e));
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            LogManager.instance.error(e, true);
                        }
                    }
                }
            }

            @Override
            protected void deliverResponse(Boolean aBoolean) {
                callback.onSuccess(aBoolean);

            }
        };
        queue.add((Request) request);
        return request;
    }

    /**
     * The JSON root must be an object; an array or malformed text makes Gson throw, which is
     * reported as an error.
     */
    public Request requestJson(String url, final ApiCallback<JsonObject> callback) {
        Request<JsonObject> request = new Request<JsonObject>(Request.Method.GET, url, callback.errorListener) {
            @Override
            protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    if (response.statusCode == 200) {
                        String jsonText = ResponseBodyParser.getBodyString(response);
                        JsonObject object = GsonHolder.getGson().fromJson(jsonText, JsonObject.class);
                        return Response.success(object, null);
                    }
                    return Response.error(new VolleyError(response));
                } catch (Throwable e) {
                    return Response.error(new VolleyError(e));
                }
            }

            // Sends the user id as the cookie "u=<uid>" only while logged in; otherwise no extra
            // headers are added.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (LoginManager.getInstance().isLoggedIn()) {
                    headers.put("Cookie", String.format("u=%s", LoginManager.getInstance().getUid()));
                }
                return headers;
            }

            @Override
            protected void deliverResponse(JsonObject jsonObject) {
                callback.onSuccess(jsonObject);
            }
        };
        // Caching is off so each call fetches fresh data.
        request.setShouldCache(false);
        queue.add(request);
        return request;
    }

    /**
     * The method name is matched ignoring case; anything other than put, post or delete, null
     * included, is sent as GET.
     */
    public SnbRequest<JsonElement> requestWithMethod(String url, String method, Map<String,String> params, ApiCallback<JsonElement> callback) {
        int requestMethod = Request.Method.GET;
        if ("put".equalsIgnoreCase(method)) {
            requestMethod = Request.Method.PUT;
        } else if ("post".equalsIgnoreCase(method)) {
            requestMethod = Request.Method.POST;
        } else if ("delete".equalsIgnoreCase(method)) {
            requestMethod = Request.Method.DELETE;
        }
        // The url goes through BaseApi's buildUrl, and SnbRequest parses the reply as a
        // JsonElement.
        SnbRequest<JsonElement> request = new SnbRequest<>(requestMethod, buildUrl(url), params, callback, new ResponseParser(JsonElement.class));
        queue.add(request);
        return request;
    }

    public Request<DeepLinkResp> openDeepLink(DeepLink link, ApiCallback<DeepLinkResp> callback) {
        // The link is serialized once when the request is built, so later changes to link do not
        // alter the body.
        final String json = GsonHolder.getGson().toJson(link);
        // Always a POST of that JSON to a fixed endpoint; failures go to the callback's error
        // listener.
        Request<DeepLinkResp> request = new Request<DeepLinkResp>(Request.Method.POST, "https://api.service.example/dl/open.json", callback.errorListener) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch branch is
                    // not expected to run.
                    return json.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<DeepLinkResp> parseNetworkResponse(NetworkResponse response) {
                try {
                    if (response.statusCode == 200) {
                        String jsonText = ResponseBodyParser.getBodyString(response);
                        DeepLinkResp object = GsonHolder.getGson().fromJson(jsonText, DeepLinkResp.class);
                        return Response.success(object, null);
                    }
                    return Response.error(new VolleyError(response));
                } catch (Throwable e) {
                    return Response.error(new VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(DeepLinkResp jsonObject) {
                callback.onSuccess(jsonObject);
            }

        };
        // Not cached, so each deep-link request reaches the server.
        request.setShouldCache(false);
        queue.add(request);
        return request;
    }
}
