/*
 * Adapts a list of row objects to a list widget by choosing a view-holder class from each row's
 * runtime class. The constructor calls registerData2VH and then copies whatever holder classes
 * data2viewHolder holds into viewTypes, whose indexes serve as view types. inject stores a
 * constructor argument per holder class and bindLines sets the rows. getView builds a holder
 * through IViewHolder.Factory for new rows, wraps recycled Views, then sets the position and binds
 * the row.
 */
package com.syteza.filemanager.trans.swiftlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SwiftListAdapter extends BaseAdapter{

    protected List allLineData;
    protected IViewHolder mHolder = null;
	
	Map<Class<?>, Class<? extends IViewHolder>> data2viewHolder = new HashMap<Class<?>, Class<? extends IViewHolder>>();
	List<Class<? extends IViewHolder>> viewTypes = new ArrayList<Class<? extends IViewHolder>>();
	Map<Class<? extends IViewHolder>,Object> parameters = new HashMap<Class<? extends IViewHolder>,Object>();
	Context context;
	
	public SwiftListAdapter(Context context){
		// Runs before the subclass's field initializers and constructor body, so registerData2VH
		// sees those fields at default values; context is also still null here.
		this.registerData2VH();
		Collection<Class<? extends IViewHolder>> viewClzSet = data2viewHolder.values();
		// viewTypes is filled once, in HashMap value order; mappings added later are not counted,
		// and one holder class mapped from two data classes appears twice.
		viewTypes.addAll(viewClzSet);
		this.context = context;
	}
	
	public abstract void registerData2VH();
	
	public void inject(Class<? extends IViewHolder> viewClz, Object param){
		if(viewClz != null && param != null){
			parameters.put(viewClz, param);	
		}
	}
	protected void mapData2VH(Class<?> dataClz, Class<? extends IViewHolder> vhClz){
		data2viewHolder.put(dataClz, vhClz);
	}
	
	/**
	 * Looks up the exact runtime class, so a subclass of a registered data class finds no holder.
	 */
	Class<? extends IViewHolder> vhClassOfData(Object data){
		if(data != null){
			Class<?> dataClz = data.getClass();
			return data2viewHolder.get(dataClz);
		}
		return null;
	};

	Object vhClassOfParam(Class<? extends IViewHolder> vhClz){
		if(vhClz != null){
			return parameters.get(vhClz);
		}
		return null;
	};
	
	/**
	 * Null or unmapped data falls back to view type 0.
	 */
	int vhClassIndexOfData(Object data){
		if(data != null){
			Class<? extends IViewHolder> vhClz = vhClassOfData(data);
			if(viewTypes.contains(vhClz)){
				return viewTypes.indexOf(vhClz);
			}
		}
		return 0;
	}

	public void bindLines(List lines){
		allLineData = lines;
	}
	
	@Override
	public int getCount() {
		int cnt = 0;
        if(allLineData != null){
        	cnt = allLineData.size();
        }
        LogUtil.w("swift list getCount="+cnt);
		return cnt;
	}

	@Override
	public boolean isEmpty(){
		return getCount() <= 0;
	}

	@Override
	public Object getItem(int pos) {
        if(allLineData != null && pos >= 0 && pos < allLineData.size()){
            return allLineData.get(pos);
        }
        return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View returnView = convertView;
		IViewHolder holder;
		LogUtil.w("swift list get view:"+position);
		Object aLineData = null;
        if(allLineData != null)
            aLineData = getItem(position);
        if(aLineData != null){
        	Class<? extends IViewHolder> vhClz = vhClassOfData(aLineData);
        	Object param = vhClassOfParam(vhClz);
            if(vhClz != null){
                // A fresh row gets a new holder and View; a recycled View goes to wrap, which
                // returns the holder already tagged on it when the classes match.
                if(returnView == null){
                    holder = IViewHolder.Factory.newLayout(context, vhClz, param);
                    returnView = holder.getRootView();
                }
                else
                	holder = null;
                if (holder == null)
                	holder = IViewHolder.Factory.wrap(returnView, vhClz, param);
                if(holder != null){
                	LogUtil.w("swift list rebind :"+holder.getPos() + "->"+position);
                	holder.setPos(position);
                	holder.bind(aLineData);
                }
 
                // Keeps the most recently bound holder, or null if wrap produced none.
                mHolder = holder;
            }else{
                LogUtil.w("NO VH class registered for data:"+aLineData.getClass().getName());
            }

        }else{
            LogUtil.w("NO line data work for "+this.getClass().getName());
        }
        return returnView;
	}
	
	@Override
	public int getViewTypeCount() {
		return viewTypes.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		Object lineData = null;
		if (allLineData != null)
			lineData = getItem(position);
		return vhClassIndexOfData(lineData);
	}
}
