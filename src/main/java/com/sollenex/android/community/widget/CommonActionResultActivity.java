/*
 * Shows the result screen after a paid reply or a bounty payout, reading the amount (in fen),
 * status id, comment and origin type from the launching intent. onCreate makes one of two headers
 * visible and labels the action button to match the origin. onClick then branches on the same
 * origin value. Origin 1 routes to the wallet page and closes. Any other origin calls
 * openShareEditor, which fetches share text and only on a non-null result opens PostStatusActivity
 * with the stored comment and status id, then closes this screen.
 */
package com.sollenex.android.community.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;

import java.util.Locale;

/**
 * 付费问答：提交付费后的提示信息
 */
public class CommonActionResultActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * 来源页面：1 为回复，其他为悬赏
     */
    private int fromType = 1;

    // 悬赏信息
    private long statusId = 0;
    private long amount = 0; // 悬赏金额
    private Comment comment; // 悬赏对应的评论
    private TextView goToWalletTv;

    private TextView titleTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies its own title view (titleTv), so the action bar is hidden.
        getSupportActionBar().hide();
        setContentView(R.layout.cmy_paid_answer_complete_activity);

        // Missing extras leave the defaults: amount 0, status id 0, a null comment and origin 1,
        // which selects the reply layout.
        if (getIntent() != null) {
            amount = getIntent().getLongExtra("extra_amount", 0);
            statusId = getIntent().getLongExtra("extra_status_id", 0);
            comment = getIntent().getParcelableExtra("extra_comment");
            fromType = getIntent().getIntExtra("extra_from", 1);
        }

        goToWalletTv = (TextView) findViewById(R.id.tv_go_to_wallet);
        titleTv = (TextView) findViewById(R.id.title);

        // Example: an extra of 1234 becomes 12.34f, shown as 12.34 in the reply header or inside
        // the bounty sentence via %.2f.
        float fAmount = amount/100f;// 原先给的金额单位是分,转换成元
        // Only the header for the current origin is made visible; the other keeps whatever
        // visibility the layout gives it.
        if(fromType == 1){
            findViewById(R.id.paid_answer_header).setVisibility(View.VISIBLE);
            TextView mAmountTv = (TextView) findViewById(R.id.tv_amount);
            // The "%s" format only passes the two-decimal string through unchanged.
            mAmountTv.setText(String.format(Locale.CHINA, "%s", TextFormatter.formatFloatTwoDecimals(fAmount)));
            titleTv.setText("回复答案");
            goToWalletTv.setText("去钱包看看");
        }else {// 悬赏
            findViewById(R.id.offer_balance_header).setVisibility(View.VISIBLE);
            TextView mAmountTv = (TextView) findViewById(R.id.offer_balance_information);
            mAmountTv.setText(String.format(Locale.CHINA,"该回答已成功分得%.2f元悬赏奖金",fAmount));
            titleTv.setText("悬赏金额分配");
            goToWalletTv.setText("分享给朋友");
        }

        findViewById(R.id.tv_close).setOnClickListener(this);
        goToWalletTv.setOnClickListener(this);
    }

    /**
     * 获取分享内容
     */
    private void openShareEditor() {
        // The raw amount in fen is sent, not the converted yuan value; the callback is tied to
        // this activity through HostBoundListener.
        ApiManager.getInstance().getHttpClient().fetchShareContent(10, amount, 0L, null,
                new HostBoundListener(this) {

                    @Override
                    public void onResponse(Object value) {
                        openPostEditor((ShareContent) value);
                    }

                    // A null content does nothing, so the screen stays open and the user can tap
                    // share again.
                    public void openPostEditor(ShareContent content) {
                        if (content != null) {
                            Intent intent = new Intent(CommonActionResultActivity.this, PostStatusActivity.class);
                            intent.putExtra("extra_write_type", 1);
                            intent.putExtra("extra_comment", comment);
                            intent.putExtra("extra_status_id", statusId);
                            intent.putExtra("extra_auto_text", content.getContent());
                            // The editor gets the comment and status id captured in onCreate, plus
                            // the fetched text to prefill the post.
                            startActivity(intent);
                            finish();
                            // Called after startActivity and finish so the editor slides in from
                            // the bottom while this screen fades out.
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.default_fade_out);
                        }
                    }

                    // Failures are ignored: no message is shown and the screen stays as it was.
                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // 无所谓
                    }
                });
    }


    @Override
    public void onClick(View v) {
       // Clicks from any other view id fall through the switch and do nothing.
       switch (v.getId()){
           // 关闭
           case R.id.tv_close:
               finish();
               break;
           // 去钱包看看，或者分享给朋友
           case R.id.tv_go_to_wallet:
               // Repeats the origin check from onCreate, so the action always matches the button
               // label set there.
               if(fromType == 1){
                   String url = "http://app.example/wallet/assets";
                   UrlRouter.open(url, CommonActionResultActivity.this);
                   finish();
               }else {// 悬赏
                   openShareEditor();
               }
               break;
       }


    }
}
