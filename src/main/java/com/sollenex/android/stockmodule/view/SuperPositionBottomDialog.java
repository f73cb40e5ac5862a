/*
 * Bottom sheet for picking a symbol to overlay on the given stock's chart. It offers three fixed
 * index entries, an optional industry entry, and up to four user slots, whose list is stored as
 * JSON in StockPreferences under a key suffixed with scopeKey. onCreate binds the views, tags each
 * entry with a SuperPositionLocalModel and loads the saved list into the slots. It then syncs the
 * confirm button, the manage label and the full-list hint. selectedView is the entry whose symbol
 * equals the stock's own symbol, and it decides what the confirm button sends. Clicks become
 * BottomDialogListener calls, and adding or removing slot entries rewrites the stored list.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.BottomDialog;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.StockSymbolIndustry;
import com.sollenex.android.stockmodule.model.SuperPositionLocalModel;
import com.sollenex.temp.stock.Stock;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SuperPositionBottomDialog extends BottomDialog implements View.OnClickListener {
    private TextView shIndexText, szIndexText, cyIndexText, otherText, manageText, descText, cancelText, confirmButton;
    private SuperPositionSelectView selectView1, selectView2, selectView3, selectView4;
    private BottomDialogListener listener;
    private StockSymbolIndustry industry;
    /**
     * When true, every filled slot shows its close icon so entries can be removed; it can only be
     * switched on while the list is non-empty.
     */
    private boolean manageMode = false;
    /**
     * Backs the four slots in order. It stays null until onCreate loads it, so addStock and
     * getSymbols need the dialog to have been created first.
     */
    private List<SuperPositionLocalModel> selectedModels;
    private List<SuperPositionSelectView> selectViews = new ArrayList<>();


    /**
     * Set only by markSelected, to the entry whose symbol matches stock; null when no entry
     * matches.
     */
    private View selectedView;
    private String scopeKey;
    private Stock stock;


    public SuperPositionBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public SuperPositionBottomDialog(@NonNull Context context, Stock stock, String scopeKey) {
        this(context, R.style.BottomSheetEdit);
        this.stock = stock;
        this.scopeKey = scopeKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stockchart_dialog_superposition);

        Window window = getWindow();
        if (null != window) {
            // Pans the window instead of resizing it when a soft keyboard opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // bindViews must run first because every later step reads the bound fields. The slot pass
        // runs after the index pass, so if the stock appears in both, the slot ends up as
        // selectedView.
        bindViews();
        addDefaultIndexes();
        loadSelected();
        updateAddButton();
        updateManageMode();
        updateDescVisibility();

    }

    /**
     * Before onCreate otherText is still null, so the industry is only stored here and shown later
     * by addDefaultIndexes.
     */
    public void setIndustry(StockSymbolIndustry industry) {
        this.industry = industry;
        if (otherText != null) {
            showIndustry(industry);
        }
    }

    /**
     * The industry code serves as the symbol, so the entry is marked selected only when that code
     * equals the stock's symbol; a null industry hides the entry.
     */
    private void showIndustry(StockSymbolIndustry industry) {
        if (industry != null) {
            SuperPositionLocalModel localModel = new SuperPositionLocalModel();
            localModel.setName(industry.getIndName());
            localModel.setSymbol(industry.getIndCode());
            otherText.setText(industry.getIndName());
            otherText.setVisibility(View.VISIBLE);
            otherText.setTag(localModel);
            markSelected(otherText, localModel);
        } else {
            otherText.setVisibility(View.GONE);
        }
    }

    private void updateAddButton() {
        // There are three outcomes. No selected entry gives a disabled button in the muted theme
        // color. A selected entry whose symbol is the stock's own keeps the no-add label but is
        // enabled. Any other selected entry gets the add label.
        if (selectedView == null || !selectedView.isSelected()) {
            confirmButton.setText(getContext().getString(R.string.kline_super_position_noadd));
            confirmButton.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level4, getContext().getTheme()));
            confirmButton.setEnabled(false);
        } else {
            //当前个股叠加不能添加
            if (stock != null && selectedView.getTag() != null && selectedView.getTag() instanceof SuperPositionLocalModel && ((SuperPositionLocalModel) selectedView.getTag()).getSymbol().equals(stock.getSymbol())) {
                confirmButton.setText(getContext().getString(R.string.kline_super_position_noadd));
                confirmButton.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                confirmButton.setEnabled(true);

            } else {
                confirmButton.setText(getContext().getString(R.string.kline_super_position_add));
                confirmButton.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                confirmButton.setEnabled(true);
            }

        }
    }

    private void bindViews() {
        confirmButton = findViewById(R.id.tv_super_position);
        shIndexText = findViewById(R.id.tv_sz);
        szIndexText = findViewById(R.id.tv_sc);
        cyIndexText = findViewById(R.id.tv_cy);
        otherText = findViewById(R.id.tv_other);
        selectView1 = findViewById(R.id.sp_one);
        selectView2 = findViewById(R.id.sp_two);
        selectView3 = findViewById(R.id.sp_third);
        selectView4 = findViewById(R.id.sp_four);
        manageText = findViewById(R.id.tv_manager);
        descText = findViewById(R.id.tv_des);
        cancelText = findViewById(R.id.tv_cancel);

        // List order matches selectedModels indexes, so slot one shows element zero.
        selectViews.add(selectView1);
        selectViews.add(selectView2);
        selectViews.add(selectView3);
        selectViews.add(selectView4);

        shIndexText.setOnClickListener(this);
        szIndexText.setOnClickListener(this);
        cyIndexText.setOnClickListener(this);
        otherText.setOnClickListener(this);
        selectView1.setOnClickListener(this);
        selectView2.setOnClickListener(this);
        selectView3.setOnClickListener(this);
        selectView4.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        manageText.setOnClickListener(this);

        // The close listener goes on each slot's close icon, which also holds the slot's tag, so
        // the listener reads the model straight from the clicked icon.
        selectView1.setCloseLinistener(closeClickListener);
        selectView2.setCloseLinistener(closeClickListener);
        selectView3.setCloseLinistener(closeClickListener);
        selectView4.setCloseLinistener(closeClickListener);
    }

    private void addDefaultIndexes() {
        SuperPositionLocalModel sh = new SuperPositionLocalModel();
        sh.setName("上证指数");
        sh.setSymbol("SH000001");
        shIndexText.setTag(sh);

        // markSelected after each tag picks the entry equal to the stock; for a stock with symbol
        // SH000001 the first text becomes selectedView.
        markSelected(shIndexText, sh);
        SuperPositionLocalModel sz = new SuperPositionLocalModel();
        sz.setName("深证成指");
        sz.setSymbol("SZ399001");
        szIndexText.setTag(sz);
        markSelected(szIndexText, sz);
        SuperPositionLocalModel cy = new SuperPositionLocalModel();
        cy.setName("创业板指");
        cy.setSymbol("SZ399006");
        cyIndexText.setTag(cy);
        markSelected(cyIndexText, cy);
        showIndustry(industry);
    }

    /**
     * Only ever selects and never deselects. The view is marked, its tagged model flagged, and
     * selectedView moved to it when the model's symbol equals the stock's. A null stock or model
     * leaves everything as it is.
     */
    private void markSelected(View view, SuperPositionLocalModel localModel) {
        if (stock != null && localModel != null && localModel.getSymbol().equals(stock.getSymbol())) {
            view.setSelected(true);
            if (view.getTag() != null && view.getTag() instanceof SuperPositionLocalModel) {
                ((SuperPositionLocalModel) view.getTag()).setSelected(true);
            }
            selectedView = view;
        }
    }

    private void loadSelected() {
        // A missing entry reads as an empty string, which can leave selectedModels null;
        // refreshSelectViews then replaces it with an empty list.
        String selected = StockPreferences.getStockNameStorage().getString("super_position_select_symbol" + scopeKey, "");
        Type type = new TypeToken<List<SuperPositionLocalModel>>() {
        }.getType();
        selectedModels = GsonHolder.getGson().fromJson(selected, type);
        // Passing true wipes the stored selected flags, so the loop below re-derives the selection
        // from the current stock instead of from the saved list.
        refreshSelectViews(true);
        for (int i = 0; i < selectViews.size(); i++) {
            SuperPositionSelectView spv = selectViews.get(i);
            spv.setSelected(false);
            // Skips the add slot and hidden slots, which carry no model.
            if (spv.getVisibility() == View.VISIBLE && spv.getState() != SuperPositionSelectView.SuperPositionEnum.ADD) {
                markSelected(spv, spv.getTag() == null ? null : (SuperPositionLocalModel) spv.getTag());
            }
        }
    }

    /**
     * Maps list indexes onto slots. Filled slots show a name, the slot right after the last filled
     * one becomes the add slot, and the rest turn INVISIBLE but keep their space. With two models,
     * slots one and two show names, slot three shows the add icon and slot four is hidden; with
     * four or more there is no add slot.
     */
    private void refreshSelectViews(boolean clearSelected) {
        if (selectedModels == null) {
            selectedModels = new ArrayList<>();
        }
        for (int i = 0; i < selectViews.size(); i++) {
            SuperPositionSelectView spv = selectViews.get(i);
            if (i < selectedModels.size()) {
                SuperPositionLocalModel localModel = selectedModels.get(i);
                spv.setSymbolName(localModel.getName());
                if (clearSelected) {
                    localModel.setSelected(false);
                }
                // Without clearSelected, a flag set earlier by markSelected is kept, so a model
                // that shifted to another slot stays highlighted there.
                spv.setSelected(localModel.isSelected());
                spv.setTag(localModel);
                spv.setVisibility(View.VISIBLE);
                spv.setAddIconVisibility(View.GONE);
            } else if (i == selectedModels.size()) {
                spv.setTag(null);
                spv.setSelected(false);
                spv.setSymbolName("");
                spv.setVisibility(View.VISIBLE);
                spv.setAddIconVisibility(View.VISIBLE);
            } else {
                spv.setSymbolName("");
                spv.setTag(null);
                spv.setVisibility(View.INVISIBLE);
                spv.setAddIconVisibility(View.GONE);
            }
        }
    }

    public void addStock(Stock stock) {
        SuperPositionLocalModel localModel = new SuperPositionLocalModel();
        localModel.setName(stock.getName());
        localModel.setSymbol(stock.getSymbol());
        // Appending puts the new entry in the slot after the last filled one; the list is
        // persisted before the slots are redrawn.
        selectedModels.add(localModel);
        saveSelected();
        refreshSelectViews(false);
        updateAddButton();
        updateManageMode();
        updateDescVisibility();
    }

    private void updateDescVisibility() {
        // Shown once all four slots are filled, which is also the point where no add slot remains.
        if (selectedModels != null && selectedModels.size() >= 4) {
            descText.setVisibility(View.VISIBLE);
        } else {
            descText.setVisibility(View.GONE);
        }
    }

    private void saveSelected() {
        try {
            // The whole list is written, selected flags included. Any exception is caught and
            // dropped, so the stored list can then differ from the in-memory one.
            StockPreferences.getStockNameStorage().putString("super_position_select_symbol" + scopeKey, GsonHolder.getGson().toJson(selectedModels));
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {
        // Index and industry entries forward their tagged model, and an untagged entry forwards
        // null.
        if (v == shIndexText || v == szIndexText || v == cyIndexText || v == otherText) {
            if (listener != null) {
                listener.onItemClick(v, v.getTag() == null ? null : (SuperPositionLocalModel) v.getTag());
            }
        } else if (v == selectView1 || v == selectView2 || v == selectView3 || v == selectView4) {
            SuperPositionSelectView spv = (SuperPositionSelectView) v;
            // A slot in the ADD state asks for a new stock instead of reporting an item.
            if (spv.getState() == SuperPositionSelectView.SuperPositionEnum.ADD) {
                if (listener != null) {
                    listener.onAddClick(v);
                }
            } else {
                if (listener != null) {
                    listener.onItemClick(v, v.getTag() == null ? null : (SuperPositionLocalModel) v.getTag());
                }
            }


        } else if (v == confirmButton) {
            if (listener != null && selectedView != null) {
                // The button's label doubles as its state. With the add label it sends
                // selectedView's model and flips to the no-add label; otherwise it sends null and
                // flips back. Nothing happens while selectedView is null.
                if (confirmButton.getText().toString().equals(getContext().getString(R.string.kline_super_position_add))) {
                    listener.onItemClick(v, selectedView.getTag() == null ? null : ((SuperPositionLocalModel) selectedView.getTag()));
                    confirmButton.setText(getContext().getString(R.string.kline_super_position_noadd));
                } else {
                    listener.onItemClick(v, null);
                    confirmButton.setText(getContext().getString(R.string.kline_super_position_add));
                }


            }

        } else if (v == manageText) {
            // Manage mode can only be toggled while at least one entry is saved.
            if (selectedModels != null && selectedModels.size() > 0) {
                manageMode = !manageMode;
            }
            updateManageMode();
        } else if (v == cancelText) {
            this.dismiss();
        }
    }

    private void updateManageMode() {
        // With an empty list the label stays in the muted color, and the slot close icons are left
        // as they are.
        if (selectedModels != null && selectedModels.size() > 0) {
            if (manageMode) {
                manageText.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                manageText.setText("完成");
            } else {
                manageText.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                manageText.setText("管理");
            }
            for (SuperPositionSelectView spv : selectViews) {
                if (manageMode) {
                    spv.setClosedIconVisibility(View.VISIBLE);
                } else {
                    spv.setClosedIconVisibility(View.GONE);
                }
            }
        } else {
            manageText.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level4, getContext().getTheme()));
            manageText.setText("管理");
        }
    }


    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v is a slot's close icon, and its tag is the very model instance held in
            // selectedModels, so remove finds it. Removing the stock's own entry also reports
            // onSelectionCleared.
            if (v.getTag() != null && v.getTag() instanceof SuperPositionLocalModel) {
                if (listener != null && stock != null && ((SuperPositionLocalModel) v.getTag()).getSymbol().equals(stock.getSymbol())) {
                    listener.onSelectionCleared();
                }
                selectedModels.remove(v.getTag());
                refreshSelectViews(false);
                // After a removal the later models shift back one slot, so a slot held as
                // selectedView may now show another symbol. The selection is therefore cleared and
                // re-derived from the slots. A selected index or industry entry is left alone.
                if (selectViews.contains(selectedView)) {
                    selectedView = null;
                    for (SuperPositionSelectView spv : selectViews) {
                        if (spv.getTag() instanceof SuperPositionLocalModel) {
                            markSelected(spv, (SuperPositionLocalModel) spv.getTag());
                        }
                    }
                }
                updateAddButton();
                saveSelected();
                updateDescVisibility();
                // Leaving manage mode once the list is empty stops the label from showing the done
                // text with nothing left to manage.
                if (selectedModels.isEmpty()) {
                    manageMode = false;
                }
                updateManageMode();

            }
        }
    };


    public void setListener(BottomDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the symbols in slot order.
     */
    public List<String> getSymbols() {
        List<String> symbols = new ArrayList<>();
        for (SuperPositionLocalModel model : selectedModels) {
            symbols.add(model.getSymbol());
        }
        return symbols;
    }

    /**
     * onItemClick receives a null model from the confirm button's second press and from entries
     * without a tag.
     */
    public interface BottomDialogListener {
        public void onItemClick(View v, SuperPositionLocalModel localModel);

        public void onAddClick(View v);

        void onSelectionCleared();
    }

    public enum SuperPositionState {
        NORMAL,
        ADD;

    }


}
