/*
 * Displays one image in a zoomable view, either a Bitmap passed in the intent or, when none is
 * given, one downloaded from the intent's URL on a background task. The download checks
 * ImageCacheUtil first, then reads the whole body into memory and decodes it; a decoded bitmap is
 * shown and cached. A Save menu item writes whatever bitmap the view currently shows to the
 * external DCIM/Camera folder as JPEG and asks the media scanner to index it.
 */
package com.sollenex.android.view;

import android.annotation.TargetApi;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.ImageCacheUtil;
import com.sollenex.android.view.widget.ZoomableImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageActivity extends BaseActivity {
    /**
     * Intent extra keys: EXTRA_IMG carries a Bitmap parcelable, EXTRA_URL the address to fetch
     * when no bitmap is given.
     */
    public static final String EXTRA_IMG = "img";
    public static final String EXTRA_URL = "url";
    private static final int MENU_ITEM_SAVE = 1;

    /**
     * Set only on the download path and read by the background task.
     */
    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.title_show_image_activity);
        Bitmap img = getIntent().getExtras().getParcelable(EXTRA_IMG);
        if (img != null) {
            ZoomableImageView imgView = (ZoomableImageView) findViewById(R.id.img);
            imgView.setImageBitmap(img);
        } else {
            this.url = getIntent().getExtras().getString(EXTRA_URL);
            setContentView(R.layout.show_image);
            new AsyncTask<Integer, Void, Bitmap>() {
                // Carries a failure from doInBackground to onPostExecute; null here with a null
                // bitmap means the fetch raised nothing but produced no image.
                private java.lang.Exception mReason = null;

                @Override
                protected Bitmap doInBackground(Integer... params) {
                    Bitmap bitmap = null;
                    InputStream is = null;
                    HttpClient httpclient = null;

                    // A cached bitmap is returned before the try block, so no stream or client is
                    // opened.
                    Bitmap getFromCache = ImageCacheUtil.get(getApplicationContext(), url);
                    if (getFromCache != null) {
                        return getFromCache;
                    }

                    try {
                        // these images need the access token cookie
                        if (url.startsWith("http://stockapp.example/im/image/")) {
                            HttpGet httpRequest = new HttpGet(url);
                            // Only URLs with this prefix get the access-token cookie; all others
                            // go through URL.getContent with no extra headers.
                            httpRequest.addHeader("Cookie", String.format("xq_a_token=%s",
                                    SnowBallApplication.getAccessToken()));
                            httpclient = new DefaultHttpClient();
                            try {
                                HttpResponse response = httpclient.execute(httpRequest);
                                // Any status other than 200 leaves is null, so nothing is decoded
                                // and mReason stays null, which onPostExecute reports as a toast.
                                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                    is = response.getEntity().getContent();
                                }
                            } catch (IOException e) {
                                mReason = e;
                            }
                        } else {
                            URL url = new URL(ImageActivity.this.url);
                            is = (InputStream) url.getContent();
                        }
                        if (is != null) {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // Reads 16 KB chunks until read returns -1, buffering the whole body
                            // so BitmapFactory can decode it in one call.
                            byte[] buf = new byte[16384];
                            while (true) {
                                int readBytes = is.read(buf, 0, buf.length);
                                if (readBytes == -1) {
                                    break;
                                }
                                bos.write(buf, 0, readBytes);
                            }
                            bos.flush();
                            byte[] imageData = bos.toByteArray();
                            // decodeByteArray returns null for data it cannot decode, which also
                            // ends in the toast rather than ErrorHandler.
                            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        }
                    } catch (Exception e) {
                        mReason = e;
                    } finally {
                        // Runs on every outcome of the try, closing the stream and shutting down
                        // the client's connection manager.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (httpclient != null) {
                            httpclient.getConnectionManager().shutdown();
                        }
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    if (mReason == null) {
                        if (result == null) {
                            Toast.makeText(ImageActivity.this, getString(R.string.err_get_image_file), Toast.LENGTH_SHORT).show();
                        } else {
                            ZoomableImageView imgView = (ZoomableImageView) findViewById(R.id.img);
                            imgView.setImageBitmap(result);
                            // Stores only if absent, so a bitmap that came from the cache is not
                            // written again.
                            if (ImageCacheUtil.get(getApplicationContext(), url) == null) {
                                ImageCacheUtil.put(getApplicationContext(), result, url);
                            }
                        }
                    } else {
                        ErrorHandler.handle(ImageActivity.this, mReason);
                    }
                    // The progress bar is hidden on every outcome.
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            }.execute();
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void saveImage(String fileName) {
        // Strips any query string and ensures the name ends in jpg, jpeg or png: "pic.gif?w=2"
        // becomes "pic.gif.jpg" and "pic" becomes "pic.jpg". The bitmap is compressed as JPEG at
        // quality 100 whatever extension is kept.
        String new_file = fileName.split("\\?")[0];
        if (new_file.lastIndexOf('.') != -1) {
            String ext = new_file.substring(new_file.lastIndexOf('.') + 1, new_file.length());
            if (!ext.equals("jpg") && !ext.equals("jpeg") && !ext.equals("png")) {
                new_file += ".jpg";
            }
        } else {
            new_file += ".jpg";
        }
        ZoomableImageView zoomImg = ((ZoomableImageView) findViewById(R.id.img));
        // Nothing is saved if no image has been shown yet.
        if (zoomImg.getDrawable() == null) {
            return;
        }
        try {
            File path = new File(Environment.getExternalStorageDirectory(),
                    Environment.DIRECTORY_DCIM + "/Camera");
            // mkdir creates only the final Camera directory; its parent must already exist.
            if (!path.exists()) {
                path.mkdir();
            }
            File file = new File(path, new_file);
            FileOutputStream out = new FileOutputStream(file);
            BitmapDrawable draw = ((BitmapDrawable) zoomImg.getDrawable());
            Bitmap bmp = draw.getBitmap();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            Toast.makeText(
                    this,
                    getString(R.string.toast_save_image,
                            "/sdcard/" + Environment.DIRECTORY_DCIM + "/Camera/"),
                    Toast.LENGTH_LONG).show();
            // Scanning the saved file makes it visible to gallery apps without waiting for a full
            // rescan.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[] { file.getAbsolutePath() }, null, null);
        } catch (FileNotFoundException e) {
            // FileOutputStream throws this when the file cannot be created, which is reported here
            // as missing external storage.
            Toast.makeText(this, getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        TypedArray a = getTheme().obtainStyledAttributes(new int[] { R.attr.iconSave });
        menu.add(0, MENU_ITEM_SAVE, 0, R.string.menu_save).setIcon(a.getResourceId(0, 0))
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClaimed = true;
        if (item.getItemId() == MENU_ITEM_SAVE) {
            // Passes a name such as "stockapp_123.jpg", which already ends in .jpg, so saveImage
            // keeps it unchanged.
            saveImage(new StringBuilder().append("stockapp_").append(System.currentTimeMillis())
                    .append(".jpg").toString());
        } else {
            isClaimed = super.onOptionsItemSelected(item);
        }
        return isClaimed;
    }

    @Override
    public Boolean shouldSupportSwipeBack() {
        // Swipe-back is off while the image is zoomed, so panning the zoomed image does not leave
        // the activity.
        return !((ZoomableImageView) findViewById(R.id.img)).isZoomed();
    }

}
