/*
 * A RecyclerView that swaps itself with a caller-supplied empty view. While the adapter has no
 * items, the empty view is shown and the list is GONE, and the reverse when it has items; the
 * optional listener is told the state on each sync. setAdapter moves one shared observer from the
 * old adapter to the new one and syncs at once, and setEmptyView syncs when it is called.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewWithEmpty extends RecyclerView {
    private View emptyView;
    private OnEmptyChangeListener emptyChangeListener;
    /**
     * setAdapter needs this to unregister the observer from the previous adapter; otherwise the
     * old adapter would keep toggling this view.
     */
    private Adapter observedAdapter;

    private AdapterDataObserver adapterObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    setVisibility(View.GONE);
                    if (emptyChangeListener != null) {
                        emptyChangeListener.onEmptyChanged(true);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    setVisibility(View.VISIBLE);
                    if (emptyChangeListener != null) {
                        emptyChangeListener.onEmptyChanged(false);
                    }
                }

            }
        }
    };


    public RecyclerViewWithEmpty(Context context) {
        super(context);
    }

    public RecyclerViewWithEmpty(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewWithEmpty(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        observedAdapter = adapter;
        // An immediate sync covers a new adapter that already has items or has none; a null
        // adapter makes the observer do nothing.
        adapterObserver.onChanged();
    }

    public void setEmptyView(View emptyView) {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(GONE);
        }
        this.emptyView = emptyView;
        if (emptyView == null) return;
        Adapter adapter = getAdapter();
        // Unlike the observer, this treats a missing adapter as empty, so the empty view appears
        // before any adapter is set.
        if (adapter == null || adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            setVisibility(GONE);
            if (emptyChangeListener != null) {
                emptyChangeListener.onEmptyChanged(true);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
            if (emptyChangeListener != null) {
                emptyChangeListener.onEmptyChanged(false);
            }
        }
    }

    public void setOnEmptyChangeListener(OnEmptyChangeListener emptyChangeListener) {
        this.emptyChangeListener = emptyChangeListener;
    }

    public interface OnEmptyChangeListener {
        void onEmptyChanged(boolean isEmpty);
    }
}
