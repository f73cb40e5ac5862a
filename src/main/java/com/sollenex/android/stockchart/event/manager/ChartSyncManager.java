/*
 * Keeps one process-wide set of shared chart state (a symbol, an active flag, an enabled flag and
 * a ChartDataHolder) and a list of registered chart fragments held by weak references. Fragments
 * join with addListener. updateSymbol stores a symbol and passes it to every other live registered
 * fragment. pushDataTo and refreshListener act only on the one fragment passed in. updateDataList,
 * appendDataList and setDataItem fill the holder, and reset clears the symbol and data and sets
 * enabled back to true.
 */
package com.sollenex.android.stockchart.event.manager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.sollenex.android.stockchart.fragment.StockChartFragment;
import com.sollenex.android.stockchart.holder2.ChartDataHolder;

public class ChartSyncManager {

    /**
     * Created when the class loads, so the null checks in getInstance normally find it already
     * set.
     */
    private static ChartSyncManager instance = new ChartSyncManager();
    
    public boolean enabled = true;

    private String symbol;
    private boolean active = false;
    
    private ChartDataHolder dataStore = new ChartDataHolder();
    /**
     * Weak references let a registered fragment be collected without removeListener. Each loop
     * below skips entries whose referent is gone.
     */
    private List<WeakReference<StockChartFragment>> listeners = new ArrayList();
    
    public static ChartSyncManager getInstance(){
        if(instance == null){
            synchronized(ChartSyncManager.class){
                if(instance == null){
                    instance = new ChartSyncManager();
                }
            }
        }
        
        return instance;
    }
    
    /**
     * The calling fragment is passed so that notifySymbolChanged leaves it out of the
     * notification.
     */
    public void updateSymbol(StockChartFragment fragment, String symbol) {
        this.symbol = symbol;
        this.notifySymbolChanged(fragment);
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getActive(){
        return active;
    }
    
    /**
     * Clears enabled, which only reset sets back to true. The list is copied before it is stored,
     * and its first entry becomes the title. A null or empty list stores an empty list and an
     * empty title.
     */
    public void updateDataList(StockChartFragment fragment, ArrayList<String> dataList) {
        this.enabled = false;
        this.dataStore.setValues(dataList != null ? new ArrayList<>(dataList) : new ArrayList<>());
        this.dataStore.setTitle(dataList != null && !dataList.isEmpty() ? dataList.get(0) : "");
    }

    public void appendDataList(StockChartFragment fragment, ArrayList<String> dataList) {
        // Replaces the stored labels with a copy of this list instead of adding to them.
        this.dataStore.setLabels(new ArrayList<>(dataList));
    }
    
    public void setDataItem(String info){
        this.dataStore.setSubtitle(info);
    }
    
    public void addListener(StockChartFragment fragment) {
        this.listeners.add(new WeakReference(fragment));
    }
    
    /**
     * Removes only the first entry whose live referent is this exact instance. Matching is by
     * identity, not equals.
     */
    public void removeListener(StockChartFragment fragment){
        if(this.listeners == null || this.listeners.size() <= 0){
            return;
        }
        
        WeakReference listener = null;
        for(WeakReference<StockChartFragment> item : this.listeners){
            if(item == null){
                continue;
            }
            StockChartFragment object = item.get();
            if(object != null){
                if(object == fragment){
                    listener = item;
                    break;
                }
            }
        }
        
        if(listener != null){
            this.listeners.remove(listener);
        }
    }
    
    /**
     * Calls changeMinutePeriod with the stored symbol on each live registered fragment except the
     * caller.
     */
    private void notifySymbolChanged(StockChartFragment fragment){
        if(this.listeners == null || this.listeners.size() <= 0){
            return;
        }
        
        for(WeakReference<StockChartFragment> item : this.listeners){
            if(item == null){
                continue;
            }
            
            StockChartFragment listener = item.get();
            if(listener != null){
                if(listener != fragment){
                    listener.changeMinutePeriod(this.symbol);
                }
            }
        }
    }
    
    /**
     * Hands the shared holder only to the given fragment, and only if it is still registered and
     * alive. An unregistered fragment gets nothing.
     */
    public void pushDataTo(StockChartFragment fragment){
        if(this.listeners == null || this.listeners.size() <= 0){
            return;
        }
        
        for(WeakReference<StockChartFragment> item : this.listeners){
            if(item == null){
                continue;
            }
            
            StockChartFragment listener = item.get();
            if(listener != null){
                if(listener == fragment){
                    listener.applyDataHolder(dataStore);
                }
            }
        }
    }
    
    /**
     * Uses the same identity lookup as pushDataTo, but asks the matching fragment to reset its
     * chart.
     */
    public void refreshListener(StockChartFragment fragment){
        if(this.listeners == null || this.listeners.size() <= 0){
            return;
        }
        for(WeakReference<StockChartFragment> item : this.listeners){
            if(item == null){
                continue;
            }
            StockChartFragment listener = item.get();
            if(listener != null){
                if(listener == fragment){
                    listener.resetChart();
                }
            }
        }
    }
    
    /**
     * The active flag and the listener list are left as they are.
     */
    public void reset(){
        this.symbol = "";
        this.enabled = true;
        this.dataStore = new ChartDataHolder();
    }
}
