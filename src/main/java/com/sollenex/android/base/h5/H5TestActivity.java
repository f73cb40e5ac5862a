/*
 * Test screen for H5 modules. A typed URL can be matched against the module upgrader's processors
 * to show the matching bridge name, the upgrader can be refreshed, and the URL can be opened as an
 * H5 page. The find, refresh and display methods take a single View, the signature Android
 * requires for android:onClick handlers.
 */
package com.sollenex.android.base.h5;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.gear.common.js.H5ModuleManager;
import com.sollenex.gear.common.js.JsBridge;
import com.sollenex.temp.AppBaseActivity;

public class H5TestActivity extends AppBaseActivity {

    private WebView webView;
    private Button findButton;
    private EditText urlInput;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_test);
        urlInput = (EditText) findViewById(R.id.urlPath);
        findButton = (Button) findViewById(R.id.find);
        resultView = (TextView) findViewById(R.id.result);
        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void find(View view) {
        // findProcessor returns a bridge for the typed URL or null. Null clears the result text
        // instead of leaving a stale name.
        JsBridge bridge = H5ModuleManager.getInstance().getUpgrader().findProcessor(urlInput.getText().toString());
        if (bridge != null) {
            resultView.setText(bridge.getBridgeName());
        } else {
            resultView.setText("");
        }
    }

    public void refresh(View view) {
        // Tells the shared upgrader to refresh its data. The result text is not updated until find
        // runs again.
        H5ModuleManager.getInstance().getUpgrader().refresh();
    }

    public void display(View view) {
        H5Opener.open(this, urlInput.getText().toString());
    }
}
