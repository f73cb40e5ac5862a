/*
 * Builds a stock-screening form from a strategy's groups of options, lets the user pick, edit or
 * clear each option, and shows a live count of matching stocks. onViewCreated reads the arguments
 * and merges cached choices through JsonUtils.applyCache; buildItems then inflates one card per
 * group and one tile per option, tagging each tile "group_option" so bindOption, refreshGroupCount
 * and the picker result handlers can find it again. Each option keeps its own request string in
 * "key=value" form, and updateOption rebinds the tile, recounts its group and, only when that
 * string changed, calls requestScreenCount to send the selected conditions and show the returned
 * count. Types 1 and 2 open a bottom dialog with wheels or a custom min/max input, type 3 starts
 * an industry or region list screen whose result returns through onActivityResult, and type 0
 * selects at once. selectedOptions is the shared list of picked options, which bindOption keeps in
 * step with each option's selected flag.
 */
package com.sollenex.android.stockmodule.quotecenter.stockselector.strategy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.BottomDialog;
import com.sollenex.android.commonui.widget.XmlCustomLinearLayout;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.ScreenerBean;
import com.sollenex.android.stockmodule.model.StrategyRequestData;
import com.sollenex.android.stockmodule.model.stockselector.CacheStrategyData;
import com.sollenex.android.stockmodule.model.stockselector.Contact;
import com.sollenex.android.stockmodule.model.stockselector.CreateStrategyData;
import com.sollenex.android.stockmodule.model.stockselector.RegionCityBean;
import com.sollenex.android.stockmodule.model.stockselector.ScreenerScreenParams;
import com.sollenex.android.stockmodule.quotecenter.stockselector.IndustrySelectListActivity;
import com.sollenex.android.stockmodule.quotecenter.stockselector.RegionSelectListActivity;
import com.sollenex.android.stockmodule.quotecenter.stockselector.StockSelectorResultActivity;
import com.sollenex.android.stockmodule.quotecenter.stockselector.adapter.StrategyWheelAdapter;
import com.sollenex.android.stockmodule.quotecenter.stockselector.util.JsonUtils;
import com.sollenex.android.stockmodule.quotecenter.widget.StrategyFlowLayout;
import com.sollenex.android.stockmodule.view.wheel.view.WheelLoopView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.functions.Action0;

/**
 * Fragment holding the whole form; it finishes its host activity when the strategy it is given has
 * no groups.
 */
public class CreateStrategyFragment extends ThemedFragment {
    private LinearLayout contentLayout; // 屏选项容器
    private View rootView; // 最外层的View
    /**
     * Pixel width of one option tile, set in onViewCreated as (screen width - 24dp) / 3, so three
     * tiles fit per row; for example a 1080 px screen at density 3 gives (1080 - 72) / 3 = 336 px.
     */
    private float itemWidth; // 每个Item的宽度

    /**
     * Groups of options; after onViewCreated it holds what applyCache returned, and the index into
     * getList() is the group number used in every tile tag.
     */
    private CreateStrategyData.StrateGyData strategyData; // 当前的策略
    /**
     * Options whose selected flag is set; bindOption adds or removes entries with a contains
     * check, so an option appears at most once; this list feeds both the count request and the
     * result screen.
     */
    private LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> selectedOptions = new LinkedList<>(); // 已选的屏选项
    private RelativeLayout bottomLayout; // 结果选项底部
    private TextView resultCountView; // 结果数
    private TextView resultView; // 结果查看

    /**
     * Three theme attributes read in onViewCreated: index 0 colours the plain parts of the count
     * texts, indexes 1 and 2 give the disabled result button's background and text colours; it
     * must be loaded before any count is refreshed.
     */
    private TypedArray attrs = null;
    /**
     * The one bottom dialog that may be open; showOptionDialog dismisses the previous one before
     * creating a new one.
     */
    private BottomDialog dialog;

    // 选择结果点击
    private View.OnClickListener resultClickListener = new DebouncedClickListener() {
        @Override
        protected void onSingleClick(View view) {
            if (view.getId() == R.id.tv_result) {
                trackResultClick();
                String selectedStr = JsonUtils.toJson(JsonUtils.buildSelectionParams(getSelectedOptions()));
                StockSelectorResultActivity.launch(getContext(), category, strategyId, strategyName, getSelectedOptions(), selectedStr);
            }
        }
    };
    /**
     * Public and overwritten from the arguments in onViewCreated, then forwarded to the result
     * screen.
     */
    public String strategyId = "";
    public String strategyName = "";
    private CacheStrategyData cacheStrategyData;
    /**
     * Sent with every count request, with every tracking event and to the industry list screen.
     */
    private String category = ""; // 预定义的category
    /**
     * Passed to JsonUtils.applyCache and then copied into selectedOptions, so whatever it holds
     * afterwards starts out in the selection.
     */
    private LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> tempOptions = new LinkedList<>();

    /**
     * Packs everything into the arguments bundle; the key strings must match those read in
     * onViewCreated character for character, including their spelling.
     */
    public static CreateStrategyFragment newInstance(CreateStrategyData.StrateGyData strategyData,
                                                     CacheStrategyData cacheStrategyData,
                                                     String category,
                                                     String strategyId,
                                                     String strategyName) {
        CreateStrategyFragment fragment = new CreateStrategyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_strategy", strategyData);
        bundle.putSerializable("extra_cache_strategy", cacheStrategyData);
        bundle.putString("categoty", category);
        bundle.putString("strateg_id", strategyId);
        bundle.putString("name", strategyName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and wires the result button; the option tiles are built later
        // in onViewCreated, once the arguments have been read.
        rootView = inflater.inflate(R.layout.fragment_create_strategy, container, false);
        contentLayout = rootView.findViewById(R.id.ll_content);
        bottomLayout = rootView.findViewById(R.id.rl_bottom);
        resultCountView = rootView.findViewById(R.id.tv_result_count);
        resultView = rootView.findViewById(R.id.tv_result);
        resultView.setOnClickListener(resultClickListener);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fragments made through newInstance always have arguments, so getArguments is used
        // without a null check.
        strategyData = (CreateStrategyData.StrateGyData) getArguments().getSerializable("extra_strategy");
        cacheStrategyData = (CacheStrategyData) getArguments().getSerializable("extra_cache_strategy");
        category = getArguments().getString("categoty", "");
        strategyId = getArguments().getString("strateg_id");
        strategyName = getArguments().getString("name");

        // With no groups there is nothing to show: the host activity is finished and the method
        // returns before attrs is loaded or any request is sent.
        if (strategyData == null || strategyData.getList() == null || strategyData.getList().size() <= 0) {
            getActivity().finish();
            return;
        }

        // 加载缓存数据
        strategyData = JsonUtils.applyCache(tempOptions, strategyData, cacheStrategyData);
        // Seeds the selection with what the cache step left in tempOptions before any tile is
        // bound, so the first bindOption pass and the first count request see those options.
        selectedOptions.addAll(tempOptions);

        // The order of these attributes fixes the indexes 0, 1 and 2 that refreshGroupCount and
        // refreshResultCount read.
        attrs = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_blk_level4,
                R.attr.attr_color_level1,
                R.attr.attr_color_level2});

        // 计算每个Item的宽度
        itemWidth = ((float) DisplayUtils.getScreenWidthCompat(getContext()) - (int) DisplayUtils.dipToPx(getContext(), 24.0F)) / 3.0F;

        contentLayout = (LinearLayout) findView(R.id.ll_content);
        // Builds every tile; buildItems ends by sending the first count request.
        buildItems(strategyData);
    }

    /**
     * 创建指定策略
     */
    private void buildItems(CreateStrategyData.StrateGyData strategy) {
        // One card per group; the group index i becomes part of each tile tag and the tag of the
        // card's count label.
        for (int i = 0; i < strategy.getList().size(); i++) {
            CreateStrategyData.StrateGyData.ListBean listBean = strategy.getList().get(i);
            // 创建一个选项下的布局，StrategyFlowLayout中放置对应的选项
            View strategyItem = LayoutInflater.from(getContext()).inflate(R.layout.fragment_create_strategy_item, (ViewGroup) rootView, false); // 创建一个选项Item
            contentLayout.addView(strategyItem);
            TextView titleTxt = strategyItem.findViewById(R.id.tv_title);
            TextView rightTxt = strategyItem.findViewById(R.id.tv_right);
            titleTxt.setText(listBean.getTitle());
            // An Integer tag, unlike the String tags of the tiles, so refreshGroupCount's
            // findViewWithTag with the int group index matches only this label and never a tile.
            rightTxt.setTag(i);
            // 创建屏选项
            StrategyFlowLayout flowLayout = strategyItem.findViewById(R.id.fl_layout);
            for (int j = 0; j < listBean.getOptions().size(); j++) {
                CreateStrategyData.StrateGyData.ListBean.OptionsBean optionsBean = listBean.getOptions().get(j);
                View flowItem = LayoutInflater.from(getContext()).inflate(R.layout.fragment_create_strategy_flowlayout_item, (ViewGroup) flowLayout, false);
                // Unique per tile across the fragment, for example group 1, option 2 gives "1_2";
                // it is how later code finds the tile and the option again, and it travels to the
                // picker screens and back in the "tag" extra.
                final String flowTag = i + "_" + j;
                flowItem.setTag(flowTag);
                RelativeLayout relativeLayout = flowItem.findViewById(R.id.rl_flow_item);
                XmlCustomLinearLayout innerLayout = flowItem.findViewById(R.id.ll_flow_item);
                // Outer tile width is itemWidth and the inner block is 10dp narrower, leaving a
                // gap between tiles; with itemWidth 336 px at density 3 the inner block is 306 px.
                LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                lineParams.width = (int) itemWidth;
                relativeLayout.setLayoutParams(lineParams);
                RelativeLayout.LayoutParams paramsView = (RelativeLayout.LayoutParams) innerLayout.getLayoutParams();
                paramsView.width = (int) (itemWidth - DisplayUtils.dipToPx(getContext(), 10.0F));
                innerLayout.setLayoutParams(paramsView);
                // The tile must be attached under rootView before bindOption runs, because
                // bindOption finds it with rootView.findViewWithTag and quietly does nothing when
                // it is not found.
                flowLayout.addView(flowItem);
                // Binds this tile with the option's current state, which also adds a preselected
                // option to selectedOptions.
                bindOption(optionsBean, flowTag);
            }
            // 刷新选中个数
            refreshGroupCount(strategy, i + "");
        }
        // A single count request after all groups are built, rather than one per option.
        requestScreenCount();
    }

    /**
     * 绑定指定选项布局
     */
    private void bindOption(final CreateStrategyData.StrateGyData.ListBean.OptionsBean option, final String tag) {
        // Looks the tile up again by its tag, so the same method serves the first bind and every
        // later refresh; an unknown tag is ignored.
        View flowItem = rootView.findViewWithTag(tag);
        if (flowItem == null) {
            return;
        }
        // 文本
        final XmlCustomLinearLayout innerLayout = flowItem.findViewById(R.id.ll_flow_item);
        TextView titleTxt = flowItem.findViewById(R.id.tv_flow_title);
        final TextView descTxt = flowItem.findViewById(R.id.tv_flow_des);
        RelativeLayout relativeLayout = flowItem.findViewById(R.id.rl_flow_close);

        // 标题
        titleTxt.setText(option.getTitle());

        // 样式
        if (!option.isHasSelected()) {
            // Not selected: the flag is written again, the option leaves the selection, the close
            // button and description are hidden, and theme colours are used.
            option.setHasSelected(false);
            if (selectedOptions.contains(option)) {
                selectedOptions.remove(option);
            }
            relativeLayout.setVisibility(View.GONE);
            descTxt.setVisibility(View.GONE);
            titleTxt.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, getContext().getTheme()));
            innerLayout.setDefaultBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_event_filter, getContext().getTheme()));
        } else {
            // Selected: the option joins the selection once, the close button shows, the
            // description shows only when non-empty, and the tile turns white on blue.
            option.setHasSelected(true);
            if (!selectedOptions.contains(option)) {
                selectedOptions.add(option);
            }
            relativeLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(option.getSubOptionDesc())) {
                descTxt.setVisibility(View.GONE);
            } else {
                descTxt.setVisibility(View.VISIBLE);
            }
            descTxt.setText(option.getSubOptionDesc());
            titleTxt.setTextColor(Color.WHITE);
            innerLayout.setDefaultBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
        }

        // 点击效果
        flowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap is tracked before the option type decides what happens; a type other
                // than 0 to 3 is only tracked.
                trackOptionClick(option.getTitle());
                // Types 1 and 2 pick from one or two wheels (with optional custom input) in a
                // bottom dialog.
                if (option.getSubOptionsType() == 1 || option.getSubOptionsType() == 2) { // 弹框型
                    CreateStrategyFragment.this.showOptionDialog(option, tag);
                } else if (option.getSubOptionsType() == 3) { // 归类城市
                    // A request key of "industry_code" opens the industry list with request code
                    // 10; any other type 3 option opens the region list with request code 11, and
                    // onActivityResult uses these codes to route the answer.
                    if (option.getRequestKey().equals("industry_code")) { // 行业选择
                        // The current industry codes are joined without any separator and passed
                        // to the list screen along with the tile tag and category.
                        StringBuilder produceStr = new StringBuilder();
                        if (option.getIndustriesArray() != null && option.getIndustriesArray().size() > 0) {
                            for (Contact c : option.getIndustriesArray()) {
                                produceStr.append(c.getEncode());
                            }
                        }
                        Intent intent = IndustrySelectListActivity.createIntent(getContext(), tag, category, produceStr.toString());
                        startActivityForResult(intent, 10);
                    } else {
                        // The current region codes are joined the same way, without a separator,
                        // for the region list screen.
                        StringBuilder produceStr = new StringBuilder();
                        if (option.getAreaArray() != null && option.getAreaArray().size() > 0) {
                            for (RegionCityBean c : option.getAreaArray()) {
                                produceStr.append(c.getCode());
                            }
                        }
                        Intent intent = RegionSelectListActivity.createIntent(getContext(), tag, produceStr.toString());
                        startActivityForResult(intent, 11);
                    }
                } else if (option.getSubOptionsType() == 0) { // 单选开关
                    // Type 0 selects directly with the request "key=1" and no description; isSame
                    // is true when that request differs from the stored one, so a second tap on an
                    // already selected option sends no new request.
                    option.setHasSelected(true);
                    option.setSubOptionDesc("");
                    Boolean isSame = true;
                    String request = option.getRequestKey() + "=" + "1";
                    if (request.equals(option.getRequestString())) {
                        isSame = false;
                    } else {
                        option.setRequestString(request);
                    }
                    updateOption(option, tag, isSame);
                    trackOptionSelect(option.getTitle());
                }
            }
        });
        // 点击关闭
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing resets the option first, so the following bindOption sees it unselected
                // and drops it from selectedOptions; a count request is always forced here.
                resetOption(option);
                trackOptionClose(option.getTitle());
                updateOption(option, tag, true);
            }
        });
    }

    /**
     * 刷新指定组选项选中个数
     */
    public void refreshGroupCount(CreateStrategyData.StrateGyData strateGyData, String group) {
        // Takes the group index from the text before the first "_", so it accepts both the plain
        // "1" from buildItems and a tile tag such as "1_2" from updateOption; text that is not a
        // number returns without change.
        String[] strs = group.split("_");
        if (strs.length <= 0) {
            return;
        }
        int gourp = 0;
        try {
            gourp = Integer.valueOf(strs[0]);
        } catch (Exception ex) {
            return;
        }
        if (strateGyData == null || strateGyData.getList() == null || strateGyData.getList().size() <= 0 || strateGyData.getList().size() < gourp) {
            return;
        }
        // 获取分组数据
        CreateStrategyData.StrateGyData.ListBean groupList = strateGyData.getList().get(gourp);
        // Counts the group's options whose selected flag is set; the label shows that number in
        // blue between theme-coloured pieces and is hidden when the count is 0.
        int count = 0;
        if (groupList.getOptions().size() > 0) {
            for (CreateStrategyData.StrateGyData.ListBean.OptionsBean option : groupList.getOptions()) {
                if (option.isHasSelected()) {
                    count++;
                }
            }
        }

        // Autoboxed to an Integer, which equals the Integer tag set on the label in buildItems.
        View textView = rootView.findViewWithTag(gourp);
        if (textView != null && textView instanceof TextView) {
            if (count > 0) {
                SpannableStringBuilder str = new SpannableStringBuilder();
                str.append(createColoredText("", attrs.getResourceId(0, 0)));
                str.append(createColoredText(String.valueOf(count), R.color.primary_blue));
                str.append(createColoredText("", attrs.getResourceId(0, 0)));
                ((TextView) textView).setText(str);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新结果
     */
    @SuppressLint("ResourceType")
    private void refreshResultCount(String count) {
        // Called only from the count response; it shows the number of selected options and, only
        // when at least one is selected, the server's count.
        if (selectedOptions == null) {
            selectedOptions = new LinkedList<>();
        }
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(createColoredText("", attrs.getResourceId(0, 0)));
        str.append(createColoredText(String.valueOf(selectedOptions.size()), R.color.primary_blue));
        str.append(createColoredText("", attrs.getResourceId(0, 0)));
        // With nothing selected the server count is left out of the text.
        str.append(createColoredText(selectedOptions.size() == 0 ? "" : count, R.color.primary_blue));
        str.append(createColoredText("", attrs.getResourceId(0, 0)));
        resultCountView.setText(str);

        // The result button is enabled only while something is selected; otherwise it takes the
        // theme's disabled colours from attrs indexes 1 and 2.
        if (selectedOptions.size() > 0) {
            resultView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
            resultView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            resultView.setEnabled(true);
        } else {
            resultView.setBackgroundColor(ContextCompat.getColor(getContext(), attrs.getResourceId(1, 0)));
            resultView.setTextColor(ContextCompat.getColor(getContext(), attrs.getResourceId(2, 0)));
            resultView.setEnabled(false);
        }
    }

    /**
     * 重置指定选项到默认状态
     */
    private void resetOption(CreateStrategyData.StrateGyData.ListBean.OptionsBean option) {
        // Returns the option to its default edit state: no description or request, custom values
        // "0", both wheel rows 0, wheel mode and unselected; the next bindOption then removes it
        // from the selection.
        if (option == null) {
            return;
        }
        option.setIndustriesArray(null);
        option.setSubOptionDesc("");
        option.setRequestString("");
        option.setMaxCustomValue("0");
        option.setMinCustomValue("0");
        option.setPickerSelectedRow1(0);
        option.setPickerSelectedRow2(0);
        option.setHasEditedSubOption(false);
        option.setHasSelected(false);
    }

    /**
     * 显示选择窗
     */
    public void showOptionDialog(final CreateStrategyData.StrateGyData.ListBean.OptionsBean option, final String tag) {
        // Dismisses any dialog still open so at most one exists, then builds, binds and shows a
        // new one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new BottomDialog(getActivity(), R.style.BottomSheetEdit);
        final View view = View.inflate(getContext(), R.layout.strategy_select_dialog, null);
        bindDialog(view, tag, option);

        dialog.setContentView(view);
        // Passed false to BottomDialog's cancel-drag setting before the dialog is shown.
        dialog.setCancelDragEvent(false);
        dialog.show();
    }

    /**
     * 绑定选择窗内容
     */
    private void bindDialog(final View view, final String tag, final CreateStrategyData.StrateGyData.ListBean.OptionsBean option) {
        // 控制部分
        final ImageView iconImg = view.findViewById(R.id.iv_left);
        // The dialog has two modes kept in view tags: iconImg tag 0 (close icon) with modeLayout
        // tag 0 means wheel mode, tag 1 (back icon) means custom input mode; the commit handler
        // reads iconImg's tag to know which one is active.
        setIconState(iconImg, 0);
        TextView titleTxt = view.findViewById(R.id.tv_strategy_dialog_title);
        final LinearLayout modeLayout = view.findViewById(R.id.ll_right);
        final ImageView modeImg = view.findViewById(R.id.iv_right_icon);
        final TextView modeTxt = view.findViewById(R.id.tv_right_title);
        LinearLayout commitLayout = view.findViewById(R.id.ll_submit);
        final LinearLayout strategySelect = view.findViewById(R.id.ll_strategy_select);
        final LinearLayout strategyInput = view.findViewById(R.id.ll_strategy_custom);

        // 输入和选择部分
        final EditText leftTest = view.findViewById(R.id.et_start);
        final EditText rightText = view.findViewById(R.id.et_end);
        TextView leftUnit = view.findViewById(R.id.tv_unit_start);
        TextView rightUnit = view.findViewById(R.id.tv_unit_end);
        final WheelLoopView wvSelectOne = view.findViewById(R.id.wv_select);
        final WheelLoopView wvSelectTwo = view.findViewById(R.id.wv_select_two);
        // Both fields share DecimalInputFilter, which tidies how a decimal point is typed.
        leftTest.setFilters(new InputFilter[]{new DecimalInputFilter()});
        rightText.setFilters(new InputFilter[]{new DecimalInputFilter()});

        // 初始化
        titleTxt.setText(option.getTitle());
        leftUnit.setText(option.getUnits());
        rightUnit.setText(option.getUnits());
        // Wheels do not wrap around and start on the rows saved by the last commit; the second
        // wheel is shown only for type 2.
        wvSelectOne.setCyclic(false);
        wvSelectOne.setAdapter(new StrategyWheelAdapter(option.getSubOptionsLevel1()));
        wvSelectOne.setCurrentItem(option.getPickerSelectedRow1());
        if (option.getSubOptionsType() == 2) {
            wvSelectTwo.setVisibility(View.VISIBLE);
            wvSelectTwo.setCyclic(false);
            wvSelectTwo.setAdapter(new StrategyWheelAdapter(option.getSubOptionsLevel2()));
            wvSelectTwo.setCurrentItem(option.getPickerSelectedRow2());
        }
        // The switch to custom input exists only for options that allow editing their sub-options.
        if (option.isCanEditSubOptions()) {
            modeLayout.setVisibility(View.VISIBLE);
        } else {
            modeLayout.setVisibility(View.GONE);
        }
        // An option last set by custom input reopens in input mode with its previous min and max
        // and the keyboard raised.
        if (option.isHasEditedSubOption()) {
            strategySelect.setVisibility(View.GONE);
            strategyInput.setVisibility(View.VISIBLE);
            setIconState(iconImg, 1);
            setModeState(modeLayout, modeImg, modeTxt, 1);
            leftTest.setText(option.getMinCustomValue());
            rightText.setText(option.getMaxCustomValue());
            showKeyboard(getContext(), leftTest);
        } else {
            setModeState(modeLayout, modeImg, modeTxt, 0);
        }

        // 确认
        commitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Custom input mode: the min/max fields decide the condition instead of the
                // wheels.
                if (iconImg.getTag() != null && iconImg.getTag() instanceof Integer && (Integer) iconImg.getTag() != 0) {
                    String minValue = leftTest.getText().toString(); // 数值1
                    String maxValue = rightText.getText().toString(); // 数值2
                    // When both sides are filled they must parse and min must be smaller than max,
                    // for example 5 and 3 shows a toast; returning here keeps the dialog open.
                    if (!TextUtils.isEmpty(minValue) && !TextUtils.isEmpty(maxValue)) {
                        try {
                            Double minDouble = Double.valueOf(minValue);
                            Double maxDouble = Double.valueOf(maxValue);
                            if (minDouble >= maxDouble) {
                                ErrorNotifier.showToast("左侧数字需小于右侧数字");
                                return;
                            }
                        } catch (Exception ex) {
                            if (!TextUtils.isEmpty(minValue) || !TextUtils.isEmpty(maxValue)) {
                                ErrorNotifier.showToast("");
                                return;
                            }
                        }
                    }
                    // isNull is true only when the option was set by custom input before and both
                    // fields are now empty; an option never set that way with both fields empty
                    // changes nothing but the dialog still closes.
                    Boolean isNull = false;
                    if (option.isHasEditedSubOption()) {
                        if (TextUtils.isEmpty(minValue) && TextUtils.isEmpty(maxValue)) {
                            isNull = true;
                        }
                    }
                    if (isNull) { // 当之前为编辑模式下，且现在的点击为空的话，做空操作
                        resetOption(option);
                        updateOption(option, tag, true);
                    } else if (!TextUtils.isEmpty(minValue) || !TextUtils.isEmpty(maxValue)) {
                        String keyStr = option.getRequestKey();
                        String valueDes = JsonUtils.formatRangeDesc(minValue, maxValue, rightUnit.getText().toString());
                        String valueStr = JsonUtils.formatRangeValue(minValue, maxValue, rightUnit.getText().toString());
                        Boolean isSame = true;
                        String request = keyStr + "=" + valueStr;
                        // isSame ends up true when the new request differs from the stored one,
                        // and that value decides whether updateOption sends a count request.
                        if (request.equals(option.getRequestString())) { // 表示两次的内容一样，不需要做网络
                            isSame = false;
                        }

                        trackOptionEdit(option.getTitle());
                        // Stores the custom values so the next dialog for this option reopens in
                        // input mode with them.
                        option.setHasEditedSubOption(true);
                        option.setMinCustomValue(minValue);
                        option.setMaxCustomValue(maxValue);
                        option.setRequestString(request);
                        option.setSubOptionDesc(valueDes);
                        option.setHasSelected(true);
                        updateOption(option, tag, isSame);
                    }
                } else {
                    // Wheel mode: the description joins the chosen rows' texts; for type 2 the
                    // request value comes from the second wheel, otherwise from the first, while
                    // the request key always comes from the first wheel's row.
                    StringBuilder descBuilder = new StringBuilder();
                    StrategyRequestData requestData = option.getSubOptionsLevel1().get(wvSelectOne.getCurrentItem());
                    descBuilder.append(requestData.getChildItem());
                    String valueStr = "";
                    if (option.getSubOptionsType() == 2) {
                        StrategyRequestData requestData2 = option.getSubOptionsLevel2().get(wvSelectTwo.getCurrentItem());
                        descBuilder.append(requestData2.getChildItem());
                        valueStr = requestData2.getRequestValue();
                    } else {
                        valueStr = requestData.getRequestValue();
                    }
                    String valueDes = descBuilder.toString();
                    String keyStr = requestData.getRequestKey();

                    option.setHasEditedSubOption(false);
                    // The chosen rows are saved so the wheels reopen on them next time.
                    option.setPickerSelectedRow1(wvSelectOne.getCurrentItem());
                    option.setPickerSelectedRow2(wvSelectTwo.getCurrentItem());
                    trackOptionSelect(option.getTitle());

                    Boolean isSame = true;
                    String request = keyStr + "=" + valueStr;
                    if (request.equals(option.getRequestString())) { // 表示两次的内容一样，不需要做网络
                        isSame = false;
                    }
                    // Unlike the type 0 and picker handlers, the request string is written even
                    // when unchanged.
                    option.setRequestString(request);
                    option.setSubOptionDesc(valueDes);
                    option.setHasSelected(true);
                    updateOption(option, tag, isSame);
                }
                // Reached after every commit that did not return early on a validation toast.
                dismissDialog();
            }
        });

        // 关闭按钮的状态切换
        iconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In input mode the back icon returns to wheel mode and hides the keyboard; in
                // wheel mode the close icon dismisses the dialog without committing.
                if (iconImg.getTag() != null && iconImg.getTag() instanceof Integer && (Integer) iconImg.getTag() != 0) {
                    setIconState(iconImg, 0);
                    setModeState(modeLayout, modeImg, modeTxt, 0);
                    strategySelect.setVisibility(View.VISIBLE);
                    strategyInput.setVisibility(View.GONE);
                    hideKeyboard(CreateStrategyFragment.this.getContext(), leftTest);
                } else {
                    dismissDialog();
                }
            }
        });
        // 编辑状态点击另外一个Item，进入相反的状态
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From wheel mode this switches to custom input; from input mode a tap runs the
                // commit handler, so the right-hand control then acts as a confirm button.
                if (modeLayout.getTag() != null && modeLayout.getTag() instanceof Integer && (Integer) modeLayout.getTag() == 0) {
                    setIconState(iconImg, 1);
                    setModeState(modeLayout, modeImg, modeTxt, 1);
                    strategySelect.setVisibility(View.GONE);
                    strategyInput.setVisibility(View.VISIBLE);
                    showKeyboard(getContext(), leftTest);
                } else {
                    commitLayout.callOnClick();
                }
            }
        });
    }

    /**
     * 设置左侧icon状态 0 关闭 1 返回
     */
    private void setIconState(ImageView iconImg, int state) {
        // The state is kept as an Integer tag because the click handlers read it back with getTag
        // to decide between close and back.
        iconImg.setTag(state);
        if (state == 0) {
            iconImg.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_window_close, getContext().getTheme()));
        } else {
            iconImg.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_window_back, getContext().getTheme()));
        }
    }


    /**
     * 设置右侧切换部分状态 0 显示图标 1 隐藏图标
     */
    private void setModeState(LinearLayout layout, ImageView icon, TextView text, int state) {
        // The tag mirrors the mode for the click handler; in state 1 the icon becomes INVISIBLE so
        // it keeps its space and the layout does not shift.
        layout.setTag(state);
        if (state == 0) {
            icon.setVisibility(View.VISIBLE);
            text.setText("");
        } else {
            icon.setVisibility(View.INVISIBLE);
            text.setText("");
        }
    }

    /**
     * 刷新选项
     */
    private void updateOption(CreateStrategyData.StrateGyData.ListBean.OptionsBean option, String groupTag, Boolean isNecessaryRequest) {
        // 重新绑定数据
        bindOption(option, groupTag);
        // 刷新选中个数
        refreshGroupCount(strategyData, groupTag);
        // 网络请求
        if (isNecessaryRequest) {
            // isNecessaryRequest is true when the option's request string changed, or when a
            // caller forces it after a reset, so identical selections do not repeat the network
            // call.
            requestScreenCount();
        }
    }

    /**
     * Dismisses but keeps the reference; showOptionDialog dismisses it again and replaces it next
     * time.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 显示输入框以及键盘
     */
    public static void showKeyboard(final Context context, final EditText editText) {
        // Focus is requested at once, while the soft keyboard is asked for 100 ms later on
        // ThreadPools.mainWorker, after which the cursor moves to the end of any existing text.
        editText.setFocusable(true); // 设置输入框可聚集
        editText.setFocusableInTouchMode(true); // 设置触摸聚焦
        editText.requestFocus(); // 请求焦点
        ThreadPools.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0); // 显示软键盘
                editText.setSelection(editText.getText().length());
            }
        }, 100L, TimeUnit.MILLISECONDS);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(final Context context, final EditText editText) {
        // Hides the soft keyboard for the field's window only when the input method reports itself
        // active.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 隐藏软键盘
        }
    }

    /**
     * Tidies decimal typing: a "." typed into an empty field or after a lone "-" becomes "0." (so
     * "-" then "." gives "-0."), a second "." is dropped, and returning null keeps any other input
     * as typed; the checks apply only when the inserted text is exactly one dot.
     */
    public static class DecimalInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals(".") && (dest.toString().length() == 0 || dest.toString().equals("-"))) {
                return "0.";
            }
            if (dest.toString().contains(".")) {
                if (source.equals(".")) {
                    return "";
                }
            }
            return null;
        }

    }

    /**
     * Returns the fragment's own list, so callers see and can change the live selection.
     */
    public LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> getSelectedOptions() {
        return this.selectedOptions;
    }

    /**
     * 接收行业的增加
     */
    public void onIndustrySelected(ArrayList<Contact> result, String tag) {
        // The tag must hold both a group and an option index, as in "1_2", which the list screen
        // returns unchanged; anything else is ignored.
        String[] strs = tag.split("_");
        if (strs.length <= 1) {
            return;
        }

        int group = 0;
        int groupItem = 0;
        try {
            group = Integer.valueOf(strs[0]);
            groupItem = Integer.valueOf(strs[1]);
        } catch (Exception ex) {
            return;
        }

        if (strategyData == null || strategyData.getList() == null
                || strategyData.getList().size() <= 0 || strategyData.getList().size() < group) {
            return;
        }

        // 获取指定选项配置对象
        if (strategyData.getList().get(group) == null || strategyData.getList().get(group).getOptions() == null || strategyData.getList().get(group).getOptions().size() < groupItem) {
            return;
        }
        // The option object from strategyData is changed in place, which is the same object the
        // tile's listeners and selectedOptions hold.
        final CreateStrategyData.StrateGyData.ListBean.OptionsBean option = strategyData.getList().get(group).getOptions().get(groupItem);

        StringBuilder descBuilder = new StringBuilder();
        StringBuilder areaBuilder = new StringBuilder();

        // isFirst becomes true after the first contact, so the separators go before every later
        // element; for example codes 01 and 02 give the request value "01,02".
        Boolean isFirst = false;
        for (Contact c : result) {
            if (isFirst) {
                descBuilder.append("");
                areaBuilder.append(",");
            }
            descBuilder.append(c.getName());
            areaBuilder.append(c.getEncode());
            isFirst = true;
        }
        // The picked industries are kept on the option, so the next launch of the list screen gets
        // them as its preselection.
        option.setIndustriesArray(result);
        option.setSubOptionDesc(descBuilder.toString());
        Boolean isSame = true;
        String request = option.getRequestKey() + "=" + areaBuilder.toString();
        // An unchanged request keeps the old string and skips the count request.
        if (request.equals(option.getRequestString())) { // 表示两次的内容一样，不需要做网络
            isSame = false;
        } else {
            option.setRequestString(request);
        }

        // When the built description is empty, as with an empty result list, the option is
        // deselected; otherwise it is selected and tracked.
        if (TextUtils.isEmpty(descBuilder)) {
            option.setHasSelected(false);
        } else {
            option.setHasSelected(true);
            trackOptionSelect(option.getTitle());
        }

        // Rebinds the tile, which adds the option to or removes it from selectedOptions, then
        // recounts the group.
        updateOption(option, tag, isSame);
    }

    /**
     * 接收地区的增加
     */
    public void onRegionSelected(ArrayList<RegionCityBean> result, String tag) {
        // Mirrors onIndustrySelected for regions: the tag must hold two indexes, city names form
        // the description and codes the request value.
        String[] strs = tag.split("_");
        if (strs.length <= 1) {
            return;
        }

        int group = 0;
        int groupItem = 0;
        try {
            group = Integer.valueOf(strs[0]);
            groupItem = Integer.valueOf(strs[1]);
        } catch (Exception ex) {
            return;
        }


        if (strategyData == null || strategyData.getList() == null || strategyData.getList().size() <= 0 || strategyData.getList().size() < group) {
            return;
        }

        // 获取指定选项配置对象
        if (strategyData.getList().get(group) == null || strategyData.getList().get(group).getOptions() == null || strategyData.getList().get(group).getOptions().size() < groupItem) {
            return;
        }

        final CreateStrategyData.StrateGyData.ListBean.OptionsBean option = strategyData.getList().get(group).getOptions().get(groupItem);

        StringBuilder descBuilder = new StringBuilder();
        StringBuilder areaBuilder = new StringBuilder();

        // Same separator handling as for industries: after the first city each later code is
        // preceded by a comma.
        Boolean isFirst = false;
        for (RegionCityBean c : result) {
            if (isFirst) {
                descBuilder.append("");
                areaBuilder.append(",");
            }
            descBuilder.append(c.getCity());
            areaBuilder.append(c.getCode());
            isFirst = true;
        }
        // The picked regions are kept on the option and sent back as the preselection on the next
        // launch.
        option.setAreaArray(result);
        option.setSubOptionDesc(descBuilder.toString());
        Boolean isSame = true;
        String request = option.getRequestKey() + "=" + areaBuilder.toString();
        if (request.equals(option.getRequestString())) { // 表示两次的内容一样，不需要做网络
            isSame = false;
        } else {
            option.setRequestString(request);
        }

        // An empty description deselects the option; a non-empty one selects and tracks it.
        if (TextUtils.isEmpty(descBuilder)) {
            option.setHasSelected(false);
        } else {
            option.setHasSelected(true);
            trackOptionSelect(option.getTitle());
        }
        updateOption(option, tag, isSame);
    }

    /**
     * 创建一个带颜色的Text
     */
    private SpannableString createColoredText(String text, int colorResId) {
        // The colour span covers the whole text, so each piece added to a builder keeps its own
        // colour.
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(colorResId));
        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 请求屏选结果，并刷新UI
     */
    private void requestScreenCount() {
        // Builds the conditions from every selected option whose request string contains "=": the
        // text before the first "=" is the key and the text up to the next "=" is the value, for
        // example "a=1,2" gives key "a" and value "1,2"; options with no such string add nothing.
        ScreenerScreenParams params = new ScreenerScreenParams();
        params.setCategory(category);
        if (getSelectedOptions() != null && getSelectedOptions().size() > 0) {
            for (CreateStrategyData.StrateGyData.ListBean.OptionsBean option : getSelectedOptions()) {
                String str = option.getRequestString();
                if (!TextUtils.isEmpty(str) && str.contains("=")) {
                    String[] strs = str.split("=");
                    params.getCondition().put(strs[0], strs[1]);
                }
            }
        }
        // The response is cast to ScreenerBean and its count passed on as text; on error only a
        // debug log is written, so the previously shown count stays.
        StockModuleManager.getInstance().getBasicApi().screenStocks(params, true, new ResponseListener() {
            @Override
            public void onResponse(Object result) {
                handleScreenResult((ScreenerBean) result);
            }

            public void handleScreenResult(ScreenerBean result) {
                CreateStrategyFragment.this.refreshResultCount(String.valueOf(result.getCount()));
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                LogManager.instance.debug("screen.json" + e.toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK answers to request codes 10 (industries) and 11 (regions) with the
        // matching extra are handled, and the returned tag routes the answer to its tile.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                if (data != null && data.hasExtra("contacts")) {
                    onIndustrySelected((ArrayList<Contact>) data.getSerializableExtra("contacts"),
                            data.getStringExtra("tag"));
                }
            } else if (requestCode == 11) {
                if (data != null && data.hasExtra("region")) {
                    onRegionSelected((ArrayList<RegionCityBean>) data.getSerializableExtra("region"),
                            data.getStringExtra("tag"));
                }
            }
        }
    }

    /**
     * Tracks a tile tap with the category as "tab" and the option title as "name".
     */
    private void trackOptionClick(String name) {
        TrackEvent event = new TrackEvent(2800, 49);
        event.addProperty("tab", category);
        event.addProperty("name", name);
        EventFacade.report(event);
    }

    /**
     * Tracks a tap on a tile's close button with the same "tab" and "name" properties.
     */
    private void trackOptionClose(String name) {
        TrackEvent event = new TrackEvent(2800, 50);
        event.addProperty("tab", category);
        event.addProperty("name", name);
        EventFacade.report(event);
    }

    /**
     * Tracks a completed selection from a type 0 tap, the dialog's wheels or a list screen.
     */
    private void trackOptionSelect(String name) {
        TrackEvent event = new TrackEvent(2800, 51);
        event.addProperty("tab", category);
        event.addProperty("name", name);
        EventFacade.report(event);
    }

    /**
     * Tracks a commit made through the dialog's custom min/max input.
     */
    private void trackOptionEdit(String name) {
        TrackEvent event = new TrackEvent(2800, 52);
        event.addProperty("tab", category);
        event.addProperty("name", name);
        EventFacade.report(event);
    }

    /**
     * Tracks a tap on the result button; only the category is sent.
     */
    private void trackResultClick() {
        TrackEvent event = new TrackEvent(2800, 53);
        event.addProperty("tab", category);
        EventFacade.report(event);
    }
}
