/*
 * Feeds a list popup from a menu, showing one level at a time. initMenu copies the source
 * MenuBuilder into mCurrentMenu and flattens its visible items into mMenuList, which getCount,
 * getItem and getView read. When a row with a submenu is picked, onItemSelected swaps the list for
 * that submenu's header and children. onDismiss rebuilds the top level from mMenu unless a submenu
 * was opened just before. initMenu must run first, since mMenu and mMenuList are set there.
 */
package zui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.ArrayList;

public class ZuiMenuListAdapter extends  BaseAdapter{
	private Context mContext;
	/**
	 * Holds the visible rows of mCurrentMenu only; positions passed to every adapter method index
	 * this list.
	 */
	private ArrayList<MenuContent> mMenuList;
	private int mListItemLayout;
	private MenuBuilder mMenu;
	private MenuBuilder mCurrentMenu;
	/**
	 * Set when onItemSelected opened a submenu, so the next onDismiss keeps the submenu list and
	 * only clears the flag.
	 */
	private boolean mIsSubmenuClicked;

	private class MenuContent {
		private int mId;
		private CharSequence mTitle;
		private Drawable mIcon;
		private boolean mHasSubmenu;
		/**
		 * True for rows built from a submenu list; only such rows show their icon.
		 */
		private boolean mIsSubmenuItem;

		public MenuContent(int id, CharSequence title) {
			mId = id;
			mTitle = title;
			mIcon = null;
			mHasSubmenu = false;
			mIsSubmenuItem = false;
		}

		public CharSequence getContent() {
			return mTitle;
		}

		public Drawable getIcon() {
			return mIcon;
		}

		public int getId() {
			return mId;
		}

		public boolean hasSubmenu() {
			return mHasSubmenu;
		}

		public boolean isSubmenuItem() {
			return mIsSubmenuItem;
		}

		public void setHasSubmenu(boolean hasSubmenu) {
			mHasSubmenu = hasSubmenu;
		}

		public void setIcon(Drawable icon) {
			mIcon = icon;
		}

		public void setIsSubmenuItem(boolean isSubmenuItem) {
			this.mIsSubmenuItem = isSubmenuItem;
		}
	}

	private class Holder {
		public ImageView icon;
		public ImageView arrow;
		public TextView label;
	}


	public ZuiMenuListAdapter(Context context, int listItemLayoutResId){
		mContext = context;
		mListItemLayout = listItemLayoutResId;
	}

	/**
	 * Copies one item as a plain entry; any submenu of item is not carried over.
	 */
	private void addMenuContent(Menu menu, MenuItem item) {
		MenuItem mi = menu.add(item.getGroupId(), item.getItemId(),
				item.getOrder(), item.getTitle());
		if (mi != null){
			mi.setVisible(item.isVisible());
			mi.setCheckable(item.isCheckable());
			mi.setChecked(item.isChecked());
			mi.setEnabled(item.isEnabled());
			mi.setIcon(item.getIcon());
		}
	}

	/**
	 * Puts a copy of the item into the menu, with a copy of its submenu when it has one, so that
	 * hasSubMenu() stays true for the copy.
	 */
	private void putItem(Menu menu, MenuItem item) {
		if (!item.hasSubMenu()) {
			addMenuContent(menu, item);
			return;
		}
		SubMenu subMenu = menu.addSubMenu(item.getGroupId(), item.getItemId(),
				item.getOrder(), item.getTitle());
		subMenu.getItem().setVisible(item.isVisible());
		subMenu.getItem().setEnabled(item.isEnabled());
		subMenu.getItem().setIcon(item.getIcon());
		// Children go in through addMenuContent, so a submenu nested inside a child becomes a
		// plain item.
		SubMenu from = item.getSubMenu();
		for (int i = 0; i < from.size(); i++) {
			addMenuContent(subMenu, from.getItem(i));
		}
	}

	private int getValidItemCount(){
		return mMenuList.size();
	}

	/**
	 * Hidden items are dropped, so a list position can differ from the menu index. Example: items
	 * A, hidden B and C give rows [A, C], and position 1 is C.
	 */
	private void initMenuList(Menu menu, boolean isSubmenuItem){
		mMenuList.clear();
		for(int i = 0; i < menu.size(); i++){
			MenuItem menuItem = menu.getItem(i);
			if(menuItem.isVisible()){
				MenuContent menuContent = new MenuContent(menuItem.getItemId(), menuItem.getTitle());
				if(menuItem.hasSubMenu()) menuContent.setHasSubmenu(true);
				menuContent.setIcon(menuItem.getIcon());
				menuContent.setIsSubmenuItem(isSubmenuItem);
				mMenuList.add(menuContent);
			}
		}
	}

	@Override
	public int getCount(){
		return getValidItemCount();
	}

	@Override
	public Object getItem(int position){
		return (Object) mMenuList.get(position);
	}

	@Override
	public long getItemId(int position){
		return (long) mMenuList.get(position).getId();
	}

	/**
	 * Falls back to the position itself before initMenu has created the list.
	 */
	public int getMenuId(int position){
		if(mMenuList!=null){
		return mMenuList.get(position).getId();
		}else{
        return position;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View listItem = null;
		Holder holder = null;
		// Inflated rows keep their child views in a Holder tag, so recycled rows skip
		// findViewById. The layout needs android.R.id.text1, while icon and icon1 may be absent.
		if(convertView == null){
			listItem = inflater.inflate(mListItemLayout, parent, false);
			holder = new Holder();
			holder.label =(TextView) listItem.findViewById (android.R.id. text1);
			holder.icon = (ImageView) listItem.findViewById(android.R.id.icon);
			holder.arrow = (ImageView) listItem.findViewById(android.R.id.icon1);
			listItem.setTag(holder);
		}else{
			listItem = convertView;
			holder = (Holder) listItem.getTag();
		}
		MenuContent menuContent = mMenuList.get(position);
		holder.label.setText(menuContent.getContent());
		if(holder.arrow != null){
			if(menuContent.hasSubmenu()){
				holder.arrow.setVisibility(View.VISIBLE);
			}else{
				holder.arrow.setVisibility(View.GONE);
			}
		}
		if(holder.icon != null){
			// Top-level rows never show an icon, even if their item has one.
			if(menuContent.getIcon() != null && menuContent.isSubmenuItem()){
				holder.icon.setImageDrawable(menuContent.getIcon());
				holder.icon.setVisibility(View.VISIBLE);
			}else{
				holder.icon.setVisibility(View.GONE);
			}
		}
		return listItem;
	}

	public void initMenu(MenuBuilder menu){
		mMenu = menu;
		// A fresh MenuBuilder is built from mMenu on each call, so repeated initMenu calls do not
		// pile up items.
		mCurrentMenu = new MenuBuilder(mContext);
		for(int i=0; i<mMenu.size(); i++){
			putItem(mCurrentMenu, mMenu.getItem(i));
		}
		if(mMenuList == null){
			mMenuList = new ArrayList<MenuContent>();
		}
		initMenuList(mCurrentMenu, false);
	}

	public void onDismiss(){
		// Example: the user opens submenu C and the popup then dismisses, so the flag is cleared
		// and the rows stay [C, C1, C2]; the next dismiss restores the top-level rows.
		if (!mIsSubmenuClicked){
			mCurrentMenu = new MenuBuilder(mContext);
			for(int i=0; i<mMenu.size(); i++){
				putItem(mCurrentMenu, mMenu.getItem(i));
			}
			initMenuList(mCurrentMenu, false);
		}else{
			mIsSubmenuClicked = false;
		}
	}

	public boolean onItemSelected(int position){
		boolean hasSubmenu = false;
		if (mMenuList != null){
			MenuContent sm =  mMenuList.get(position);
			// Rows in a submenu list never have submenus themselves, so picking one clears the
			// flag and returns false.
			if (sm.hasSubmenu()){
			    int id = sm.getId();
				SubMenu subMenu = mMenu.findItem(id).getSubMenu();
			    mCurrentMenu = new MenuBuilder(mContext);
				// The submenu's own item becomes row 0, followed by its children, all marked as
				// submenu rows so their icons show.
				addMenuContent(mCurrentMenu, subMenu.getItem());  // add header
				for(int i=0; i<subMenu.size(); i++){
					addMenuContent(mCurrentMenu, subMenu.getItem(i));
				}
				initMenuList(mCurrentMenu, true);
				mIsSubmenuClicked = true;
				hasSubmenu = true;
			}else{
				mIsSubmenuClicked = false;
			}
		}
		return hasSubmenu;
	}

}
