/*
 * Describes a host that shows a tip dialog from a Bundle, and a Builder that fills that Bundle
 * under fixed string keys through chained setters. build() hands back the same Bundle the setters
 * wrote to, so setter calls made after build still change it.
 */
package com.syteza.filemanager.common;

import android.os.Bundle;
import android.os.Parcelable;

public interface TipDialogHost {
	void showTipDialog(Bundle args);
	
	public class Builder {
		Bundle bundle;
		
		public Builder() {
			bundle = new Bundle();
		}
		
		public Builder setTitleKey(String titleKey){
			// The title key is stored under the simple class name of DialogEvent, not under
			// "title".
			bundle.putString(DialogEvent.class.getSimpleName(), titleKey);
			return this;
		}
		
		public Builder setBtnStyle(int style){
			bundle.putInt("BtnStyle", style);
			return this;
		}
		
		public Bundle build(){
			return bundle;
		}

		public Builder setCancelable(boolean cancelable){
			bundle.putBoolean("Cancelable", cancelable);
			return this;
		}
		
		public Builder setDefaultItem(int item){
			bundle.putInt("DefaultItem", item);
			return this;
		}
		
		public Builder setGravity(int gravity){
			bundle.putInt("gravity", gravity);
			return this;
		}
		
		public Builder setItems(String[] items){
			bundle.putStringArray("ITEMS", items);
			return this;
		}
		
		/**
		 * setMessage and setMessageText share the "message" key, so whichever runs last wins; the
		 * dialog then gets either a CharSequence or a String.
		 */
		public Builder setMessage(CharSequence msg){
			bundle.putCharSequence("message", msg);
			return this;
		}
		public Builder setMessageText(String msg){
			bundle.putString("message", msg);
			return this;
		}
		public Builder setNegativeBtn(String negative){
			bundle.putString("negativeBtn", negative);
			return this;
		}
		
		public Builder setNeutralBtn(String neutral){
			bundle.putString("neutralBtn", neutral);
			return this;
		}

		public Builder setParcelable(Parcelable parcelable){
			bundle.putParcelable("Parcelable", parcelable);
			return this;
		}
		
		public Builder setType(int type){
			bundle.putInt("Type", type);
			return this;
		}
		
		public Builder setPositiveBtn(String positive){
			bundle.putString("positiveBtn", positive);
			return this;
		}
		
		/**
		 * Plain title text goes under "title", which is separate from the key that setTitleKey
		 * writes, so a dialog can receive both.
		 */
		public Builder setTitle(String title){
			bundle.putString("title", title);
			return this;
		}
		
	}
}
