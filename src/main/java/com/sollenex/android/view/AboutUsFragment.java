/*
 * About screen: shows the app version, runs the update agent when created, and wires three rows.
 * One opens an app recommendation screen. Feedback loads one fixed status in a background task and
 * opens its detail view, and share asks the server for share content newer than the cached copy.
 * The loading_wrapper view is shown before each network step and hidden in its callbacks.
 * readFromDisk and cache use the same two file names, which also serve as the keys of the map
 * readFromDisk returns.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.umeng.update.UmengUpdateAgent;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Status;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.FileCache;
import com.sollenex.android.util.ImageLoaderHolder;
import com.sollenex.android.view.widget.ShareSheet;
import com.sollenex.android.view.widget.ShareSheet.ShareMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 *
 */
public class AboutUsFragment extends BaseFragment {

    private static final String SHARE_IMG_PATH = "share_about.jpg";
    private static final String SHARE_JSON_PATH = "share_about.json";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //友盟客户端在线升级
        UmengUpdateAgent.update(getActivity());
        // Update checks may run on any network, and a found update shows its dialog automatically.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.about_us_title);
        return inflater.inflate(R.layout.about_us_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // versionName comes from the package manager; a failed lookup is only logged, leaving
            // the version text unset while the row is still shown below.
            String versionStr = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.apk_version_text)).setText(versionStr);
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
            DebugLog.e();
        }
        
        findViewById(R.id.about_us_version_wrapper).setVisibility(View.VISIBLE);
        findViewById(R.id.apk_version_text).setVisibility(View.VISIBLE);

        // The listener fields are assigned when the fragment is constructed, so they are already
        // set by the time the view is created.
        getView().findViewById(R.id.app_recommend_wrapper).setOnClickListener(appRecommendOnClickListener);
        getView().findViewById(R.id.share_app_wrapper).setOnClickListener(shareAppOnListener);
        getView().findViewById(R.id.feedback_wrapper).setOnClickListener(feedbackOnClickListener);
    }

    private View.OnClickListener appRecommendOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AppRecommendByUmengActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener feedbackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AsyncTask<Void, Void, Status> t = new AsyncTask<Void, Void, Status>() {

                // Holds the exception thrown in the background so onPostExecute can report it.
                private Exception mReason = null;

                @Override
                protected com.sollenex.android.model.Status doInBackground(Void... params) {
                    com.sollenex.android.model.Status s = null;
                    SnowBallClient client = ((SnowBallApplication) getActivity().getApplication()).getRequestManager();
                    try {
                        // Any exception leaves s null, which onPostExecute treats as failure.
                        s = client.getStatus(21596141L);
                    } catch (Exception e) {
                        mReason = e;
                    }
                    return s;
                }

                @Override
                protected void onPostExecute(com.sollenex.android.model.Status result) {
                    // Both branches hide the loading view first; on success the status is passed
                    // as a Parcelable extra named "status".
                    if (result == null) {
                        getActivity().findViewById(R.id.loading_wrapper).setVisibility(View.GONE);
                        ErrorHandler.handle(getActivity(), mReason);
                    } else if (result != null) {
                        getActivity().findViewById(R.id.loading_wrapper).setVisibility(View.GONE);
                        Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
                        intent.putExtra("status", (Parcelable) result);
                        startActivity(intent);
                    }
                }
            };
            // Loading is shown before the task starts and hidden when the task finishes.
            getActivity().findViewById(R.id.loading_wrapper).setVisibility(View.VISIBLE);
            t.execute();
        }
    };

    private View.OnClickListener shareAppOnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The map holds only the entries that were read and decoded, so either value may be
            // missing.
            Map<String, Object> cache = readFromDisk();
            JSONObject cachedJson = null;
            Bitmap cachedImage = null;

            if (cache.containsKey(SHARE_JSON_PATH))
                cachedJson = (JSONObject) cache.get(SHARE_JSON_PATH);
            if (cache.containsKey(SHARE_IMG_PATH))
                cachedImage = (Bitmap) cache.get(SHARE_IMG_PATH);

            // Sent to the server as the cached copy's update time; it stays 0 when there is no
            // cache or its "updated" value cannot be read.
            long timestamp = 0L;

            if (cachedJson != null) {
                try {
                    timestamp = cachedJson.getLong("updated");
                } catch (JSONException e) {
                    ErrorHandler.handle(getContext(), e);
                }
            }

            // These final copies let the listener below share the cached data.
            final JSONObject shareContent = cachedJson;
            final Bitmap shareImg = cachedImage;

            ResponseListener<JSONObject> responseListener = new ResponseListener<JSONObject>() {

                @Override
                public void onResponse(final JSONObject updatedShareContent) {
                    // A non-null response is treated as new content: its image is downloaded,
                    // cached with the JSON and then shared. A null response shares the cached JSON
                    // and image instead. If nothing was cached, share throws on the null JSON and
                    // the catch below reports it.
                    boolean need = updatedShareContent != null;

                    try {
                        if (need) {
                            String imgUrl = updatedShareContent.getString("img_url");
                            ImageLoaderHolder holder = ImageLoaderHolder.getInstance();

                            ImageLoader.ImageListener imgListener = new ImageLoader.ImageListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ErrorHandler.handle(getContext(), error);
                                }

                                @Override
                                public void onResponse(ImageLoader.ImageContainer container, boolean immediate) {
                                    // Volley's ImageLoader may call back first with no bitmap
                                    // while the download is pending, so only a callback carrying a
                                    // bitmap caches and shares.
                                    if (container.getBitmap() != null) {
                                        // Writing the cache first makes the next click send this
                                        // content's update time.
                                        cache(updatedShareContent, container.getBitmap());
                                        try {
                                            share(updatedShareContent, container.getBitmap());
                                        } catch (JSONException e) {
                                            ErrorHandler.handle(getContext(), e);
                                        }
                                    }
                                }
                            };

                            holder.imageLoader.get(imgUrl, imgListener);

                        } else {
                            share(shareContent, shareImg);
                        }
                    } catch (Exception e) {
                        ErrorHandler.handle(getActivity(), e);
                    }

                    // Loading is hidden as soon as the image request is queued, not when the
                    // download finishes. getView is null once the fragment's view is gone.
                    if (getView() != null) {
                        getView().findViewById(R.id.loading_wrapper).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorHandler.handle(getActivity(), error);
                    if (getView() != null) {
                        getView().findViewById(R.id.loading_wrapper).setVisibility(View.GONE);
                    }
                }
            };

            SnowBallClient client = ((SnowBallApplication) getActivity().getApplication()).getRequestManager();
            client.requestShareContent(timestamp, responseListener);
            // Shown after the request is queued; both listener callbacks hide it again.
            getActivity().findViewById(R.id.loading_wrapper).setVisibility(View.VISIBLE);
        }
    };

    /**
     * Reads the cached JSON and, only when the JSON file exists, the cached image.
     */
    final Map<String, Object> readFromDisk() {
        JSONObject json = null;
        Bitmap bitmap = null;
        FileCache fileCache = new FileCache(getActivity());

        if (fileCache.exists(SHARE_JSON_PATH)) {
            StringBuilder sb = new StringBuilder();
            InputStream in = null;
            InputStream imgIn = null;
            try {
                in = fileCache.open(SHARE_JSON_PATH);
                InputStreamReader isr = new InputStreamReader(in);
                char[] buffer = new char[1024 * 4];
                int len;
                // Reads in 4096-char chunks until the reader returns -1 at end of stream.
                while ((len = isr.read(buffer)) > 0) {
                    sb.append(buffer, 0, len);
                }
                // An IOException here keeps the JSON text already read but leaves the bitmap null.
                imgIn = fileCache.open(SHARE_IMG_PATH);
                bitmap = BitmapFactory.decodeStream(imgIn);
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                try {
                    if(in != null){
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                try {
                    if(imgIn != null){
                        imgIn.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            // Empty text, as from an empty file, produces no JSON; text that does not parse only
            // has its error printed.
            if (sb.toString() != null && sb.toString().length() > 0) {
                try {
                    json = new JSONObject(sb.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Map<String, Object> cache = new HashMap<String, Object>();
        if (json != null) {
            cache.put(SHARE_JSON_PATH, json);
        }

        if (bitmap != null) {
            cache.put(SHARE_IMG_PATH, bitmap);
        }

        return cache;
    }

    final void cache(JSONObject json, Bitmap bitmap) {
        FileCache fileCache = new FileCache(getActivity());
        // The JSON is stored as bytes in the platform default charset and the image as a JPEG at
        // quality 100, so the cached image is a re-encoded copy.
        fileCache.write(SHARE_JSON_PATH, new ByteArrayInputStream(json.toString().getBytes()));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        fileCache.write(SHARE_IMG_PATH, new ByteArrayInputStream(baos.toByteArray()));
    }

    /**
     * Needs "content" and "img_url" in the JSON; a missing key throws JSONException to the caller.
     * The title and link are fixed.
     */
    final void share(JSONObject json, Bitmap bitmap) throws JSONException {
        ShareMessage shareMessage = new ShareMessage();

        shareMessage.setText(json.getString("content"));
        shareMessage.setImage(bitmap);
        shareMessage.setImgUrl(json.getString("img_url"));
        shareMessage.setTitle("示例社区" + ": " + "一个社交投资网络");
        shareMessage.setUrl("http://invest-network.example/");

        ShareSheet.shareMessage(getActivity(), shareMessage);
    }
}
