/*
 * Gives views a reusable holder object and keeps that holder in the root view's tag under
 * R.id.view_holder_tag, so wrapping the same view again returns the holder already there. Factory
 * builds holders by reflection. It can adopt an existing view (wrap) or inflate a fresh one from
 * layoutResId() (newLayout), and then it calls attach. DefaultImp's attach stores the root, writes
 * the tag and calls findViews, so attach must run before getRootView, findViewById or show. bind
 * hands data to bindOnMainThread on the UI thread. clean removes the tag so the next wrap builds a
 * new holder.
 */
package com.syteza.filemanager.trans.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.AppGlobals;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public interface IViewHolder {

    /**
     * Layout inflated by Factory.newLayout; DefaultImp returns -1 unless a subclass overrides it.
     */
    int layoutResId();

    View getRootView();

    /**
     * Called once by Factory right after construction; implementations are expected to keep the
     * root and look up child views here.
     */
    void attach(View rootView);

    boolean isLayout();

    void bind(Object obj);

    /**
     * Adapter position stored by setPos; DefaultImp keeps -1 until it is set.
     */
    int getPos();

    void setPos(int i);


    class Factory {

        /**
         * Returns the tagged holder only when it is an instance of clz; a null view, an empty tag
         * or a holder of another class gives null, so the caller builds a new one.
         */
        static <T extends IViewHolder> T fromTag(View rootView,
                                                 Class<T> clz) {
            T vh = null;
            if (rootView != null) {
                Object obj = rootView.getTag(R.id.view_holder_tag);
                if (obj != null && clz.isInstance(obj)) {
                    vh = clz.cast(obj);
                }
                // A different holder class already sits on this view; it is only logged, and a new
                // DefaultImp attach will overwrite the tag.
                if (obj != null && !clz.isInstance(obj)) {
                    LogUtil.w("TheApp", "oood...implementation issue:duplicated wrapping ViewHolder:" + obj.getClass().getName() + ", " + clz.getName());
                }
            }
            return vh;
        }

        /**
         * Reuses the tagged holder, otherwise creates one through the public no-arg constructor
         * and attaches it; a null view or a reflection failure gives null.
         */
        public static <T extends IViewHolder> T wrap(View rootView, Class<T> clz) {
            T vh = null;
            try {
                if (rootView != null) {
                    vh = fromTag(rootView, clz);
                    if (vh == null) {
                        // A non-static inner class has no no-arg constructor, so it fails here;
                        // use the outerObj overload for those.
                        vh = clz.newInstance();
                        vh.attach(rootView);
                    }
                }
            } catch (InstantiationException e) {
                LogUtil.w("TheApp", "wrap ViewHolder error", e);
            } catch (IllegalAccessException e) {
                LogUtil.w("TheApp", "wrap ViewHolder error", e);
            }
            return vh;
        }

        /**
         * Same as wrap(View, Class), but it can build holders whose constructor takes outerObj; a
         * null outerObj falls back to the two-argument form.
         */
        public static <T extends IViewHolder> T wrap(View rootView, Class<T> clz, Object outerObj) {
            if (outerObj == null) {
                return wrap(rootView, clz);
            }
            T vh = null;
            Constructor<T> desirableConstructor = null;
            try {
                if (rootView != null) {
                    vh = fromTag(rootView, clz);
                    if (vh == null) {
                        // getDeclaredConstructors returns constructors in no set order, so when
                        // several match, the first one found wins.
                        Constructor<?>[] constructors = clz.getDeclaredConstructors();
                        for (Constructor<?> constructor : constructors) {
                            Class<?>[] paramTypes = constructor.getParameterTypes();
                            int paramSize = paramTypes.length;
                            // Example: a non-static inner class Row inside ListAdapter has a
                            // constructor Row(ListAdapter), so passing the adapter as outerObj
                            // matches its last, and only, parameter.
                            if (paramSize > 0 && paramTypes[paramSize - 1].isAssignableFrom(outerObj.getClass())) {//suppose the outerObj is the last param
                                desirableConstructor = (Constructor<T>) constructor;
                                break;
                            }
                        }
                        if (desirableConstructor != null) {//constructor with outerObj
                            // outerObj is passed as the sole argument; a matched constructor with
                            // more parameters throws IllegalArgumentException, which is logged
                            // below, and null is returned.
                            vh = desirableConstructor.newInstance(outerObj);
                        } else {
                            vh = clz.newInstance();
                        }
                        vh.attach(rootView);
                    }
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
            return vh;
        }

        /**
         * Always creates a new holder and a new view; nothing is looked up in tags.
         */
        public static <T extends IViewHolder> T newLayout(Context context, Class<T> clz) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            return newLayout(mInflater, clz);
        }

        /**
         * Needs an accessible no-arg constructor; reflection failures give null, but an exception
         * from inflate is not caught here.
         */
        public static <T extends IViewHolder> T newLayout(LayoutInflater inflater, Class<T> clz) {
            T vh = null;
            try {
                vh = clz.newInstance();
                // Inflated with no parent and not attached, so the caller adds the returned root
                // to its own container.
                View root = inflater.inflate(vh.layoutResId(), null, false);
                vh.attach(root);
            } catch (InstantiationException e) {
                LogUtil.w("TheApp", "newLayout ViewHolder error", e);
            } catch (IllegalAccessException e) {
                LogUtil.w("TheApp", "newLayout ViewHolder error", e);
            }
            return vh;
        }

        /**
         * A null outerObj goes to the no-arg form, because the form below calls
         * outerObj.getClass() and needs a non-null object.
         */
        public static <T extends IViewHolder> T newLayout(Context context, Class<T> clz, Object outerObj) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            return outerObj != null ? newLayout(mInflater, clz, outerObj) : newLayout(mInflater, clz);
        }

        public static <T extends IViewHolder> T newLayout(LayoutInflater inflater, Class<T> clz, Object outerObj) {
            T vh = null;
            Constructor<T> desirableConstructor = null;
            try {
                Constructor<?>[] constructors = clz.getDeclaredConstructors();
                for (Constructor<?> constructor : constructors) {
                    Class<?>[] paramTypes = constructor.getParameterTypes();
                    int paramSize = paramTypes.length;
                    if (paramSize >= 1) {//has at least one param
                        LogUtil.d("TheApp", "type " + clz);
                        // The last parameter must accept outerObj's runtime class; an inner holder
                        // in Fragment F matched with an instance of F is the usual case.
                        if (paramTypes[paramSize - 1].isAssignableFrom(outerObj.getClass())) {//suppose the outerObj is the last param
                            desirableConstructor = (Constructor<T>) constructor;
                            break;
                        }
                    }
                }
                if (desirableConstructor != null) {//constructor with outerObj
                    vh = desirableConstructor.newInstance(outerObj);
                } else {  //fall back to the default constructor
                    // No constructor accepted outerObj, so the public no-arg one is used and
                    // outerObj is ignored.
                    vh = clz.newInstance();
                }
                View root = inflater.inflate(vh.layoutResId(), null, false);
                vh.attach(root);
            } catch (InstantiationException e) {
                LogUtil.w("TheApp", "newLayout ViewHolder error", e);
            } catch (IllegalAccessException e) {
                LogUtil.w("TheApp", "newLayout ViewHolder error", e);
            } catch (IllegalArgumentException e) {
                LogUtil.w("TheApp", "newLayout ViewHolder error", e);
            } catch (InvocationTargetException e) {
                LogUtil.w("TheApp", "newLayout ViewHolder error", e);
            }
            return vh;
        }

        /**
         * After this, wrap on the same view builds and attaches a fresh holder instead of
         * returning the old one.
         */
        public static void clean(View rootView) {
            if (rootView != null) {
                Object obj = rootView.getTag(R.id.view_holder_tag);
                if (obj != null) {
                    rootView.setTag(R.id.view_holder_tag, null);
                }
            }
        }

        /**
         * Package-private hook used by DefaultImp.attach; null view or holder is ignored.
         */
        static void tagHolder(View rootView, IViewHolder vh) {
            if (rootView != null && vh != null) {
                rootView.setTag(R.id.view_holder_tag, vh);
            }
        }

    }


    /**
     * Base holder: subclasses implement findViews and usually override layoutResId and
     * bindOnMainThread.
     */
    abstract class DefaultImp implements IViewHolder {

        View rootView;
        /**
         * -1 means no position has been assigned yet.
         */
        int position = -1;

        @Override
        public void attach(View rootView) {
            this.rootView = rootView;
            // Tagging comes before findViews, so wrap on this view already finds this holder while
            // the subclass is looking up its children.
            Factory.tagHolder(rootView, this);
            findViews();
        }

        @Override
        public View getRootView() {
            return rootView;
        }


        public int layoutResId() {
            return -1;
        }

        abstract protected void findViews();

        /**
         * True exactly when layoutResId() still returns the -1 default.
         */
        @Override
        public boolean isLayout() {
            return layoutResId() == -1;
        }

        /**
         * Searches only under the attached root; calling it before attach dereferences a null
         * root.
         */
        public <T extends View> T findViewById(int rid) {
            return getRootView().findViewById(rid);
        }


        @Override
        public void bind(final Object data) {
            // The data reference is captured and bound later on the UI thread, so bindOnMainThread
            // may run after bind returns.
            AppGlobals.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindOnMainThread(data);
                }

            });
        }

        protected void bindOnMainThread(Object data) {
        }

        @Override
        public int getPos() {
            return position;
        }

        @Override
        public void setPos(int pos) {
            this.position = pos;
        }

        /**
         * GONE rather than INVISIBLE, so a hidden root takes no space in its parent; this does
         * nothing before attach.
         */
        public void show(boolean val) {
            if (getRootView() != null) {
                if (val)
                    getRootView().setVisibility(View.VISIBLE);
                else
                    getRootView().setVisibility(View.GONE);
            }
        }


    }

}
