/*
 * Popup content that lists a category's sub-categories in a grid with a settings entry, and
 * reports taps through CategorySelectListener. A tap on a grid item first moves the adapter's
 * highlight and then passes that sub-category to the listener. A tap on the settings view calls
 * onSettingClick. Only the three-argument constructor sets the listener and the list; views made
 * by the other constructors show an empty grid and ignore taps.
 */
package com.sollenex.fund.quoation.index;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.indexmass.IndexMassCategoryRsp;
import com.sollenex.fund.commonlib.ui.widget.WrapContentGridView;

import java.util.ArrayList;
import java.util.List;

public class SelectIndexCategoryPopupView extends FrameLayout {

    private WrapContentGridView gridView;
    private WindowController windowController;
    private CategorySelectListener listener;
    private List<IndexMassCategoryRsp.FirstCategory.SecondCategory> categories;
    private SelectIndexCategoryGridAdapter gridAdapter;
    private View settingView;


    public SelectIndexCategoryPopupView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SelectIndexCategoryPopupView( WindowController windowController,CategorySelectListener listener, List<IndexMassCategoryRsp.FirstCategory.SecondCategory> categories) {
        // The window controller's host activity becomes the view's context; the fields are
        // assigned before initView so it can read them.
        super(windowController.getHostActivity());
        this.windowController = windowController;
        this.listener = listener;
        this.categories = categories;
        initView();
    }

    public SelectIndexCategoryPopupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectIndexCategoryPopupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ViewInflater.inflate(R.layout.dialog_select_index_category, this);
        gridView = this.findViewById(R.id.gridview);
        settingView = this.findViewById(R.id.to_setting);
        settingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings clicks are dropped when no listener was given.
                if (listener != null) {
                    listener.onSettingClick();
                }
            }
        });
        gridAdapter = new SelectIndexCategoryGridAdapter(getContext());
        // A non-null list is handed over as-is, so the adapter and this view share it.
        gridAdapter.setCategories(categories != null ? categories
                : new ArrayList<IndexMassCategoryRsp.FirstCategory.SecondCategory>());
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener nothing happens, not even the highlight change.
                if(listener!=null){
                    if(gridAdapter!=null){
                        gridAdapter.setSelectedIndex(position);
                    }
                    // categories is the same list the adapter shows, so the grid position maps to
                    // the tapped item.
                    listener.onCategorySelected(categories.get(position));
                }
            }
        });
    }

    /**
     * Lets a caller set the highlight without notifying the listener.
     */
    public void setSelectIndex(int index) {
        if(gridAdapter!=null){
            gridAdapter.setSelectedIndex(index);
        }
    }

    /**
     * One callback for each of the two kinds of tap this view handles.
     */
    public interface CategorySelectListener {
        void onSettingClick();

        void onCategorySelected(IndexMassCategoryRsp.FirstCategory.SecondCategory subCategoryName);
    }
}
