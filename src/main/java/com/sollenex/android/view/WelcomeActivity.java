package com.sollenex.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.umeng.a.a_2;
import com.sollenex.android.R;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.model.User;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.util.TimeFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WelcomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // getIdentifier returns 0 when the package has no drawable of that name, so the logo is
        // only changed and shown when that drawable exists.
        int id = getResources().getIdentifier("first_publish_logo", "drawable", getPackageName());

        if (id != 0) {//如果这个id有效（即值不等于0）
            ImageView image = (ImageView) findViewById(R.id.welcome_logo);
            image.setImageResource(id);
            image.setVisibility(View.VISIBLE);
        }

        // Umeng init code here
        a_2.a();
        a_2.c(WelcomeActivity.this);

        View mWelcomeBackground = findViewById(R.id.welcome_background);

        if(((SnowBallApplication) getApplication()).isUmengEnabled()) {
            mWelcomeBackground.setVisibility(View.VISIBLE);
        } else {
            mWelcomeBackground.setVisibility(View.GONE);
        }

        // The launch extras are stored on the application because this activity finishes right
        // after the delay, and the screens started after it can still read them there.
        if(getIntent().getAction() != null && getIntent().getAction().equals("com.sina.weibo.sdk.action.ACTION_SDK_RESP_ACTIVITY")) {
            ((SnowBallApplication)getApplication()).setExtras(this.getIntent().getExtras());
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;

                if(!((SnowBallApplication)getApplication()).isLoggedIn()) {
                    intent = new Intent();
                    intent.setClass(WelcomeActivity.this, UnloginHomePageActivity.class);
                } else {
                    if(getIntent() != null && getIntent().getData() != null
                            && getIntent().getData().toString().contains("xueqiu://")) {

                        String path = getIntent().getData().toString();
                        intent = handlePath(path);
                    } else {
                        intent = new Intent();
                        // Read relogin flag
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this);
                        // The flag defaults to true, so when it has never been written the saved
                        // access token is cleared and the user is sent to the logged-out home page
                        // instead of the main screen.
                        boolean relogin = sharedPref.getBoolean("relogin2", true);

                        if(relogin) {
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("access_token", null);
                            editor.commit();

                            intent.setClass(WelcomeActivity.this, UnloginHomePageActivity.class);
                        } else {
                            intent.setClass(WelcomeActivity.this, MainActivity.class);
                        }

                    }
                }

                // handlePath can return null, for example for a link that matches no pattern; then
                // nothing is started and the splash screen just closes.
                if(intent != null) {
                    startActivity(intent);
                }
                WelcomeActivity.this.finish();
            }
        }, 900);
    }

    final Intent handlePath(final String path) {
        Intent intent = null;

        String curPath = path.substring(path.indexOf("xueqiu://") + "xueqiu://".length(), path.length());
        // A bare word such as "12345" opens that user's profile; a word that is not a number, such
        // as "abc", matches here but makes the method return null.
        if (curPath.matches("\\w+")) {
            intent = new Intent();

            long uid;
            try {
                uid = Long.valueOf(curPath);
            } catch (NumberFormatException e) {
                return null;
            }
            intent.setClass(this, UserProfileActivity.class);
            User user = new User();
            user.setUserId(uid);
            intent.putExtra("extra_user", (Parcelable) user);
        } else if (curPath.matches("\\w+/\\d+")) {
            intent = new Intent();

            // The status id is the digits after the last slash, so "foo/789" gives 789.
            long statusId = Long.valueOf(curPath.substring(curPath.lastIndexOf('/') + 1, curPath.length()));

            intent.setClass(this, StatusDetailActivity.class);
            intent.putExtra("status_id", statusId);
        } else if(curPath.matches("calendar/.*")) {
            intent = new Intent(this, InvestmentCalendarActivity.class);

            String idStr = curPath.substring(curPath.lastIndexOf("/") + 1);

            // For "calendar/42#date" the id becomes "42" and the part after "#" is parsed with
            // TimeFormatter.DATE_PATTERN; if the date does not parse, it is logged and no date
            // extra is added.
            if(idStr.contains("#")) {
                String[] items = idStr.split("#");

                idStr = items.length > 0 ? items[0] : "";

                try {
                    SimpleDateFormat format = new SimpleDateFormat(TimeFormatter.DATE_PATTERN);
                    Date selectedDate = format.parse(items.length > 1 ? items[1] : "");
                    intent.putExtra("extra_calendar_date", selectedDate.getTime());
                } catch (ParseException e) {
                    DebugLog.e();
                }
            }
            intent.putExtra("extra_calendar_from_url", true);
            try {
                // A non-numeric id is logged and the calendar still opens, but without an id
                // extra.
                intent.putExtra("extra_calendar_id", Long.parseLong(idStr));
            } catch (NumberFormatException e) {
                DebugLog.e();
            }
        } else if(curPath.matches("S/\\w+/calendar.*")) {
            intent = new Intent(this, InvestmentCalendarActivity.class);


            // The symbol is the text between "S/" and "/calendar", so "S/ABC/calendar" gives
            // "ABC".
            String symbol = curPath.substring(curPath.lastIndexOf("S/") + "S/".length(), curPath.indexOf("/calendar"));

            intent.putExtra("extra_calendar_from_url", true);
            intent.putExtra("sotkc_symbol_extra", symbol);

            if(curPath.contains("calendar#")) {
                try {
                    String date = curPath.substring(curPath.lastIndexOf("#") + 1);

                    SimpleDateFormat format = new SimpleDateFormat(TimeFormatter.DATE_PATTERN);
                    Date selectedDate = format.parse(date);

                    intent.putExtra("extra_calendar_date", selectedDate.getTime());
                } catch (ParseException e) {
                    DebugLog.e();
                }
            }
        }

        return intent;
    }
}
