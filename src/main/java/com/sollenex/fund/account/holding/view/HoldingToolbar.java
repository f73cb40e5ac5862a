/*
 * Provides the bottom action bar for a holding screen. It inflates holding_toolbar, binds every
 * button to a ToolbarListener, and lets the screen adjust each button's visibility, enabled state
 * and colours. setType stores the product type and applies a preset of visible buttons for it.
 * Several later setters (setSaleEnabled, setChangeEnabled, setBuyButton) branch on that stored
 * type, so setType should come before them. Click handlers read the listener at click time, so
 * setCallback can come at any point.
 */
package com.sollenex.fund.account.holding.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

public class HoldingToolbar extends FrameLayout {
    TextView sale;
    TextView transform;
    TextView buy;
    TextView change;
    TextView openAip;
    View commentButton;
    TextView statusNum;
    TextView syncOpt;
    LinearLayout contactUs;

    ToolbarListener listener;
    /**
     * Product type from the last setType call; it is null until then and is read by the state
     * setters to choose pf/pbf gold colouring or mf-only behaviour.
     */
    String type;

    public interface ToolbarListener {
        void onBuyClick();

        void onSaleClick();

        void onCommentClick();

        void onTransformClick();

        void onChangeClick();

        void onContactClick();

        void onSyncClick();

        void onOpenAipClick();

    }

    public HoldingToolbar(@NonNull Context context) {
        super(context);
        initView();
    }

    public HoldingToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoldingToolbar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Each handler forwards to the matching ToolbarListener method only when a listener is set;
     * every id must exist in holding_toolbar with the cast type.
     */
    void initView() {
        ViewInflater.inflate(R.layout.holding_toolbar, this);
        sale = (TextView) findViewById(R.id.sale);
        transform = (TextView) findViewById(R.id.transform);
        buy = (TextView) findViewById(R.id.buy);
        openAip = (TextView) findViewById(R.id.open_aip);
        syncOpt = (TextView) findViewById(R.id.sync_opt);
        commentButton = findViewById(R.id.btn_comment);
        statusNum = (TextView) findViewById(R.id.status_num);
        change = (TextView) findViewById(R.id.change);

        contactUs = (LinearLayout) findViewById(R.id.ll_contact_us);
        sale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSaleClick();
                }
            }
        });
        transform.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTransformClick();
                }
            }
        });
        buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBuyClick();
                }
            }
        });
        openAip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenAipClick();
                }
            }
        });
        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick();
                }
            }
        });
        change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChangeClick();
                }
            }
        });

        contactUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContactClick();
                }
            }
        });

        syncOpt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSyncClick();
                }
            }
        });
    }

    /**
     * type must not be null, because a switch on a null String throws NullPointerException. An
     * unknown type is still stored but applies no preset. Each preset sets only the buttons it
     * names, so the others keep their previous state.
     */
    public void setType(String type) {
        this.type = type;
        switch (type) {
            case "fund":
                showFundButtons();
                break;
            case "plan":
                showPlanButtons();
                break;
            case "licai":
                showLicaiButtons();
                break;
            case "mf":
                showMfButtons();
                break;
            case "fiscal":
                showFiscalButtons();
                break;
            case "pf":
                showPfButtons();
                break;
            case "pbf":
                showPbfButtons();
                break;
            default:
                break;

        }
    }


    /**
     * pf and pbf use identical presets: sale and buy are relabelled from string resources, buy
     * text turns pe_gold, the contact entry is shown, and open AIP, change and comment are hidden.
     */
    private void showPfButtons() {
        sale.setVisibility(VISIBLE);
        sale.setText(ResourceUtil.getString(R.string.pe_reserve_sale));
        buy.setVisibility(VISIBLE);
        buy.setText(ResourceUtil.getString(R.string.pe_add_holding));
        buy.setTextColor(ResourceUtil.getColor(R.color.pe_gold));
        contactUs.setVisibility(VISIBLE);
        openAip.setVisibility(GONE);
        change.setVisibility(GONE);
        commentButton.setVisibility(GONE);
    }

    private void showPbfButtons() {
        sale.setVisibility(VISIBLE);
        sale.setText(ResourceUtil.getString(R.string.pe_reserve_sale));
        buy.setVisibility(VISIBLE);
        buy.setText(ResourceUtil.getString(R.string.pe_add_holding));
        buy.setTextColor(ResourceUtil.getColor(R.color.pe_gold));
        contactUs.setVisibility(VISIBLE);
        openAip.setVisibility(GONE);
        change.setVisibility(GONE);
        commentButton.setVisibility(GONE);
    }

    /**
     * mf is the only preset that shows the change button, and setChangeEnabled acts only for mf
     * types.
     */
    void showMfButtons() {
        change.setVisibility(VISIBLE);
        commentButton.setVisibility(GONE);
        transform.setVisibility(VISIBLE);
    }

    /**
     * Same as the mf preset except that change is hidden.
     */
    void showFiscalButtons() {
        change.setVisibility(GONE);
        commentButton.setVisibility(GONE);
        transform.setVisibility(VISIBLE);
    }


    void showLicaiButtons() {
        openAip.setVisibility(GONE);
        commentButton.setVisibility(GONE);
    }

    /**
     * The comment button is hidden when AppConfig reports enabled and shown otherwise;
     * showPlanButtons applies the same rule.
     */
    void showFundButtons() {
        final AppConfig appConfig = AppConfig.getInstance();
        if (appConfig.isEnabled()) {
            commentButton.setVisibility(GONE);
        } else {
            commentButton.setVisibility(VISIBLE);
        }
    }

    void showPlanButtons() {
        final AppConfig appConfig = AppConfig.getInstance();
        if (appConfig.isEnabled()) {
            commentButton.setVisibility(GONE);
        } else {
            commentButton.setVisibility(VISIBLE);
        }
    }

    public void setCallback(final ToolbarListener buttonListener) {
        this.listener = buttonListener;
    }

    /**
     * Enabled uses common_support_color, replaced by pe_gold for pf or pbf types; disabled uses
     * dj_text_level4_color. It then installs a new click handler that behaves like the one from
     * initView and replaces it.
     */
    public void setSaleEnabled(boolean enabled) {
        if (enabled) {
            sale.setEnabled(true);
            sale.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            if (ProductTypeManager.isPfType(type) || ProductTypeManager.isPbfType(type)) {
                sale.setTextColor(ResourceUtil.getColor(R.color.pe_gold));
            }
        } else {
            sale.setEnabled(false);
            sale.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
        }
        sale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSaleClick();
                }
            }
        });
    }

    /**
     * Reports only the enabled flag, which setChangeEnabled changes only for mf types; visibility
     * is not considered.
     */
    public boolean isChangeEnabled() {
        return change.isEnabled();
    }

    public void setCommentVisible(boolean visible) {
        commentButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTransformEnabled(boolean visible, boolean enable) {
        if (!visible) {
            transform.setVisibility(View.VISIBLE);
            if (enable) {
                transform.setEnabled(true);
                transform.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            } else {
                transform.setEnabled(false);
                transform.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            }
        } else {
            transform.setVisibility(View.GONE);
        }


    }

    /**
     * Does nothing unless ProductTypeManager treats the stored type as mf, so a call made before
     * setType or for any other type leaves change untouched.
     */
    public void setChangeEnabled(boolean visible, boolean enable) {
        if (ProductTypeManager.isMfType(type)) {
            change.setVisibility(visible ? VISIBLE : GONE);
            if (enable) {
                change.setEnabled(true);
                change.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            } else {
                change.setEnabled(false);
                change.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            }
        }
    }

    /**
     * Text stays white in both states. Enabled pf/pbf buttons get a pe_gold background, other
     * enabled types keep their current background, and disabled buttons get the
     * dj_text_level4_color background. A null or empty title keeps the existing label, for example
     * the pe_add_holding text from the pf preset.
     */
    public void setBuyButton(boolean enabled, String title) {
        if (enabled) {
            buy.setEnabled(true);
            buy.setTextColor(ResourceUtil.getColor(R.color.white));
            if (ProductTypeManager.isPfType(type) || ProductTypeManager.isPbfType(type)) {
                buy.setBackgroundColor(ResourceUtil.getColor(R.color.pe_gold));
            }
        } else {
            buy.setEnabled(false);
            buy.setTextColor(ResourceUtil.getColor(R.color.white));
            buy.setBackgroundColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
        }
        if (!TextUtils.isEmpty(title)) {
            buy.setText(title);
        }
    }

    /**
     * Changes only the enabled state and colour; visibility is set separately by setOpenAipVisible
     * and the type presets.
     */
    public void setOpenAipEnabled(boolean enabled) {
        if (enabled) {
            openAip.setEnabled(true);
            openAip.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
        } else {
            openAip.setEnabled(false);
            openAip.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
        }
    }

    public void setOpenAipVisible(boolean visible) {
        openAip.setVisibility(visible ? VISIBLE : GONE);

    }

    /**
     * A count of zero or less hides the badge; a positive count shows it with the text from
     * NumberFormatUtils.formatCount.
     */
    public void setStatusNum(int num) {
        if (num <= 0) {
            statusNum.setVisibility(GONE);
        } else {
            statusNum.setVisibility(View.VISIBLE);
            statusNum.setText(NumberFormatUtils.formatCount(num));
        }
    }

    /**
     * Always makes the sync button visible and enabled with the given text; nothing in this class
     * hides it again.
     */
    public void setSyncText(String str) {
        syncOpt.setVisibility(VISIBLE);
        syncOpt.setEnabled(true);
        syncOpt.setText(str);
        syncOpt.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
    }
}
