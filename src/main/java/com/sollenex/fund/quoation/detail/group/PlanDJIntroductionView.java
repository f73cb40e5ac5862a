/*
 * Footer view that inflates a shared tail layout and labels its safety link. When the link is
 * tapped, it asks the bound page to open a fixed safety information page; plan data is ignored.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;

public class PlanDJIntroductionView extends FrameLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {
    /**
     * Set by setPage; the click listener reads it, so setPage must run before the link can be
     * tapped or the tap fails on a null page.
     */
    PlanDetailContract.PlanPageActions page;

    public PlanDJIntroductionView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public PlanDJIntroductionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PlanDJIntroductionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void setData(PlanInfo data) {
        // 说明信息不随数据变化
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }

    /**
     * Called from every constructor, so each way of creating the view inflates the layout into
     * this FrameLayout and finds the same child ids.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.index_tail_component, this);
        ((TextView) findViewById(R.id.tv_safe)).setText("云帆理财安全保障");
        findViewById(R.id.tv_safe).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                page.openUrl("https://fundapp.example/app/safe/index.html");
            }
        });
        // The root background is forced to white whatever the inflated layout declares.
        findViewById(R.id.root_view).setBackgroundColor(getResources().getColor(R.color.background_white));
    }
}
