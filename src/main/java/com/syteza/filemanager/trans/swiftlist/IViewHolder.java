/*
 * Defines the contract for list-row view holders and a Factory that builds them by reflection. A
 * holder is stored on its root View under the R.id.view_holder_tag key, so wrap can return the
 * holder already sitting on a recycled View instead of creating another. newLayout instead creates
 * the holder first, inflates its layoutResId and attaches the new View. DefaultImp.attach does the
 * tagging before calling findViews, and its bind hands data to bindOnMainThread through
 * AppGlobals.runOnUiThread. When a caught reflection exception occurs, it is logged and the
 * Factory method returns null.
 */
package com.syteza.filemanager.trans.swiftlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.AppGlobals;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public interface IViewHolder{
    
    public View getRootView();
    public void attach(View view);
    public void bind(Object bindData);
    public int layoutResId();
    public boolean isLayout();

    /**
     * can customize the position no. in adapter
     * @param pos
     */
    public void setPos(int pos);
    public int getPos();
    
    public class Factory {
        
        /**
         * Returns the tagged holder only when it is an instance of clz; a holder of another class
         * yields null plus a warning, so the caller builds a new holder whose attach may replace
         * the tag.
         */
        static <T extends IViewHolder> T fromTag(View view, Class<T> clz) {
            T re = null;
            if (view != null){
                Object tagVal = view.getTag(R.id.view_holder_tag);
                if (tagVal != null && clz.isInstance(tagVal))
                    re = clz.cast(tagVal);
                if (tagVal != null && clz.isInstance(tagVal) == false)
                    LogUtil.w("TheApp", "oood...implementation issue:duplicated wrapping ViewHolder:"
                            + tagVal.getClass().getName() + ", " + clz.getName());
            }
            return re;
        }
        
        /**
         * Reuses a matching tagged holder, otherwise creates one through the no-argument
         * constructor and attaches it to view; a null view gives null.
         */
        public static <T extends IViewHolder> T wrap(View view, Class<T> clz) {
            T re = null;
            if (view != null) {
                try {
                    re = (T)fromTag(view, clz);
                    if (re == null) {
                        re = (T) clz.newInstance();
                        re.attach(view);
                    }
                } catch (InstantiationException e) {
                    LogUtil.w("TheApp", "wrap ViewHolder error", e);
                } catch (IllegalAccessException e) {
                    LogUtil.w("TheApp", "wrap ViewHolder error", e);
                }
            }
            return re;
        }
        
        public static <T extends IViewHolder> T wrap(View view, Class<T> clz, Object param) {
        	// Without this branch, param.getClass() below would throw on a null param.
        	if(param == null){
        		return wrap(view, clz);
        	}
        	
            T re = null;
            if (view != null) {
                try {
                    re = (T)fromTag(view, clz);
                    if (re == null) {
                    	Constructor<?>[] constructors = clz.getDeclaredConstructors();
                    	Constructor<T> constructor = null;
                    	// Takes the first constructor, in getDeclaredConstructors order, whose
                    	// last parameter type accepts param's class; for example a Holder(Context)
                    	// constructor matches an Activity param because
                    	// Context.isAssignableFrom(Activity) is true.
                    	for(Constructor<?> c : constructors){
                    		Class<?>[] pTypes = c.getParameterTypes();
                    		int tLen = pTypes.length;
                    		if(tLen > 0){
                    			if(pTypes[tLen-1].isAssignableFrom(param.getClass())){
                    				constructor = (Constructor<T>)c;
                    				break;
                    			}
                    		}
                    	}
                    	if(constructor != null){
                    		// param is passed as the sole argument, so a matched constructor with
                    		// more parameters throws IllegalArgumentException, which is logged and
                    		// leaves re null.
                    		re = constructor.newInstance(new Object[]{param});
                    	}else{
                    		// No constructor matched, so param is dropped and the no-argument
                    		// constructor is used.
                    		re = (T) clz.newInstance();
                    	}
                        re.attach(view);
                        return re;
                    }
                } catch (InstantiationException e) {
                    LogUtil.w("TheApp", "wrap ViewHolder error", e);
                } catch (IllegalAccessException e) {
                    LogUtil.w("TheApp", "wrap ViewHolder error", e);
                } catch (IllegalArgumentException e) {
                	LogUtil.w("TheApp", "wrap ViewHolder error", e);
				} catch (InvocationTargetException e) {
					LogUtil.w("TheApp", "wrap ViewHolder error", e);
				}
            }
            // Reached with the tagged holder when fromTag found one, or with null after a logged
            // exception.
            return re;
        }
        
        public static <T extends IViewHolder> T newLayout(Context context, Class<T> clz) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            return newLayout(mInflater, clz);
        }
        
        public static <T extends IViewHolder> T newLayout(LayoutInflater mInflater, Class<T> clz) {
            T re = null;
            try {
                re = (T) clz.newInstance();
                // The holder must exist before inflating because layoutResId is an instance
                // method; the View is inflated with no parent and then given to attach.
                View view = mInflater.inflate(re.layoutResId(), null, false);
                re.attach(view);
            } catch (InstantiationException e) {
                LogUtil.w("TheApp", "newLayout ViewHolder error", e);
            } catch (IllegalAccessException e) {
                LogUtil.w("TheApp", "newLayout ViewHolder error", e);
            }
            return re;
        }
        
        public static <T extends IViewHolder> T newLayout(Context context, Class<T> clz, Object param) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            // Sending a null param to the two-argument overload keeps param.getClass() in the
            // param overload from being reached.
            if(param == null){
            	return newLayout(mInflater, clz);
            }else {
            	return newLayout(mInflater, clz, param);
            }
            
        }
        
        public static <T extends IViewHolder> T newLayout(LayoutInflater mInflater, Class<T> clz, Object param) {
            T re = null;
            try {
            	Constructor<?>[] constructors = clz.getDeclaredConstructors();
            	Constructor<T> constructor = null;
            	// Same constructor choice as the param overload of wrap, but no tag is consulted
            	// because a new View is inflated on every call.
            	for(Constructor<?> c : constructors){
            		Class<?>[] pTypes = c.getParameterTypes();
            		int tLen = pTypes.length;
            		if(tLen>=1){
            			LogUtil.d("TheApp", "type " + clz);
            			if(pTypes[tLen-1].isAssignableFrom(param.getClass())){
            				constructor = (Constructor<T>)c;
            				break;
            			}
            		}
            	}
            	if(constructor != null){
            		re = constructor.newInstance(new Object[]{param});
            	}else{
            		re = (T) clz.newInstance();
            	}
            	 
            	 View view = mInflater.inflate(re.layoutResId(), null, false);
            	 re.attach(view);
            	 return re;
            } catch (InstantiationException e) {
                LogUtil.w("TheApp", "newLayout ViewHolder error", e);
            } catch (IllegalAccessException e) {
                LogUtil.w("TheApp", "newLayout ViewHolder error", e);
            } catch (IllegalArgumentException e) {
            	LogUtil.w("TheApp", "newLayout ViewHolder error", e);
			} catch (InvocationTargetException e) {
				LogUtil.w("TheApp", "newLayout ViewHolder error", e);
			}
            return re;
        }
        
        /**
         * Clearing the tag makes the next wrap on this View build a fresh holder instead of
         * reusing the old one.
         */
        public static void clean(View view){
        	if(view != null){
        		Object tagVal = view.getTag(R.id.view_holder_tag);
        		if(tagVal != null){
        			view.setTag(R.id.view_holder_tag, null);
        		}
        	}
        }
        
        /**
         * Called from DefaultImp.attach; a null view or holder means no tag is written.
         */
        static void tagHolder(View view, IViewHolder holder) {
            if (view != null && holder != null)
                view.setTag(R.id.view_holder_tag, holder);
        }
    }
    
    /**
     * Member classes of an interface are implicitly public and static, so subclasses need no outer
     * instance; they must supply findViews.
     */
    abstract class DefaultImp implements IViewHolder {
        View rootView;
        /**
         * Stays -1 until setPos is called; the adapter calls setPos before each bind.
         */
        int position = -1;
        
        /**
         * rootView is assigned before findViews because findViewById reads getRootView, so lookups
         * inside findViews depend on it.
         */
        public void attach(View v) {
            rootView = v;
            IViewHolder.Factory.tagHolder(rootView, this);
            findViews();
        }
        
        @Override
        public View getRootView() {
            return rootView;
        }
        
        public int layoutResId() {
            return -1;
        }

        /**
         * True exactly when layoutResId returns the default -1; a subclass returning a real
         * resource id gets false.
         */
        public boolean isLayout() {
            return layoutResId() == -1;
        }

    	@SuppressWarnings("unchecked")
    	public <T extends View> T findViewById(int id) {
    		return (T) getRootView().findViewById(id);
    	}
        
    	/**
    	 * bindData is final so the Runnable can carry it to bindOnMainThread on the UI thread.
    	 */
    	public void bind(final Object bindData) {
    		AppGlobals.runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				bindOnMainThread(bindData);				
    			}
    		});
    	};
    	
    	@Override
    	public int getPos() {
    		return position;
    	}
    	
    	@Override
    	public void setPos(int pos) {
    		position = pos;
    	}

    	/**
    	 * GONE rather than INVISIBLE, so a hidden root takes no layout space; with no root View
    	 * nothing happens.
    	 */
    	public void show(boolean show) {
    		if(getRootView() != null){
    			if (show) {
    				getRootView().setVisibility(View.VISIBLE);
    			} else {
    				getRootView().setVisibility(View.GONE);
    			}
    		}
		}
    	
        /**
         * Empty here, so bind has no visible effect unless a subclass overrides this.
         */
        protected void bindOnMainThread(Object bindData){
        	
        }
        
        protected abstract void findViews();
    }
}
