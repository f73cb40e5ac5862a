/*
 * Lets the user move a typed amount into or out of a simulated account, with actionType from the
 * arguments picking the direction, the labels and the button style. The market comes from a
 * NumberPicker dialog and the date from a DatePickerDialog that rejects days after today. The
 * chosen date lives both as the shown yyyy-MM-dd text and as the Calendar in that view's tag. The
 * amount watcher enables the transfer button only for a positive amount and trims input to two
 * decimals, and a tap sends the account id, direction, amount, date text and market to the server.
 * On success the amount is cleared and a BankTransferFragment2 parent is told to refresh.
 */
package com.sollenex.android.trade.fragment;

import android.app.DatePickerDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.temp.AppBaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SimulateBankTransferFragment extends AppBaseFragment {

    @BindView(R.id.transfer_action)
    TextView transferActionView;

    @BindView(R.id.market)
    TextView marketTextView;

    @BindView(R.id.date)
    TextView dateTextView;

    @BindView(R.id.amount)
    EditText amountView;

    @BindView(R.id.label_date)
    TextView dateLabelView;

    @BindView(R.id.label_amount)
    TextView amountLabelView;

    /**
     * 1 means transfer in and any other value means transfer out; it picks the labels and style in
     * onViewCreated and the "1" or "2" sent with the request.
     */
    private int actionType;
    private SimulateAccount simulateAccount;
    /**
     * The market sent with a transfer; it starts as the first entry of markets and changes only
     * when the market dialog is confirmed.
     */
    private SimulateMarket selectedMarket;
    /**
     * The market under the picker wheel while the dialog is open, copied into selectedMarket on
     * confirm and left unused on cancel.
     */
    private SimulateMarket pendingMarket;
    private ArrayList<SimulateMarket> markets;

    /**
     * Builds the fragment with its direction and account in its arguments, which onCreate reads;
     * the keys here must match those reads.
     */
    public static SimulateBankTransferFragment newInstance(int actionType, SimulateAccount account) {
        SimulateBankTransferFragment fragment = new SimulateBankTransferFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_action", actionType);
        bundle.putParcelable("arg_simulate_account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = getArguments().getInt("arg_action");
        simulateAccount = getArguments().getParcelable("arg_simulate_account");
        // The order here is the order of the picker wheel and of the indices it reports: value 0
        // is CHA and value 6 is THIRD_BOARD.
        markets = new ArrayList<>();
        markets.add(SimulateMarket.CHA);
        markets.add(SimulateMarket.SHB);
        markets.add(SimulateMarket.SZB);
        markets.add(SimulateMarket.HK);
        markets.add(SimulateMarket.US);
        markets.add(SimulateMarket.CURRENCY_FUND);
        markets.add(SimulateMarket.THIRD_BOARD);
        selectedMarket = markets.get(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simulate_bank_transfer, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String action;
        int background;
        // 1: 转入
        if (actionType == 1) {
            action = getString(R.string.transfer_action_in);
            background = R.drawable.bg_gradient_blu_full_radius_selector;
        } else {
            action = getString(R.string.transfer_action_out);
            background = R.drawable.bg_gradient_org_full_radius_selector;
        }
        dateLabelView.setText(getString(R.string.transfer_date_format, action));
        amountLabelView.setText(getString(R.string.transfer_amount_format, action));
        transferActionView.setText(action);
        transferActionView.setBackgroundResource(background);
        // Matches selectedMarket, which onCreate set to the same first entry.
        marketTextView.setText(formatMarket(markets.get(0)));

        // Starts at today; showDate also stores the Calendar in the tag that dateClickListener
        // reads back.
        showDate(Calendar.getInstance());

        marketTextView.setOnClickListener(marketClickListener);
        dateTextView.setOnClickListener(dateClickListener);
        transferActionView.setOnClickListener(transferClickListener);
        amountView.addTextChangedListener(amountWatcher);
    }

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int day) {
                    // A rejected pick keeps the previous date in both the text and the tag.
                    if (isFutureDate(year, month, day)) {
                        showFutureDateError();
                        return;
                    }
                    Calendar date = Calendar.getInstance();
                    // month is zero-based here, as both DatePickerDialog and Calendar use it, so
                    // it passes straight through.
                    date.set(year, month, day);
                    showDate(date);
                }
            };
            Calendar calendar;
            // Reopens the picker on the last chosen date; the tag is empty only before showDate
            // has run.
            if (dateTextView.getTag() != null) {
                calendar = (Calendar) dateTextView.getTag();
            } else {
                calendar = Calendar.getInstance();
            }
            new DatePickerDialog(getContext(), listener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ).show();
        }
    };

    private View.OnClickListener marketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View view = View.inflate(getContext(), R.layout.trade_simulate_market_picker, null);
            setupMarketPicker(view);
            new MaterialDialog.Builder(getContext())
                    .title("选择转账市场").customView(view, false)
                    .positiveText(R.string.confirm).negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // setupMarketPicker sets pendingMarket from markets before the dialog
                            // opens, so here it holds the wheel's current entry.
                            selectedMarket = pendingMarket;
                            if (selectedMarket != null) {
                                marketTextView.setText(formatMarket(selectedMarket));
                            }
                        }
                    }).show();
        }
    };

    private String[] getMarketNames(List<SimulateMarket> markets) {
        String[] names = new String[markets.size()];
        for (int i = 0; i < markets.size(); i++) {
            names[i] = formatMarket(markets.get(i));
        }
        return names;
    }

    /**
     * Display form is the market name followed by its currency sign in parentheses, used for the
     * label and for every wheel entry.
     */
    private String formatMarket(SimulateMarket market) {
        return String.format("%s(%s)", market.marketName(), market.currencySign());
    }

    private void setupMarketPicker(View view) {
        NumberPicker provinceSelector = (NumberPicker) view.findViewById(R.id.province);
        int currentValue = 0;
        // Reopens the wheel on the market last confirmed; pendingMarket is reset to it, so a
        // confirm without turning keeps the same market.
        if (selectedMarket != null) {
            currentValue = markets.indexOf(selectedMarket);
        }
        selectedMarket = markets.get(currentValue);
        pendingMarket = selectedMarket;

        // Keeps the picker's inner text field from taking focus, so entries are chosen by
        // scrolling rather than typing.
        provinceSelector.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        provinceSelector.setDisplayedValues(getMarketNames(markets));
        provinceSelector.setMinValue(0);
        provinceSelector.setMaxValue(markets.size() - 1);
        provinceSelector.setValue(currentValue);
        // Stops the wheel at the ends instead of wrapping from the last market back to the first.
        provinceSelector.setWrapSelectorWheel(false);
        // pendingMarket follows the wheel as it turns. The confirm callback copies it into
        // selectedMarket and the label.
        provinceSelector.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pendingMarket = markets.get(newVal);
            }
        });
        setPickerTextColor(provinceSelector, ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
    }

    /**
     * Colors both the centered value, which is the picker's EditText child, and the other wheel
     * entries, which NumberPicker draws with its private paint. The field is looked up on the
     * runtime class by name; a missing or inaccessible field is logged and leaves the default
     * colors.
     */
    private void setPickerTextColor(NumberPicker numberPicker, int color) {
        int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                // 通过反射修改选择轮画笔的颜色
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    // Redraws so the wheel picks up the new paint color at once.
                    numberPicker.invalidate();
                } catch (NoSuchFieldException e) {
                    LogManager.INSTANCE.error(e);
                } catch (IllegalAccessException e) {
                    LogManager.INSTANCE.error(e);
                } catch (IllegalArgumentException e) {
                    LogManager.INSTANCE.error(e);
                }

            }
        }
    }


    //不能选择今天之后的时间
    private void showFutureDateError() {
        // Returns without a dialog when the fragment has no context, since the builder needs one.
        if (getContext() == null) {
            return;
        }
        new MaterialDialog.Builder(getContext())
                .content(getString(R.string.simulation_trade_order_select_date_future))
                .positiveText(getString(R.string.i_know))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build()
                .show();
    }

    /**
     * Compares year, then month, then day against now, with month zero-based on both sides. Same
     * year, same month and a day one past today returns true; any earlier year returns false
     * whatever the month and day; today itself returns false, so today is allowed.
     */
    private boolean isFutureDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar current = Calendar.getInstance();
        if (year > current.get(Calendar.YEAR)) {
            return true;
        } else if (year == current.get(Calendar.YEAR)) {
            if (monthOfYear > current.get(Calendar.MONTH)) {
                return true;
            } else if (monthOfYear == current.get(Calendar.MONTH)) {
                if (dayOfMonth > current.get(Calendar.DAY_OF_MONTH)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The text is what transferClickListener sends as the date; the tag keeps the Calendar for
     * reopening the picker.
     */
    private void showDate(Calendar data) {
        String text = DateUtil.format(data.getTime(), "yyyy-MM-dd");
        dateTextView.setText(text);
        dateTextView.setTag(data);
    }

    private boolean isAmountValid() {
        String amount = amountView.getText().toString();
        // Empty text or a value that parses to zero or less counts as invalid.
        if (TextUtils.isEmpty(amount) || NumberUtils.parseDouble(amount) <= 0) {
            return false;
        }

        return true;
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, including the clear after a successful transfer, which turns
            // the button off again.
            transferActionView.setEnabled(isAmountValid());

            // The dot is escaped because split takes a regular expression. "12." splits to just
            // ["12"], since trailing empty parts are dropped, so a bare trailing dot is kept.
            String[] values = s.toString().split("\\.");
            // Keeps at most two decimals. With "12.34" shown, typing 5 at the end gives "12.345",
            // whose fraction has 3 digits. The characters just inserted are then removed. The
            // setText call re-enters this watcher and recomputes the button
            // state for the trimmed text.
            if (values.length == 2 && values[1].length() >= 3) {
                amountView.setText(s.toString().substring(0, start) + s.toString().substring(start + count));
                amountView.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Called after a successful transfer; the clear goes through amountWatcher, and a
     * BankTransferFragment2 parent then refreshes its third tab.
     */
    public void clearAmount() {
        amountView.getText().clear();
        if (getParentFragment() instanceof BankTransferFragment2) {
            ((BankTransferFragment2) getParentFragment()).refreshThirdTab();
        }
    }

    private View.OnClickListener transferClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            double amount = NumberUtils.parseDouble(amountView.getText().toString());
            // The direction is sent as a string code matching actionType: "1" for in, "2" for out.
            String action = actionType == 1 ? "1" : "2";
            // Sent as the shown yyyy-MM-dd text rather than the Calendar.
            String transferDate = dateTextView.getText().toString();
            String market = selectedMarket.toString();
            // On success only the amount is cleared; the chosen market and date stay for another
            // transfer.
            ApiManager.getHttpClient().transfer(simulateAccount.getAid(), action, amount, transferDate, market, new HostBoundListener(SimulateBankTransferFragment.this) {

                @Override
                public void onResponse(Object object) {
                    clearAmount();
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error, true);
                }
            });
        }
    };


}
