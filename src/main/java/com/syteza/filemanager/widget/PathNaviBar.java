/*
 * Shows a path as a row of tappable segment views next to a home label, with one segment per entry
 * in items. setCurrentPath rebuilds the row from either a VirtualPathNavigator or a
 * slash-separated string. A tap on a segment goes through onItemClicked to onItemSelected, which
 * moves the navigator and rebuilds the row. It then notifies NavChangedCallback and
 * NavPathChangeListener in that order. The enabled flag gates both segment taps and the home tap.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.VirtualPathNavigator;
import com.syteza.filemanager.utils.StringUtils;

public class PathNaviBar extends FrameLayout {

    /**
     * Segments currently shown; entry i matches the PathItem built with position i, and
     * onItemSelected joins entries 0..position into a path string.
     */
    String[] items;
    /**
     * Set only by setCurrentPath(VirtualPathNavigator); the string overload leaves it as it was,
     * so a later tap still moves this navigator.
     */
    VirtualPathNavigator path;
    /**
     * Checked on every segment and home tap; rebuildItems copies it onto each new segment view.
     */
    boolean enabled = true;
    boolean autoScrollEnd = true;
    int selectedIndex = -1;
    TextView home;

    /**
     * Receives the first segment when isPinRoot is true; otherwise itemContainer takes every
     * segment.
     */
    LinearLayout rootContainer;
    LinearLayout itemContainer;
    HorizontalScrollView scrollView;

    HomeClickListener homeClickCallBack;
    NavPathChangeListener navPathChangeListener;

    NavChangedCallback navChangedCallback;
    /**
     * Read only in rebuildItems, so a change shows on the next setCurrentPath.
     */
    private boolean isPinRoot = true;

    public PathNaviBar(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this FrameLayout
     * before the findViewById lookups. Both constructors pass null, so no path is shown until
     * setCurrentPath is called.
     */
    private void init(Context context, @Nullable VirtualPathNavigator path) {
        LayoutInflater.from(context).inflate(R.layout.layout_path_navi_new, this, true);
        home = findViewById(R.id.pathHome);
        scrollView = findViewById(R.id.hsView);
        scrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        rootContainer = findViewById(R.id.regionRoot);
        itemContainer =findViewById(R.id.ll_container);

        home.setOnClickListener(homeClickListener);
        if(path!=null){
            setCurrentPath(path);
        }
    }

    private void scrollToEnd(){
        if(scrollView!=null){
            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
    }

    /**
     * Keeps the navigator and rebuilds from its segments. The items field takes those segments, so
     * the string built in onItemSelected matches the segments shown.
     */
    public void setCurrentPath(VirtualPathNavigator path) {
        this.path = path;
        this.items = path.getPathSegments();
        rebuildItems(this.items);
    }

    /**
     * Splits the string with splitPath and rebuilds; path is not touched.
     */
    public void setCurrentPath(String path){
        this.items =  splitPath(path);
        rebuildItems(this.items);
    }

    /**
     * The navigator is moved and the row rebuilt before any callback runs, so NavChangedCallback
     * sees the new state and the join below reads the rebuilt items.
     */
    private void onItemSelected(int position){
        if(!enabled){
            return;
        }
        this.selectedIndex = position;
        if(this.path!=null){
            this.path.navigateTo(position);
            this.setCurrentPath(this.path);
        }

        if(this.navChangedCallback!=null && this.path!=null){
            this.navChangedCallback.onNavChanged(this.path);
        }

        if(this.navPathChangeListener!=null){
            // Example: items {"sdcard","DCIM","Camera"} and position 1 give "sdcard/DCIM".
            StringBuilder sb  = new StringBuilder();
            for(int i=0;i<=position;i++){
                sb.append(this.items[i]);
                if(i<position){
                    sb.append("/");
                }
            }
            // When the listener returns true, the row is rebuilt from the joined string; the
            // navigator stays where navigateTo left it.
            if(this.navPathChangeListener.onNavPathChange(sb.toString(),position)){
                this.setCurrentPath(sb.toString());
            }
        }
    }

    /**
     * Protected so a subclass can intercept segment taps before selection.
     */
    protected void onItemClicked(int position){
        onItemSelected(position);
    }

    /**
     * Wraps one inflated segment view with its index; a click reports that index back to the
     * owning bar.
     */
    class PathItem {
        TextView text;
        int position = -1;
        View view;
        PathNaviBar regionNavBar;
        public PathItem(Context context,PathNaviBar regionNavBar, int position, String initText) {
            this.position = position;
            this.regionNavBar = regionNavBar;
            // Inflated without a parent; rebuildItems adds the view to a container.
            view = View.inflate(context, R.layout.layout_path_item, null);
            text = view.findViewById(R.id.navi_text);
            text.setText(initText);

            view.setOnClickListener(clickListener);
        }

        public View getView(){
            return view;
        }

        /**
         * Clears the drawables and sets the nav text colour; rebuildItems calls it only on the
         * last segment.
         */
        void applyStyle(){
            text.setCompoundDrawables(null,null,null,null);
            text.setTextColor(PathNaviBar.this.getResources().getColor(R.color.text_nav_color,null));
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                regionNavBar.onItemClicked(position);
            }
        };
    };

    public String[] getItems() {
        return items;
    }

    /**
     * Example: "\\a\\b" becomes "/a/b", then "a/b" after the leading slashes are stripped, then
     * {"a","b"}. A path made only of slashes gives an empty array.
     */
    private String[] splitPath(String path) {
        if(TextUtils.isEmpty(path)){
            return new String[]{};
        }
        String realPath = path.replace("\\","/");
        while(realPath.startsWith("/")){
            realPath = realPath.substring(1);
        }
        if(TextUtils.isEmpty(realPath)){
            return new String[]{};
        }

        // String.split drops trailing empty strings, so "a/b/" also gives {"a","b"}.
        return realPath.split("/");
    }

    /**
     * Both containers are emptied first, so each call replaces the whole row. An empty array
     * leaves only the home label, with no arrow.
     */
    private void rebuildItems(String[] items) {
        rootContainer.removeAllViews();
        itemContainer.removeAllViews();
        if(items.length==0){
            home.setCompoundDrawables(null,null,null,null);
            return;
        }
        // The arrow drawable appears after home only when home has text.
        if(StringUtils.isEmpty(home.getText().toString())){
            home.setCompoundDrawables(null,null,null,null);
        }else{
            home.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.vector_dire_ico,0);
        }


        PathItem pathItem = new PathItem(getContext(),this,0,items[0]);
        View view = pathItem.getView();
        view.setEnabled(enabled);
        if(isPinRoot){
            rootContainer.addView(view);
        }else{
            itemContainer.addView(view);
        }

        int length = items.length;
        for(int i=1;i<length;i++){
            pathItem = new PathItem(getContext(),this,i,items[i]);
            view = pathItem.getView();
            view.setEnabled(enabled);

            itemContainer.addView(view);
        }
        // After the loop, pathItem is the last segment. With a single segment, that is the root
        // item.
        pathItem.applyStyle();

        if(autoScrollEnd){
            scheduleScrollToEnd();
        }
    }

    /**
     * A Handler bound to the calling thread's looper runs the scroll on a later loop turn, after
     * this call returns. That gives the children just added a chance to be measured first.
     */
    public void scheduleScrollToEnd(){
        Handler handler = new Handler();
        handler.post(()->{
            scrollToEnd();
        });
    }


    private View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(PathNaviBar.this.homeClickCallBack!=null && enabled){
                PathNaviBar.this.homeClickCallBack.onHomeClick();
            }
        }
    };

    public void setHomeClickCallBack(HomeClickListener listener) {
        this.homeClickCallBack = listener;
    }

    /**
     * The arrow comes back on the next rebuildItems that has segments while home text is
     * non-empty.
     */
    public void setNoArrowmHome(String homeString) {
        this.home.setText(homeString);
        this.home.setCompoundDrawables(null,null,null,null);

    }

    public void setHome(String homeName) {
        this.home.setText(homeName);
    }

    public PathNaviBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, null);
    }

    /***
     * 是否启用，默认为true
     */
    public void setIsEnabled(boolean enabled) {
        // Segments built later take this value in rebuildItems; the loops below update the views
        // already shown.
        this.enabled = enabled;
        this.setEnabled(enabled);
        this.home.setEnabled(enabled);
        ViewGroup viewGroup = rootContainer;
        // rootContainer holds at most the first segment, so only child 0 is checked.
        View view = viewGroup.getChildAt(0);
        if(view!=null){
            view.setEnabled(enabled);
            view.findViewById(R.id.navi_text).setEnabled(enabled);
        }
        for(int i=0;i<itemContainer.getChildCount();i++){
            itemContainer.getChildAt(i).setEnabled(enabled);
            itemContainer.getChildAt(i).findViewById(R.id.navi_text).setEnabled(enabled);
        }
    }

    /**
     * 当导航改变事件
     */
    public static interface NavChangedCallback{
        void onNavChanged(VirtualPathNavigator path);
    }

    /**
     * 当主目录点击时事件
     */
    public static interface HomeClickListener{
        void onHomeClick();
    }

    public static interface NavChangedListener{

    }

    public static interface NavPathChangeListener{
        boolean onNavPathChange(String pathString,int position);
    }

    public void setNavChangedListener(NavChangedListener listener) {

    }

    /**
     * Turning it on also scrolls right away, not only on later rebuilds.
     */
    public void setAutoScrollEnd(boolean autoScrollEnd){
        this.autoScrollEnd = autoScrollEnd;
        if(this.autoScrollEnd){
            scheduleScrollToEnd();
        }
    }

    public void setNavPathChangeListener(NavPathChangeListener listener) {
        this.navPathChangeListener = listener;
    }

    public void setNavChangedCallback(NavChangedCallback callback){
        this.navChangedCallback = callback;
    }

    public VirtualPathNavigator getPath() {
        return this.path;
    }

    /**
     * Takes effect on the next rebuild.
     */
    public void setPinRoot(boolean pinRoot) {
        this.isPinRoot = pinRoot;
    }
}
