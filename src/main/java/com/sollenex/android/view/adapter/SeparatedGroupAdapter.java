/*
 * Flattens a list of (group key, child list) pairs into one list where each group adds a header
 * row followed by its children, and subclasses draw both kinds of view. getRealPosition maps a
 * flat position to a group and child offset, and getItem, getView, getItemViewType and isEnabled
 * all rely on it. Filtering collects matching children from all original groups into one keyless
 * group, which getListData serves in place of the originals until an empty query clears it.
 */
package com.sollenex.android.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class SeparatedGroupAdapter<T, S> extends BaseAdapter implements Filterable {
	
	List<Pair<T, List<S>>> mOriginalValues = null;
	/**
	 * When set, this always holds exactly one pair with a null key; null means no filter is
	 * active.
	 */
	List<Pair<T, List<S>>> mFiltedValues = null;
	
	private SeparatedFilter mFilter = null;
	
    public SeparatedGroupAdapter(Context context, List<Pair<T, List<S>>> list) {
        mOriginalValues = list; 
    }
 
    public final int getCount() {
    	// One header row per group plus every child, so a group with a null child list still adds
    	// its header here.
    	int c = getListData().size();
    	for(Pair<T, List<S>> p : getListData())            
    		c+=p.second==null?0:p.second.size();
    	
        return c;
    }

    public final S getItem(int position) {
    	ItemPosition p = getRealPosition(position);
    	return p.pos==-1?null:getListData().get(p.group).second.get(p.pos);
    }
 
    public final long getItemId(int position) {
        return 0;
    }
    
    // return the views
    public final View getView(int position, View convertView, ViewGroup parent) {
    	
    	ItemPosition p = getRealPosition(position);
    	
    	return p.pos==-1?getGroupView(p.group, convertView, parent):getChildView(p.group, p.pos, convertView, parent);
    	
    }

    public int getItemViewType(int position) {
    	return isGroup(position)?1:0;
    }
    
    public int getViewTypeCount() {
        return 2;
    }    
    
    public boolean isEnabled(int position) {
        return !(isGroup(position));
    }
    
    public boolean areAllItemsEnabled()    { return false; }
    
    private boolean isGroup(int position) {
    	return getRealPosition(position).pos == -1;
    }
    
    /**
     * c counts the rows used by earlier groups, each being its header plus its children, and pos =
     * position - c - 1 puts the header at -1. With child counts [2, 3], position 0 gives group 0
     * and pos -1, 2 gives group 0 and pos 1, 3 gives group 1 and pos -1, and 4 gives group 1 and
     * pos 0. Groups with a null list are skipped, and a position past every group returns the last
     * group index with pos -1.
     */
    public final ItemPosition getRealPosition(int position) {
    	ItemPosition result = new ItemPosition();
    	int c = 0;
    	int groupCount = getListData().size();
    	
    	for(int i = 0;i < groupCount;i++) {
    		result.group = i;
    		if(getListData().get(i).second!=null) {
        		int count = getListData().get(i).second.size();
        		if(c+count >= position) {
        			result.pos = position -c-1;
        			break;
        		}
        		c+=count+1;
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Sums each earlier group's children plus its header: with child counts [2, 3], group 1 gives
     * 3. An out-of-range group gives -1.
     */
    public final int getGroupViewPosition(int group) {
    	if(group < 0 || group >= getListData().size())
    		return -1;
    	int c=0;
    	for(int i = 0;i < group;i++) {
    		c+=getListData().get(i).second.size()+1;
    	}
    	return c; 
    }
    
	public final int getGroupPosition(T groupId) {
	    int groupCount = getListData().size();
	    for (int i=0; i<groupCount; i++) {
	        if (getListData().get(i).first.equals(groupId)) {
	            return i;
	        }
	    }
	    return -1;
	}
    
    public abstract View getGroupView(int position, View convertView, ViewGroup parent);
    public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);
    
    public final S getChild(int groupPosition, int childPosition) {
    	// Out-of-range indexes and any exception in the lookup both give null.
    	if(groupPosition >= getListData().size() || childPosition >= getListData().get(groupPosition).second.size())
    		return null;
    	S s = null;
    	try{
    		s = getListData().get(groupPosition).second.get(childPosition);
    	}
    	catch(Exception ex){}
		return s;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Any failure, such as a null child list or a bad index, counts as zero children.
	 */
	public final int getChildrenCount(int groupPosition) {
		int count = 0;
		try{
			count = getListData().get(groupPosition).second.size();
		}
		catch(Exception ex){}
		return count;
	}

	public final T getGroup(int groupPosition) {
		return getListData().get(groupPosition).first;
	}

	public final int getGroupCount() {
		return getListData().size();
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public final boolean hasStableIds() {
		return false;
	}
	
	/**
	 * Only the original list is replaced: an active filter stays in place and observers are not
	 * notified.
	 */
	public void setData(List<Pair<T, List<S>>> list) {
		mOriginalValues = list;
	}

	/**
	 * Empties the child lists of whichever data is being served, filtered or not, and then the
	 * original group list.
	 */
	public void clearData() {
		for(int i = 0;i < getGroupCount();i++) {
			getListData().get(i).second.clear();
		}
		mOriginalValues.clear();
	}
	
	/**
	 * A published filter always holds one group, so any active filter is served, even one with no
	 * matches, which shows a single header row with a null key.
	 */
	private List<Pair<T, List<S>>> getListData() {
		if(null != mFiltedValues && mFiltedValues.size() > 0)
			return mFiltedValues;
		return mOriginalValues;
	}
	
	
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new SeparatedFilter();
        }
        return mFilter;
    }

	public static class ItemPosition {
		public int group;
		public int pos = -1;
	}

	class SeparatedFilter extends Filter {

	    @Override
	    protected FilterResults performFiltering(CharSequence prefix) {
	        FilterResults results = null;

	        // An empty query returns null, and publishResults treats that as clearing the filter.
	        if (TextUtils.isEmpty(prefix)) {

	            return null;

	        } else {

	        	// Search all
	            ArrayList<S> filtered = new ArrayList<S>();
	        	
				for (Pair<T, List<S>> p : mOriginalValues) {
					
					for(int i = 0; i < p.second.size(); i++ ) {
	            		S go = p.second.get(i);
	            		
		                String sGo = go.toString();
		                // A case-sensitive substring test on each child's toString; group keys are
		                // not searched.
		                if (sGo.contains(prefix)) {
		                    filtered.add(go);
		                }
					}
				}
	            results = new FilterResults();
	            results.values = filtered;
	            results.count = filtered.size();
	        }

	        return results;
	    }

	    @Override
	    @SuppressWarnings("unchecked")
	    protected void publishResults(CharSequence constraint, FilterResults results) {
	        
	    	if (null != results) {
	    		// All matches go into one group, so the original grouping of the results is lost.
	    		Pair<T, List<S>> p = Pair.create(null, (List<S>) results.values);
	    		mFiltedValues = new ArrayList<Pair<T, List<S>>>();
	    		mFiltedValues.add(p);
	        	
	        } else {
	        	mFiltedValues = null;
	        }    	
	    	notifyDataSetChanged();
	    }
	}
}
